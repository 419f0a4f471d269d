package com.amap.api.location;

import android.content.Context;

/**
 * Stand-in for AMap location's AMapLocationClient (com.amap.api.location; the served SDK reports the
 * privacy consent and the device to the vendor's servers from these first calls, and this project
 * reaches no network; plain: location services are not rebuilt). The app only gives the consent
 * here, which the stand-in, reporting nothing, does not need.
 */
public class AMapLocationClient {
    private AMapLocationClient() {
    }

    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
    }
}
