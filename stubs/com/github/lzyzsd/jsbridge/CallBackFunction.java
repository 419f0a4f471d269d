package com.github.lzyzsd.jsbridge;

/** Stand-in for JsBridge's CallBackFunction (com.github.lzyzsd.jsbridge, not served): answers the page's call. */
public interface CallBackFunction {
    void onCallBack(String data);
}
