package com.oblator.smartTws.H5;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.oblator.corn.hystatusbar.StatusBarCompat;
import com.oblator.smartTws.BaseActivity;
import com.oblator.smartTws.HyLog;
import com.oblator.smartTws.MyApplication;
import com.oblator.smartTws.R;
import com.oblator.smartTws.net.WebViewManager;
import com.oblator.smartTws.network.DesayNetWork;
import com.oblator.smartTws.utils.JsonUtil;
import com.oblator.smartTws.utils.LogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class H5ProfileSocialDetailActivity extends BaseActivity implements View.OnClickListener {
    private boolean debug;
    /**
     * These message codes and the request types below reuse the values 0 and 2. They are read by
     * separate switches, so the overlap is harmless as long as each kind stays in its own switch.
     */
    private static final int INVOKE_WEBVIEW_METHOD = 0;
    private static final int SET_VIEW_VISIBLE = 2;
    private static final int UPDATE_WEB_VIEW_TITLE = 9;
    private static final int REQUEST_SEND_COMMENT = 0;
    private static final int REQUEST_PRAISE = 1;
    private static final int GET_MESSAGE_LIST = 2;
    private String domain = DesayNetWork.getServerChannel();
    private int currentRequestType = 0;
    private String topicID = "";
    private boolean isPraise = false;
    private String toUserID = null;
    private String recordID = null;
    private String commentData = null;
    private String user_id;
    private BridgeWebView main_social_web;
    public static final String KEY_URL = "url";
    public static final String KEY_TITLE = "title";
    public static final String KEY_USER_ID = "user_id";
    private boolean isMe = true;

    private static String commentUploadURLSuffix = "/smart/topicapp/comment/upload";
    private static String commentUploadURL = DesayNetWork.getServerChannel() + "/smart/topicapp/comment/upload";

    private static String getMessageListSuffix = "/smart/topicapp/personal/detail";
    private static String getMessageListURL = DesayNetWork.getServerChannel() + "/smart/topicmessage/list";

    private static String cancelPraiseUploadURLSuffix = "/smart/topicapp/praise/delete";
    private static String cancelPraiseUploadURL = DesayNetWork.getServerChannel() + "/smart/topicapp/praise/delete";

    private static String praiseUploadURLSuffix = "/smart/topicapp/praise/upload";
    private static String praiseUploadURL = DesayNetWork.getServerChannel() + "/smart/topicapp/praise/upload";

    private DesayNetWork.OnResultListener onResultListener;
    private TextView tv_title;
    private ProgressBar pb_web;
    private RelativeLayout rl_profile_message;
    private RelativeLayout rl_message_count;
    private TextView tv_message_count;
    /**
     * All view updates go through this handler. It is created while the activity is built, so it
     * runs on the main looper and bridge or network callbacks can post to it from any thread. It
     * returns false, so the Handler's own handleMessage still runs after it.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {

                case INVOKE_WEBVIEW_METHOD://调用webview js方法
                    String jsMethod = (String) message.obj;
                    main_social_web.evaluateJavascript(jsMethod, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            LogUtil.LOGI("onReceiveValue version:" + s);
                        }
                    });
                    break;

                case SET_VIEW_VISIBLE://设置view可见性
                    if (null != message.obj) {
                        ((View) message.obj).setVisibility(message.arg1);
                    }
                    break;
                case UPDATE_WEB_VIEW_TITLE: {
                    TextView titleTextView = (TextView) message.obj;
                    titleTextView.setText(message.getData().getString("text"));
                }
                break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        debug = MyApplication.HY_HEALTHY_VISION == 0 ? true : false;
        // The server channel is read again here and the static URLs are rebuilt from it. The URLs
        // are static and shared, so each new instance overwrites what an earlier one set.
        domain = DesayNetWork.getServerChannel();
        initURL();
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#5189fa"));
        // The layout must be set before initView, because findViewById returns null until then.
        setContentView(R.layout.activity_h5_profile_social_detail);
        initView();
        HyLog.i("getIntent().getStringExtra(\"url\"):" + getIntent().getStringExtra("url") + "  title:" + getIntent().getStringExtra("title"));
        // initData uses tv_title and rl_message_count, so it must run after initView.
        initData(getIntent().getStringExtra("url"), getIntent().getStringExtra("title"));
        // The launch URL's title is stored so that going back to the first page can restore it.
        WebViewManager.urlTitles.put(getIntent().getStringExtra("url"), getIntent().getStringExtra("title"));
        setListener();
    }

    /**
     * Returns null when the URL has no '?', and "" when no parameter contains "title". Otherwise
     * it returns the value of the last matching parameter, for example "p?a=1&title=My%20Page"
     * gives "My Page". Only the text between the first and second '?' is scanned.
     */
    private String getUrlTitle(String url) {
        String decode = url;
        int urlCount = decode.split("\\?").length;
        boolean hasTitle = urlCount > 1 ? true : false;
        if (!hasTitle) return null;

        String[] params = decode.split("\\?")[1].split("&");
        String title = "";
        for (int i = 0; i < params.length; i++) {
            if (params[i].contains("title")) {
                title = params[i].split("=", 2)[1];
                try {
                    title = URLDecoder.decode(title, "UTF-8");
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
        HyLog.i("获取到的URL title:" + title);
        return title;
    }

    /**
     * A non-empty user_id means another user's profile is shown. The title is then fixed, the
     * message badge is hidden and isMe becomes false.
     */
    private void initData(String url, String title) {
        initWebView();
        main_social_web.loadUrl(url);
        user_id = getIntent().getStringExtra(KEY_USER_ID);
        if (user_id == null) user_id = "";
        HyLog.i("userid:" + user_id + "  loginUserID: ");
        if (!user_id.equalsIgnoreCase("")) {
            tv_title.setText(title);
            rl_message_count.setVisibility(View.GONE);
            isMe = false;
        }
    }

    private void initURL() {
        commentUploadURL = domain + commentUploadURLSuffix;
        praiseUploadURL = domain + praiseUploadURLSuffix;
        cancelPraiseUploadURL = domain + cancelPraiseUploadURLSuffix;
        getMessageListURL = domain + getMessageListSuffix;
    }

    private void initView() {
        main_social_web = findViewById(R.id.main_social_web);
        tv_title = findViewById(R.id.tv_title);
        pb_web = findViewById(R.id.pb_web);
        rl_profile_message = findViewById(R.id.rl_profile_message);
        rl_message_count = findViewById(R.id.rl_message_count);
        tv_message_count = findViewById(R.id.tv_message_count);
    }

    private void initWebView() {
        WebSettings webSettings = main_social_web.getSettings();
        // When H5Update is set, pages are always fetched fresh. Otherwise normal caching applies.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        if (!WebViewManager.H5Update) {
            main_social_web.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        }
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            /*
             * 用于设置webview访问https与http图片的问题
             * MIXED_CONTENT_ALWAYS_ALLOW: 允许从任何源加载内容，即使起源是不安全的；
             * MIXED_CONTENT_NEVER_ALLOW: 不允许Https加载Http的内容，即不允许从安全的起源去加载一个不安全的资源；
             * MIXED_CONTENT_COMPATIBILITY_MODE: 当涉及到混合式内容时，WebView会试图去兼容最新Web浏览器的风格。
            */
            main_social_web.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        main_social_web.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                pb_web.setProgress(newProgress);
                // The bar is hidden once the page is fully loaded and is never shown again for
                // later pages.
                if (newProgress == 100) {
                    pb_web.setVisibility(View.GONE);
                }
            }
        });

        main_social_web.setWebViewClient(new MyWebViewClient(main_social_web));
    }

    private class MyWebViewClient extends BridgeWebViewClient {
        private final BridgeWebView webView;

        public MyWebViewClient(BridgeWebView webView) {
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
            // Every finished URL that has a query is recorded for back navigation. The header
            // title only follows the page when a user_id was passed.
            if (getUrlTitle(url) != null) {
                WebViewManager.urlTitles.put(url, getUrlTitle(url));
                if (getIntent().getStringExtra(KEY_USER_ID) != null && !getIntent().getStringExtra(KEY_USER_ID).equalsIgnoreCase("")) {
                    setTextViewText(tv_title, getUrlTitle(url));//个人界面一直都是这个title
                }
            }
            // The bridge handlers are registered again under the same names after every finished
            // page.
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
            // The request URL is logged only from API 21 on. Both overloads defer to the bridge
            // client.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                HyLog.i("shouldOverrideUrlLoading:" + request.getUrl());
            }
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            HyLog.i("shouldOverrideUrlLoading2222:" + url);
            // The title of each navigation target is stored before it loads, so onClick can look
            // it up later.
            if (getUrlTitle(url) != null)
                WebViewManager.urlTitles.put(url, getUrlTitle(url));
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    private void registerHandler(BridgeWebView webView) {
        webView.registerHandler("openAppPage", new BridgeHandler() {
            @Override
            public void handler(String data, final CallBackFunction function) {
                HyLog.i("openAppPage commentData:" + data);
                // The raw bridge payload is handed to the new activity, and no reply is sent back
                // to the page.
                WebViewManager.getInstance().openNewH5Activity(H5ProfileSocialDetailActivity.this, domain, data);
            }
        });

        webView.registerHandler("getDataFromH5", new BridgeHandler() {
            @Override
            public void handler(String data, final CallBackFunction function) {
                HyLog.i("getTopicCommentInfo commentData:" + data);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // The result is unused, but this throws when "data" is missing, so such
                    // payloads stop before "type" is read.
                    jsonObject.getJSONObject("data");
                    String type = jsonObject.getString("type");
                    switch (type) {
                        case "1001":
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.social_detail_back:
                HyLog.e("social_detail_back ");
                // Back walks the web history first and only closes the activity when there is no
                // history left. If the URL has no stored title, the title is set from null and
                // shows empty.
                if (main_social_web.canGoBack()) {
                    main_social_web.goBack();
                    setTextViewText(tv_title, WebViewManager.urlTitles.get(main_social_web.getOriginalUrl()));
                } else {
                    finish();
                }
                break;
            case R.id.rl_profile_message:
                startActivity(new Intent(this, H5UserMessageActivity.class));
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * The change is posted to the main thread. The visibility value must be one of the View
     * constants, and a null view is ignored.
     */
    public void setViewVisible(View view, int visibility) {
        Message message = Message.obtain();
        message.what = SET_VIEW_VISIBLE;
        message.arg1 = visibility;
        message.obj = view;
        handler.sendMessage(message);
    }

    /**
     * A null text clears the TextView.
     */
    private void setTextViewText(TextView tv_comment_input, String text) {
        Message message = Message.obtain();
        message.what = UPDATE_WEB_VIEW_TITLE;
        message.obj = tv_comment_input;
        Bundle bundle = new Bundle();
        bundle.putString("text", text);
        message.setData(bundle);
        handler.sendMessage(message);
    }

    private void setListener() {
        findViewById(R.id.social_detail_back).setOnClickListener(this);
        rl_profile_message.setOnClickListener(this);
        onResultListener = new DesayNetWork.OnResultListener() {
            @Override
            public void onResult(String res) {
                // The response is interpreted according to currentRequestType, so that field must
                // be set before each request is sent.
                switch (currentRequestType) {
                    case GET_MESSAGE_LIST:
                        try {
                            JSONObject jsonObject = new JSONObject(res);
                            if (JsonUtil.isKeyExist(jsonObject, "data")) {
                                // A missing "messageNums" throws a JSONException, which is caught
                                // below, and the badge is left unchanged.
                                int messageNums = jsonObject.getJSONObject("data").getInt("messageNums");//消息条数
                                if (messageNums > 0) {
                                    HyLog.i("setTextViewText(tv_rl_message_countcccccccmessage_count, 0 + \"\");");
                                    // The count text is always updated, but the badge is only made
                                    // visible on the user's own profile.
                                    if (isMe) {
                                        setViewVisible(rl_message_count, View.VISIBLE);
                                    }
                                    setTextViewText(tv_message_count, messageNums + "");
                                } else {
                                    setTextViewText(tv_message_count, "0");
                                    rl_message_count.setVisibility(View.GONE);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        };

    }


    private void sendPraise(String url, final boolean isCancel) {
    }
}
