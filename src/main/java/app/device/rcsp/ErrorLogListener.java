package app.device.rcsp;

import android.util.Log;

import com.jieli.jl_bt_rcsp.c.b.b_2;

/**
 * 错误日志监听器，处理RCSP命令执行失败的错误回调
 */
class ErrorLogListener implements b_2 {
    /**
     * Only logs; it carries no state change for the device.
     */
    final RcspDevice device;

    ErrorLogListener(RcspDevice device) {
        this.device = device;
    }

    @Override
    public void a(com.jieli.jl_bt_rcsp.b.a.d.a_2 e) {
        Log.e("JLDevice", "error " + e.b());
    }

    @Override
    public void b(com.jieli.jl_bt_rcsp.b.a.d.e_2 cmd) {
        // Every response is logged as a failure, without checking its status.
        Log.e("JLWatch", String.format("cmd[%d] response failure status : %d.", cmd.a(), cmd.c()));
    }
}
