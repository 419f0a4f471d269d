package com.inuker_qcy.bluetooth.library.l.d;

/** Stand-in (see {@link com.inuker_qcy.bluetooth.library.h}): answer to a characteristic read; data is the byte[] read, or null. */
public interface k {
    void a(int code, Object data);
}
