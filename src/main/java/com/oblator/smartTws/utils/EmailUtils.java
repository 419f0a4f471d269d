/*
 * True for a non-empty string that the platform's email address pattern matches in full; null and
 * empty give false.
 */
package com.oblator.smartTws.utils;

import android.text.TextUtils;
import android.util.Patterns;

public class EmailUtils {
    public static boolean isEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
