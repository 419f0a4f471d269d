/*
 * Shows one web page in a BridgeWebView under a title bar and keeps the bar's text in step with
 * the page. onCreate stores the incoming url and title extras in the shared
 * WebViewManager.urlTitles map, configures the view, then loads the url. When each page finishes
 * loading, getUrlTitle reads its "title" query parameter, the value is stored in that map and
 * posted through the Handler to the title view, and the same callback registers the "openAppPage"
 * bridge handler. The back button steps back through the WebView history and restores the title
 * stored for the page it lands on, or finishes the activity when there is no history.
 */
package com.oblator.smartTws.ui.social;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.oblator.smartTws.BaseActivity;
import com.oblator.smartTws.HyLog;
import com.oblator.smartTws.MyApplication;
import com.oblator.smartTws.R;
import com.oblator.smartTws.net.WebViewManager;
import com.oblator.smartTws.network.DesayNetWork;
import com.oblator.smartTws.utils.StatusBarUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class SocialDetailActivity extends BaseActivity implements View.OnClickListener {


    private BridgeWebView main_social_web;
    private TextView tv_title;
    private ProgressBar pb_web;
    public static final String KEY_URL = "url";
    public static final String KEY_TITLE = "title";
    public static final String KEY_USER_ID = "userid";
    public static final String KEY_TYPE = "type";

    private boolean debug;
    private String domain= DesayNetWork.getServerChannel();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        debug = MyApplication.HY_HEALTHY_VISION == 0;
        domain= DesayNetWork.getServerChannel();
        setContentView(R.layout.activity_social_detail);
        initView();
        setListener();
        HyLog.i("getIntent().getStringExtra(\"url\"):" + getIntent().getStringExtra(KEY_URL) + "  title:" + getIntent().getStringExtra(KEY_TITLE));
        // Seeds the map with the start URL so its title can be found again when the back button
        // returns to the first page.
        WebViewManager.urlTitles.put(getIntent().getStringExtra(KEY_URL), getIntent().getStringExtra(KEY_TITLE));
        initData(getIntent().getStringExtra(KEY_URL), getIntent().getStringExtra(KEY_TITLE));
        StatusBarUtil.setStatusBarColor(Color.parseColor("#f8f8f8"), this);
    }

    private void initView() {
        main_social_web = findViewById(R.id.main_social_web);
        tv_title = findViewById(R.id.tv_title);
        pb_web = findViewById(R.id.pb_web);

    }

    private void initWebView() {
        WebSettings webSettings = main_social_web.getSettings();
        // Caching is skipped while WebViewManager.H5Update is true; otherwise the default cache
        // policy applies, so pages can be served from cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        if (!WebViewManager.H5Update) {
            main_social_web.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        }

        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        //增加对android5.0以上版本兼容的代码，加上就避免了http和https混用的情况加载不出来的坑。
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            //在Android 5.0之后，WebView默认不允许加载Http与Https混合内容
            main_social_web.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        main_social_web.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                pb_web.setProgress(newProgress);
                // Hides the bar once the page reports 100 percent.
                if (newProgress == 100) {
                    pb_web.setVisibility(View.GONE);
                }
            }
        });

        // This client subclass reads page titles and registers the bridge handler after each load.
        main_social_web.setWebViewClient(new MyWebViewClient(main_social_web));
    }

    private void initData(String url, String title) {
        // Settings and clients are applied before loadUrl so the first load already uses them.
        initWebView();
        main_social_web.loadUrl(url);
        tv_title.setText(title);
    }

    /**
     * Runs after every finished page load, so "openAppPage" is registered again under the same
     * name each time. The page's data string is passed with the current domain to WebViewManager
     * to open a new H5 activity, and the callback is not called.
     */
    private void registerHandler(BridgeWebView webView) {
        webView.registerHandler("openAppPage", new BridgeHandler() {
            @Override
            public void handler(final String data, CallBackFunction function) {
                HyLog.i("openAppPage data:" + data);
                WebViewManager.getInstance().openNewH5Activity(SocialDetailActivity.this, domain,data);
            }
        });
    }

    private void setListener() {
        findViewById(R.id.social_detail_back).setOnClickListener(this);
    }

    /**
     * Built while the activity is constructed on the main thread, so messages are handled there.
     * msg.obj carries the TextView and the bundle's "text" key carries the string, which may be
     * null and then clears the text. Returning false lets the Handler's own handleMessage run as
     * well.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == UPDATE_WEB_VIEW_TITLE) {
                ((TextView) msg.obj).setText(msg.getData().getString("text"));
            }
            return false;
        }
    });

    private static final int UPDATE_WEB_VIEW_TITLE = 9;

    /**
     * The url parameter carries title text, not a URL. The view changes only when the handler
     * processes the message, after the current callback returns.
     */
    private void setTextViewText(TextView tv_title, String url) {
        Message message = Message.obtain();
        message.what = UPDATE_WEB_VIEW_TITLE;

        message.obj = tv_title;
        Bundle bundle = new Bundle();
        bundle.putString("text", url);
        message.setData(bundle);
        handler.sendMessage(message);


    }

    private String getUrlTitle(String url) {
        String title = "";
        String splitStr = url;
        boolean isExistTitle = splitStr.split("\\?").length > 1;
        if (!isExistTitle) {
            return null;
        } else {
            String[] params = splitStr.split("\\?")[1].split("&");
            for (int i = 0; i < params.length; i++) {
                if (params[i].contains("title")) {
                    String[] pair = params[i].split("=");
                    if (pair.length > 1) {
                        title = pair[1];
                        try {
                            title = URLDecoder.decode(title, "UTF-8");
                        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            HyLog.i("获取到的URL " + "title:" + title);
        }


        return title;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.social_detail_back:
                HyLog.e("social_detail_back ");
                // After goBack the title is looked up by whatever getOriginalUrl reports; a URL
                // with no stored entry gives null, which clears the title.
                if (main_social_web.canGoBack()) {
                    main_social_web.goBack();
                    HyLog.i("main_social_web.getOriginalUrl():" + main_social_web.getOriginalUrl());
                    setTextViewText(tv_title, WebViewManager.urlTitles.get(main_social_web.getOriginalUrl()));
                } else {
                    finish();
                }
                break;

        }
    }


    /**
     * Keeps the BridgeWebView itself, because onPageFinished receives only a plain WebView and
     * registerHandler needs the bridge type.
     */
    private class MyWebViewClient extends BridgeWebViewClient {
        private final BridgeWebView webView;

        public MyWebViewClient(final BridgeWebView webView) {
            super(webView);
            this.webView = webView;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            HyLog.i("onLoadResource:" + url);
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            HyLog.i("onPageFinished:" + url);
            // An empty string is not null, so a page with a query but no title parameter blanks
            // the title bar.
            if (getUrlTitle(url) != null) {
                WebViewManager.urlTitles.put(url, getUrlTitle(url));
                setTextViewText(tv_title, getUrlTitle(url));
            }
            registerHandler(webView);

            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            HyLog.i("onPageStarted:" + url);

            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            HyLog.i("shouldOverrideUrlLoading:" + request.getUrl());

            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            HyLog.i("shouldOverrideUrlLoading2222:" + url);

            // Only records the title here; the title bar is updated later in onPageFinished.
            if (getUrlTitle(url) != null) {
                WebViewManager.urlTitles.put(url, getUrlTitle(url));
            }


            return super.shouldOverrideUrlLoading(view, url);
        }
    }

}
