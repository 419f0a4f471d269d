/*
 * Sets an activity's status bar color through StatusBarCompat, which takes the activity first.
 */
package com.oblator.smartTws.utils;

import android.app.Activity;

import com.oblator.corn.hystatusbar.StatusBarCompat;

public class StatusBarUtil {
    public static void setStatusBarColor(int color, Activity activity) {
        StatusBarCompat.setStatusBarColor(activity, color);
    }
}
