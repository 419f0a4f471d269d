package com.oblator.smartTws.utils;

import com.oblator.smartTws.HyLog;

/**
 * The web pages' log, kept with the app's log (HyLog).
 */
public class LogUtil {
    public static void LOGI(String msg) {
        // Info level only.
        HyLog.i(msg);
    }
}
