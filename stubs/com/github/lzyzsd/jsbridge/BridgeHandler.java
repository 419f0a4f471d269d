package com.github.lzyzsd.jsbridge;

/** Stand-in for JsBridge's BridgeHandler (com.github.lzyzsd.jsbridge, not served): the app's side of a call from the page. */
public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
