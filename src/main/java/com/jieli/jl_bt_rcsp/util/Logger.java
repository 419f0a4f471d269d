/*
 * Static wrappers that pass a tag and message straight to android.util.Log at five levels, with no
 * filtering or formatting, so every call reaches logcat as given.
 */
package com.jieli.jl_bt_rcsp.util;

import android.util.Log;

/**
 * The module's log, on Android's Log.
 */
public class Logger {
    public static void verbose(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
