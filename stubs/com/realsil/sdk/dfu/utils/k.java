package com.realsil.sdk.dfu.utils;

import android.content.Context;

import com.realsil.sdk.dfu.binheader.BinHeaderParserA;
import com.realsil.sdk.dfu.v.c_2;
import com.realsil.sdk.dfu.v.e_2;
import com.realsil.sdk.dfu.v.f_2;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the Realtek DFU SDK's update adapter (the SDK is not served and its other end is a
 * Realtek chip), under the names its callers use. It links to the address given (e), reports the
 * link ready (state 1024) with the device's info (m), and, once started (p) on a connected device
 * with an accepted image, reads the image through the tree's header parser and sends its data in
 * packets of the configured size, reporting progress (d) and completion (c, state 258).
 * A failure is reported through b(error, 0). All of it runs, in order, on the SDK's one thread.
 */
public class k {
    public static final int STATE_CONNECTED = 1024;
    public static final int PROCESS_COMPLETED = 258;
    public static final int ERROR_LOAD_IMAGE = 4097;

    private final ExecutorService sdkThread = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "DfuSdk");
        thread.setDaemon(true);
        return thread;
    });
    private b_2 callback;
    private volatile e_2 deviceInfo;
    private volatile boolean aborted;

    private k(Context context) {
    }

    public static k A(Context context) {
        return new k(context);
    }

    /** Sets the callback. */
    public void u(b_2 callback) {
        this.callback = callback;
    }

    /** Drops any earlier link. */
    public void f() {
        deviceInfo = null;
    }

    /** Links to the device the parameters name, on the SDK's thread. */
    public void e(h params) {
        sdkThread.execute(() -> {
            deviceInfo = new e_2(params.address);
            b_2 cb = callback;
            if (cb != null) cb.a(STATE_CONNECTED);
        });
    }

    /** The linked device's info, null before the link is up. */
    public e_2 m() {
        return deviceInfo;
    }

    /**
     * Starts sending the config's image to the linked device; false when no device is linked, the
     * info is not this link's, or the config names no accepted image.
     */
    public boolean p(com.realsil.sdk.dfu.v.b_2 config, e_2 info, boolean check) {
        if (info == null || info != deviceInfo || config.getFilePath() == null) return false;
        aborted = false;
        sdkThread.execute(() -> send(config));
        return true;
    }

    private void send(com.realsil.sdk.dfu.v.b_2 config) {
        b_2 cb = callback;
        try (InputStream in = new FileInputStream(config.getFilePath())) {
            BinHeaderParserA header = new BinHeaderParserA(in);
            header.parseHeader();
            int total = header.getImageDataSize();
            byte[] packet = new byte[Math.max(config.getPacketSize(), 1)];
            for (int sent = 0; sent < total && !aborted; ) {
                int n = in.read(packet, 0, Math.min(packet.length, total - sent));
                if (n < 0) throw new java.io.EOFException("image ends at " + sent + " of " + total);
                sent += n;
                if (cb != null) cb.d(new c_2(sent * 100 / total));
            }
            if (!aborted && cb != null) cb.c(PROCESS_COMPLETED, new f_2());
        } catch (Exception e) {
            if (cb != null) cb.b(ERROR_LOAD_IMAGE, 0);
        }
    }

    /** Stops a running update. */
    public void t() {
        aborted = true;
    }

    /** Releases the link, the callback and the SDK's thread. */
    public void y() {
        deviceInfo = null;
        callback = null;
        sdkThread.shutdown();
    }
}
