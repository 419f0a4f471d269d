/*
 * A singleton, created on the first getInstance call, that wraps the WebView CookieManager. Both
 * methods first drop session cookies and persist the store, using flush on API 21 and above and
 * CookieSyncManager.sync below that. They then turn on cookie acceptance and either read the
 * cookie string for a URL or write each given HttpCookie for that URL.
 */
package com.oblator.smartTws.net;

import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.net.HttpCookie;
import java.util.List;

public class HYCookieManager {

    private static HYCookieManager cookieManager;

    private HYCookieManager() {
    }

    public static HYCookieManager getInstance() {
        if (cookieManager == null) {
            cookieManager = new HYCookieManager();
        }

        return cookieManager;
    }

    /**
     * Session cookies are cleared before the read, so the returned string can hold only cookies
     * that survive the session.
     */
    public String getCookie(String url) {
        CookieManager cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // A null callback means the caller isn't told when the asynchronous removal completes;
            // flush then writes the cookie store to storage.
            cookieManager.removeSessionCookies(null);
            cookieManager.flush();
        } else {
            cookieManager.removeSessionCookie();
            CookieSyncManager.getInstance().sync();
        }

        cookieManager.setAcceptCookie(true);
        return cookieManager.getCookie(url);
    }

    public void setCookie(String url, List<HttpCookie> cookies) {
        CookieManager cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 删除之前存储过的会话 cookie
            cookieManager.removeSessionCookies(null);
            cookieManager.flush();
        } else {
            cookieManager.removeSessionCookie();
            CookieSyncManager.getInstance().sync();
        }

        cookieManager.setAcceptCookie(true);

        // Each cookie is written in the string form HttpCookie.toString produces; a null list
        // throws NullPointerException here.
        for (int i = 0; i < cookies.size(); i++) {
            HttpCookie httpCookie = cookies.get(i);
            cookieManager.setCookie(url, httpCookie.toString());
        }
    }

}
