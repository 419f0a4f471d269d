/*
 * unzip walks the archive entry by entry, making folders for directory entries and writing each
 * file through copy with one shared 8 KB buffer. Every target path is compared in canonical form
 * against the destination plus a separator before anything is written.
 */
package com.oblator.smartTws.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class CommonUtil {
    /**
     * Unpacks a zip archive into a folder (made when missing); an entry that would land outside
     * it is refused.
     */
    public static void unzip(String zipPath, String destDir) throws IOException {
        File dest = new File(destDir);
        dest.mkdirs();
        String root = dest.getCanonicalPath() + File.separator;
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath))) {
            byte[] buffer = new byte[8192];
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                File file = new File(dest, entry.getName());
                // The trailing separator in root matters: for dest /data/out, an entry ../outx/a
                // resolves to /data/outx/a, which would pass a bare /data/out prefix test but
                // fails this one.
                if (!file.getCanonicalPath().startsWith(root)) {
                    throw new IOException("zip entry outside the folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // An archive may list a file before any entry for its folder, so the parent is
                // made before each file.
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    copy(zip, out, buffer);
                }
            }
        }
    }

    private static void copy(InputStream in, OutputStream out, byte[] buffer) throws IOException {
        // ZipInputStream's read returns -1 at the end of the current entry, so this copies one
        // file and leaves the stream ready for getNextEntry.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
    }
}
