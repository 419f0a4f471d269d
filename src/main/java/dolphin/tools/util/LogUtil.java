package dolphin.tools.util;

import android.util.Log;

/**
 * Logcat under one tag for the dolphin tools and the app code that imports them.
 */
public class LogUtil {
    public static final String TAG = "dolphin";

    public static void d(String msg) {
        // String.valueOf turns a null message into the text "null" before it reaches Log.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
