package com.inuker_qcy.bluetooth.library.l.d;

/** Stand-in (see {@link com.inuker_qcy.bluetooth.library.h}): answer to a characteristic write. */
public interface e_2 {
    void e(int code);
}
