/*
 * Ignores both outcomes; RcspDevice.setEq passes it for every EQ index other than byte -1, so
 * those writes report nothing back to the caller.
 */
package app.device.rcsp;

import com.jieli.jl_bt_rcsp.callback.ResponseListener;
import com.jieli.jl_bt_rcsp.data.model.base.BaseError;
import com.jieli.jl_bt_rcsp.data.model.base.CommandBase;

/**
 * 空操作命令回调实现，用于忽略不需要处理的命令
 */
class NoopCommandListener implements ResponseListener {

    final RcspDevice device;

    NoopCommandListener(RcspDevice device) {
        this.device = device;
    }

    @Override
    public void onFailure(BaseError e) {

    }

    @Override
    public void onSuccess(CommandBase cmd) {

    }
}
