/*
 * Small helpers: the hex MD5 of a file, a null-or-empty list test, and a comparison of the first
 * three colon-separated fields of two MAC strings.
 */
package com.oblator.smartTws.utils;

import android.text.TextUtils;

import com.oblator.smartTws.HyLog;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.List;

public class Utils {

    public static String fillMD5(String md5) {
        HyLog.e("fillMD5 : " + md5);
        // BigInteger.toString(16) drops leading zeros, so one "0" is prepended per recursive call
        // until the string has 32 hex characters. Each call also logs its input.
        return md5.length() < 32 ? fillMD5("0" + md5) : md5;
    }

    public static String getFileMD5(File file) {
        // Returns null for a missing path or a directory, and also for any error while reading or
        // digesting.
        if (!file.isFile()) {
            return null;
        }

        MessageDigest digest = null;
        byte buffer[] = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            FileInputStream in = new FileInputStream(file);
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            HyLog.e("getFileMD5 e " + e);
            return null;
        }
        // Signum 1 makes the digest a positive number, so the hex string never starts with a minus
        // sign.
        BigInteger bigInt = new BigInteger(1, digest.digest());

        String md5 = bigInt.toString(16);
        return fillMD5(md5);
    }


    public static boolean isEmptyList(List<?> list) {
        if (list == null || list.size() <= 0) {
            return true;
        }

        return false;

    }


    /**
     * 判断 bleMac 和 btmac 的前三个字节是否一致
     **/
    public static boolean bleMacToBtMac(String bleMac, String btMac) {
        if (!TextUtils.isEmpty(bleMac) && !TextUtils.isEmpty(btMac)) {
            String[] tempBle = bleMac.split(":");
            String[] tempBt = btMac.split(":");
            // Only the first three fields are compared, and the comparison is case-sensitive. For
            // example, "AA:BB:CC:11:22:33" matches "AA:BB:CC:44:55:66". Either string needs at
            // least three fields.
            if (tempBle[0].equals(tempBt[0]) && tempBle[1].equals(tempBt[1]) && tempBle[2].equals(tempBt[2])) {
                return true;
            }
        }
        return false;

    }

}
