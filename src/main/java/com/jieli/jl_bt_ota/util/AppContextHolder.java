package com.jieli.jl_bt_ota.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The application context the SDK registers its receivers on, and a handler on the main thread.
 */
public class AppContextHolder {
    /**
     * Null until init is called with a non-null context.
     */
    private static Context context;
    private static Handler mainHandler;

    public static void init(Context ctx) {
        // Keeps the application context, never the given one, so an activity passed in is not
        // held.
        if (ctx != null) context = ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static synchronized Handler getMainHandler() {
        // The lock keeps one handler even when the first calls come from several threads.
        if (mainHandler == null) mainHandler = new Handler(Looper.getMainLooper());
        return mainHandler;
    }
}
