package sdk.base.log.core.util;

import android.util.Log;

/**
 * Stand-in for the Realtek SDK's logger (not served): Android's log.
 */
public class Logger {
    private static final String TAG = "RealtekSdk";

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }
}
