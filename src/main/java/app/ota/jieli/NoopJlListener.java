/*
 * Ignores both results; stopOta uses this callback so the outcome of the stop command is dropped.
 */
package app.ota.jieli;

import com.jieli.jl_bt_ota.protocol.base.BaseCommand;

class NoopJlListener implements com.jieli.jl_bt_ota.a.a_2 {
    NoopJlListener(JlOtaManager manager) {
    }

    @Override
    public void a(com.jieli.jl_bt_ota.b.e.b_2 error) {
    }

    @Override
    public void b(BaseCommand command) {
    }
}
