package com.oblator.smartTws.utils;

import android.content.Context;

public class SystemLanguageUtil {
    /**
     * Whether the app runs in Chinese.
     */
    public static boolean isZh(Context context) {
        // Any Chinese region counts; the app resources' locale is read, not the system's.
        return "zh".equalsIgnoreCase(context.getResources().getConfiguration().locale.getLanguage());
    }
}
