/*
 * getTotalCacheSize adds up the internal and external cache folders with sizeOf, walking every
 * sub-folder, and formats the bytes with one decimal; clearAllCache empties both with
 * deleteContents. getExternalCacheDir can return null, and both helpers then count or delete
 * nothing for it.
 */
package com.oblator.smartTws.utils;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/**
 * Size and clearing of the app's cache folders (a Kotlin-style object: callers use INSTANCE).
 */
public class CacheDataUtil {
    public static final CacheDataUtil INSTANCE = new CacheDataUtil();

    /**
     * The size of the internal and external cache, e.g. "0B", "12.5KB", "3.2MB".
     */
    public String getTotalCacheSize(Context context) {
        long size = sizeOf(context.getCacheDir()) + sizeOf(context.getExternalCacheDir());
        // Below 1 KB the plain byte count is shown, which keeps unit at least 0 in the loop below.
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB"};
        double value = size;
        int unit = -1;
        // Divides by 1024 until under 1024 or at GB: 12800 bytes gives 12.5 after one step, shown
        // as 12.5KB; GB is the cap, so 2 TB reads 2048.0GB.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f%s", value, units[unit]);
    }

    public void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    private static long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    private static void deleteContents(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            // Children are emptied first because a folder is deleted only when empty; the two
            // cache folders themselves are kept.
            deleteContents(child);
            child.delete();
        }
    }
}
