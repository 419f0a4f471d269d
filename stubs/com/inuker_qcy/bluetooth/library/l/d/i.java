package com.inuker_qcy.bluetooth.library.l.d;

import java.util.UUID;

/**
 * Stand-in (see {@link com.inuker_qcy.bluetooth.library.h}): answer to turning notifications on
 * (e), then each value the device notifies (h).
 */
public interface i {
    void e(int code);

    void h(UUID service, UUID character, byte[] value);
}
