/*
 * Writes each line to logcat, then appends it with a timestamp to a file once a folder has been
 * set; file writes are serialized across threads.
 */
package com.oblator.hypods.beans;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Log of the BLE layer: each line goes to logcat and, once setFilePath has named a folder, is
 * appended to ble_log.txt there.
 */
public class BleLogger {
    private static final String TAG = "BleLogger";
    /**
     * Null means file logging is off, which is the state until setFilePath gets a folder.
     */
    private static File logFile;

    public static void setFilePath(String dir) {
        // Passing null turns file logging off again.
        logFile = dir == null ? null : new File(dir, "ble_log.txt");
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
        write(tag, msg);
    }

    public static void debug(String msg) {
        log(TAG, msg);
    }

    /**
     * Synchronized so that lines written from different threads do not interleave in the file.
     */
    private static synchronized void write(String tag, String msg) {
        if (logFile == null) {
            return;
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        // Opened in append mode and closed after each line, so earlier lines stay in the file.
        try (FileWriter writer = new FileWriter(logFile, true)) {
            writer.write(time + " " + tag + ": " + msg + "\n");
        } catch (IOException e) {
            // A failed write is reported only to logcat; the line is still in logcat from log().
            Log.e(TAG, "write log failed: " + e);
        }
    }
}
