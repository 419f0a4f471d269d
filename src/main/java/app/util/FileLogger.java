/*
 * Appends timestamped lines to a per-day log file. init must run first to set the directory;
 * otherwise each write only reports an error to logcat. error is the only public writer and marks
 * lines with level e.
 */
package app.util;

import android.content.Context;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileLogger {

    private static String logDir;

    private static SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    private static SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    /**
     * Taken once at class load; the file name uses this date, not the time of the write.
     */
    private static Date currentDate = new Date();

    private static String TAG = "LogToFile";

    private static void writeLog(char level, String tag, String msg) {
        if (logDir == null) {
            Log.e(TAG, "logPath == null ，未初始化LogToFile");
            return;
        }
        String logFile = logDir + "/log_" + dayFormat.format(currentDate) + ".log";
        // error("Net","timeout") writes the timestamp followed by " e Net timeout" and a newline.
        String ds = " " + level + " " + tag + " " + msg + "\n";
        //确保文件夹存在
        File dir = new File(logDir);
        if (!dir.exists()) {
            // A failed mkdirs is not checked; opening the file then throws FileNotFoundException,
            // caught below.
            dir.mkdirs();
        }
        BufferedWriter bw = null;
        try {
            // Append mode keeps earlier lines; the writer is opened and closed on each call and
            // uses the platform default charset.
            bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(logFile, true)));
            bw.write(timeFormat.format(new Date()) + ds);
        } catch (FileNotFoundException fnfe) {
            fnfe.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } finally {
            // Closing flushes the buffered text, which is what puts the line in the file.
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 初始化函数
     *
     * @param context 上下文
     */
    public static void init(Context context) {
        logDir = "/sdcard/SampleLibraryLog" + "/Logs";
    }

    public static void error(String tag, String string) {
        writeLog('e', tag, string);
    }
}
