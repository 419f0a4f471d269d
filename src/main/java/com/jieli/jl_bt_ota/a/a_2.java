package com.jieli.jl_bt_ota.a;

import com.jieli.jl_bt_ota.b.e.b_2;
import com.jieli.jl_bt_ota.protocol.base.BaseCommand;

/**
 * Reply callback of one command (the SDK names it only in this obfuscated form).
 */
public interface a_2 {
    /** No reply in time, a failed send, or a reply with an error status. */
    void a(b_2 error);

    /** The command with its reply filled in. */
    void b(BaseCommand command);
}
