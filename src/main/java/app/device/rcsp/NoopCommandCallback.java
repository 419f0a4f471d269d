/*
 * Ignores both outcomes; RcspDevice.setEq passes it when the EQ index casts to byte -1, so that
 * write's result is never acted on.
 */
package app.device.rcsp;

import com.jieli.jl_bt_rcsp.callback.ResponseListener;
import com.jieli.jl_bt_rcsp.data.model.base.BaseError;
import com.jieli.jl_bt_rcsp.data.model.base.CommandBase;

class NoopCommandCallback implements ResponseListener {


    final RcspDevice device;

    NoopCommandCallback(RcspDevice device) {
        this.device = device;
    }

    @Override
    public void onFailure(BaseError e) {

    }

    @Override
    public void onSuccess(CommandBase cmd) {

    }
}
