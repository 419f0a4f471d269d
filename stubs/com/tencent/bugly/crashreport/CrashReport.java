package com.tencent.bugly.crashreport;

import android.content.Context;

/**
 * Stand-in for Tencent Bugly's CrashReport (com.tencent.bugly; the served SDK uploads its reports to
 * the vendor's servers from the start, and this project reaches no network; plain: crash reporting is
 * not rebuilt). Nothing is reported, so the calls that set up and label reports do nothing.
 */
public class CrashReport {
    private CrashReport() {
    }

    public static void initCrashReport(Context context, String appId, boolean isDebug) {
    }

    public static void setUserId(String userId) {
    }

    public static void putUserData(Context context, String key, String value) {
    }
}
