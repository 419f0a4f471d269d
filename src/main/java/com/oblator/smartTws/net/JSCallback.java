package com.oblator.smartTws.net;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.oblator.smartTws.HyLog;

/**
 * Exposes disallowIntercept to page script so the page can tell the WebView's parent views to stop
 * or resume intercepting touch events.
 */
public class JSCallback {

    private WebView mWebView;

    public JSCallback(WebView mWebView) {
        this.mWebView = mWebView;
    }

    public void setWebview(WebView view) {
        mWebView = view;
    }

    /**
     * The annotation makes the method callable from JavaScript; such calls arrive on a WebView
     * bridge thread, and mWebView must be non-null by then.
     */
    @JavascriptInterface
    public void disallowIntercept(boolean intercept) {
        HyLog.i("requestDisallowInterceptTouchEvent " + intercept);
        mWebView.requestDisallowInterceptTouchEvent(intercept);
    }
}
