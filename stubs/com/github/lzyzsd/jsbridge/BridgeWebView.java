package com.github.lzyzsd.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for JsBridge's BridgeWebView (com.github.lzyzsd.jsbridge, not served): a WebView whose
 * pages call the app's handlers. Once a page has loaded, its script has
 * {@code window.WebViewJavascriptBridge.callHandler(name, data, function(response) {...})} (and the
 * document gets the event "WebViewJavascriptBridgeReady"); a call reaches the handler registered under
 * that name through the JS interface "JsBridgeAndroid", on the UI thread, and the handler's
 * CallBackFunction answers the page's callback with its string.
 */
public class BridgeWebView extends WebView {
    static final String BRIDGE_SCRIPT = "(function(){if(window.WebViewJavascriptBridge)return;var n=0,cbs={};"
            + "window.WebViewJavascriptBridge={callHandler:function(name,data,cb){var id=null;"
            + "if(cb){id='cb'+(++n);cbs[id]=cb;}"
            + "JsBridgeAndroid.callHandler(name,typeof data=='string'?data:JSON.stringify(data),id);},"
            + "_respond:function(id,data){var cb=cbs[id];delete cbs[id];if(cb)cb(data);}};"
            + "document.dispatchEvent(new Event('WebViewJavascriptBridgeReady'));})();";

    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public BridgeWebView(Context context) {
        this(context, null);
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.webViewStyle);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new Bridge(), "JsBridgeAndroid");
        setWebViewClient(new BridgeWebViewClient(this));
    }

    /**
     * Only pages call the app here; JsBridge's BridgeWebView also lets the app call the page's
     * handlers (callHandler, send).
     */
    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handler != null) {
            handlers.put(handlerName, handler);
        }
    }

    void injectBridge() {
        evaluateJavascript(BRIDGE_SCRIPT, null);
    }

    /** What the page's script calls (from the WebView's JS thread). */
    public class Bridge {
        @JavascriptInterface
        public void callHandler(String handlerName, String data, String callbackId) {
            mainHandler.post(() -> {
                BridgeHandler handler = handlers.get(handlerName);
                // A name with no handler is dropped silently here, whereas JsBridge's
                // BridgeWebView passes it to its default handler.
                if (handler == null) {
                    return;
                }
                handler.handler(data, response -> {
                    if (callbackId != null) {
                        evaluateJavascript("WebViewJavascriptBridge._respond(" + JSONObject.quote(callbackId) + ","
                                + JSONObject.quote(response) + ");", null);
                    }
                });
            });
        }
    }
}
