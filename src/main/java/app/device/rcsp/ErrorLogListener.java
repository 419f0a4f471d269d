/*
 * Receives the reply to RcspDevice.readEqInfo and only logs it: a failure by its message, any
 * reply by its opcode and status. EQ values reach the HeadsetCallback solely through
 * DeviceEventAdapter.onEvent.
 */
package app.device.rcsp;

import android.util.Log;

import com.jieli.jl_bt_rcsp.callback.ResponseListener;
import com.jieli.jl_bt_rcsp.data.model.base.BaseError;
import com.jieli.jl_bt_rcsp.data.model.base.CommandBase;

/**
 * 错误日志监听器，处理RCSP命令执行失败的错误回调
 */
class ErrorLogListener implements ResponseListener {
    final RcspDevice device;

    ErrorLogListener(RcspDevice device) {
        this.device = device;
    }

    @Override
    public void onFailure(BaseError e) {
        Log.e("JLDevice", "error " + e.getMessage());
    }

    @Override
    public void onSuccess(CommandBase cmd) {
        Log.e("JLWatch", String.format("cmd[%d] response failure status : %d.", cmd.getOpCode(), cmd.getStatus()));
    }
}
