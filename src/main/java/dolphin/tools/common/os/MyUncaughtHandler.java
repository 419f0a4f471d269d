package dolphin.tools.common.os;

import dolphin.tools.util.LogUtil;

/**
 * Logs only the throwable's message; the stack trace and thread are not recorded, and a null
 * message is passed on as is.
 */
public class MyUncaughtHandler implements Thread.UncaughtExceptionHandler {
    public final static boolean uncaughtHandlerToggle = true;

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        LogUtil.e(ex.getMessage());
    }
}
