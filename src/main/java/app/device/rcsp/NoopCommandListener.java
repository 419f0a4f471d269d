package app.device.rcsp;

import com.jieli.jl_bt_rcsp.c.b.b_2;

/**
 * 空操作命令回调实现，用于忽略不需要处理的命令
 */
class NoopCommandListener implements b_2 {

    /**
     * Ignores both the error and the response; used for preset EQ writes.
     */
    final RcspDevice device;

    NoopCommandListener(RcspDevice device) {
        this.device = device;
    }

    @Override
    public void a(com.jieli.jl_bt_rcsp.b.a.d.a_2 e) {

    }

    @Override
    public void b(com.jieli.jl_bt_rcsp.b.a.d.e_2 cmd) {

    }
}
