/*
 * Gives the screen size and status bar height in pixels from the context's resources.
 */
package com.oblator.smartTws.utils;

import android.content.Context;

public class ScreenUtil {
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Height of the status bar in px, 0 when the system names none.
     */
    public static int getStatusHeight(Context context) {
        // getIdentifier returns 0 when the platform has no such dimension, hence the fallback.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
