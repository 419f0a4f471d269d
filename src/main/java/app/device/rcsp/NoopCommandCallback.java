package app.device.rcsp;

import com.jieli.jl_bt_rcsp.c.b.b_2;

/**
 * Ignores both the error and the response; used for custom EQ writes.
 */
class NoopCommandCallback implements b_2 {


    final RcspDevice device;

    NoopCommandCallback(RcspDevice device) {
        this.device = device;
    }

    @Override
    public void a(com.jieli.jl_bt_rcsp.b.a.d.a_2 e) {

    }

    @Override
    public void b(com.jieli.jl_bt_rcsp.b.a.d.e_2 cmd) {

    }
}
