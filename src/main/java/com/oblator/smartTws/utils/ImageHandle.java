/*
 * Downloads an image over HTTP, re-encodes it as a full-quality JPEG into a directory obtained
 * from SdCardUtil, and returns the file path. Separately, it turns a file's bytes into a
 * single-line Base64 string. The download path runs from getAndStoreImageFromUrl through
 * getStreamFromURL to BitmapFactory. Caught I/O failures are logged rather than rethrown.
 */
package com.oblator.smartTws.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import com.oblator.smartTws.HyLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageHandle {
    public static String getAndStoreImageFromUrl(String url, Context context) {

        // When the download fails, the stream is null and so is the bitmap, so nothing is
        // compressed below.
        Bitmap bitmap = BitmapFactory.decodeStream(getStreamFromURL(url));

        File dir = new File(SdCardUtil.getSdCardPath(1));
        if (!dir.exists()) {
            dir.mkdirs();
        }
        HyLog.e("dir = " + dir.toString());
        // 创建文件
        File bitmapFile = new File(dir.getPath(),
                url.substring((url.lastIndexOf("/") + 1)));
        HyLog.e("bitmapFile = " + bitmapFile.toString());
        if (!bitmapFile.exists()) {
            try {
                bitmapFile.createNewFile();
            } catch (IOException e) {
                HyLog.e("IOException = " + e.toString());
            }
        }

        FileOutputStream fileOutputStream = null;
        try {
            // 打开文件输出流
            fileOutputStream = new FileOutputStream(bitmapFile);

            // 将位图压缩到指定路径的文件中
            if (bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
                        fileOutputStream);
            }

            fileOutputStream.close();
        } catch (FileNotFoundException e) {
            HyLog.e("FileNotFoundException = " + e.toString());
        } catch (IOException e) {
            HyLog.e("FileNotFoundException = " + e.toString());
        }
        // The path is returned even when no bitmap was decoded; opening the output stream has
        // already created or truncated the file, so in that case it is empty.
        return bitmapFile.toString();
    }

    /**
     * 获取网落图片资源
     */

    private static InputStream getStreamFromURL(String url) {
        // Returns the response body stream of a fresh HttpURLConnection, or null if the URL is
        // malformed or the connection fails for any reason.
        InputStream input;
        try {
            URL imageUrl = new URL(url);

            HttpURLConnection conn = (HttpURLConnection) imageUrl

                    .openConnection();

            input = conn.getInputStream();

            return input;

        } catch (Exception e) {

            e.printStackTrace();
            HyLog.e("getStreamFromURL e = " + e.toString());

        }
        return null;

    }


    public static String imageToBase64(String path) {
        String string = null;
        // A null or empty path gives null, as does any read failure caught below.
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        InputStream is = null;
        byte[] data = null;
        try {
            is = new FileInputStream(path);
            //创建一个字符流大小的数组。
            data = new byte[is.available()];
            //写入数组
            is.read(data);
            //不换行进行Base64编码
            string = Base64.encodeToString(data, Base64.NO_WRAP);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (null != is) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

        return string;
    }
}
