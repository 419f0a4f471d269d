package dolphin.tools.common.os;

import android.util.Log;

import dolphin.tools.util.LogUtil;

/**
 * Logs the throwable with its stack trace, then hands it to the handler that was in place when
 * this one was made, which ends the app as the system does.
 */
public class MyUncaughtHandler implements Thread.UncaughtExceptionHandler {
    public final static boolean uncaughtHandlerToggle = true;
    private final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        LogUtil.e(Log.getStackTraceString(ex));
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
