/*
 * The outcome of one sent command; PacketDispatcher calls it on the main thread.
 */
package com.jieli.jl_bt_rcsp.callback;

import com.jieli.jl_bt_rcsp.data.model.base.BaseError;
import com.jieli.jl_bt_rcsp.data.model.base.CommandBase;

public interface ResponseListener {
    void onSuccess(CommandBase commandBase);

    void onFailure(BaseError baseError);
}
