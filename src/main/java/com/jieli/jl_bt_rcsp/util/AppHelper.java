/*
 * Holds the application context and a main-looper Handler in static fields; init must run first,
 * because both getters return null until then and DeviceUtil reads the context.
 */
package com.jieli.jl_bt_rcsp.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The module's application context and main-thread handler, set by {@link #init}.
 */
public class AppHelper {
    private static Context context;
    private static Handler mainHandler;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static Context getContext() {
        return context;
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }
}
