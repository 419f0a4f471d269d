/*
 * Exposes one method to JavaScript in a WebView, returning a fixed user id string.
 */
package com.oblator.smartTws.H5;

import android.webkit.JavascriptInterface;

public class AndroidtoJs {
    @JavascriptInterface
    public  String getUserId() {
        System.out.println("JS调用了Android的getLocalLanguage方法");
        return "user@mail.example";
    }


}
