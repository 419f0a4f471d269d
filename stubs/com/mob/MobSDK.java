package com.mob;

import android.content.Context;

/**
 * Stand-in for MobTech's MobSDK (com.mob, not served; plain: sign-in services are not rebuilt). The
 * sign-in stand-in (cn.sharesdk.framework) needs neither a start nor the privacy consent, so both
 * calls do nothing.
 */
public class MobSDK {
    private MobSDK() {
    }

    public static void init(Context context) {
    }

    public static void submitPolicyGrantResult(boolean granted) {
    }
}
