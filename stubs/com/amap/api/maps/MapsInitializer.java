package com.amap.api.maps;

import android.content.Context;

/**
 * Stand-in for AMap 3dmap's MapsInitializer (com.amap.api.maps, plain): the plain map needs no
 * privacy consent, so both calls do nothing.
 */
public class MapsInitializer {
    private MapsInitializer() {
    }

    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
    }
}
