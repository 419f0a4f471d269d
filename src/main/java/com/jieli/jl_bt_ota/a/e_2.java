package com.jieli.jl_bt_ota.a;

import com.jieli.jl_bt_ota.b.e.b_2;

/**
 * Upgrade callback (the SDK names it only in this obfuscated form); called on the SDK's thread.
 */
public interface e_2 {
    /** The update failed. */
    void a(b_2 error);

    /** Progress of the given type, 0..100. */
    void b(int type, float progress);

    /** The update started. */
    void c();

    /** The update finished and the device reboots. */
    void d();

    /** The device must be reconnected to go on (the address). */
    void e(String address);
}
