package com.oblator.smartTws.utils;

import java.io.File;

/**
 * Folders of the app's files under the storage root that MyApplication sets.
 */
public class SdCardUtil {
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_FIRMWARE = 2;

    /**
     * Must be set before any folder is asked for.
     */
    public static String filePath = "";

    /**
     * The folder for images (1) or firmware files (2), made when missing; it ends with "/" so
     * that a file name can follow.
     */
    public static String getSdCardPath(int kind) {
        // Any kind other than TYPE_IMAGE gives the firmware folder.
        File dir = new File(filePath, kind == TYPE_IMAGE ? "image" : "firmware");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }
}
