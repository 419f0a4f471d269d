package com.oblator.smartTws.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists only plain files; folders are never in the result, only searched when recursive is set.
 */
public class FilesUtils {
    /**
     * The files of a folder, and of its sub-folders when recursive is set; empty when the folder
     * is missing.
     */
    public static List<File> getAllFiles(String dirPath, boolean recursive) {
        List<File> files = new ArrayList<>();
        // listFiles gives null for a path that is not a readable folder, which yields the empty
        // list.
        File[] children = new File(dirPath).listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isFile()) {
                    files.add(child);
                } else if (recursive) {
                    // Recurses into anything that is not a file.
                    files.addAll(getAllFiles(child.getAbsolutePath(), true));
                }
            }
        }
        return files;
    }
}
