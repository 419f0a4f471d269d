package com.oblator.smartTws;

import android.util.Log;

/**
 * The app's log: logcat under the tag "HyLog" or the caller's tag, silent once setDEBUG(false).
 */
public class HyLog {
    private static final String TAG = "HyLog";
    /**
     * Logging is on by default; setDEBUG(false) silences every method here.
     */
    private static boolean DEBUG = true;

    public static void setDEBUG(boolean debug) {
        DEBUG = debug;
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (DEBUG) {
            // String.valueOf turns a null message into "null", since Log rejects a null message.
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void i(String msg) {
        if (DEBUG) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void d(String msg) {
        if (DEBUG) {
            Log.d(TAG, String.valueOf(msg));
        }
    }
}
