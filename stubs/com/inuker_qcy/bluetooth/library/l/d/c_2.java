package com.inuker_qcy.bluetooth.library.l.d;

/** Stand-in (see {@link com.inuker_qcy.bluetooth.library.h}): answer to turning notifications off. */
public interface c_2 {
    void e(int code);
}
