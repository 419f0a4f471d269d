/*
 * Hosts a JsBridge WebView that shows a social topic page with a native comment bar, and passes
 * data both ways between the page and the app. onCreate reads the url and title extras, configures
 * the WebView and loads the page. Each finished page stores its query-string title and registers
 * the getDataFromH5 and openAppPage handlers. Page messages set the reply target (recordID,
 * toUserID) or the topic data, which sendComment reads on a ThreadPool thread. Server results
 * given to onResultListener are routed by currentRequestType and turned into
 * window.Hybrid.getDataFromAPP calls, which are posted through the main-thread Handler along with
 * title updates.
 */
package com.oblator.smartTws.H5;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.oblator.smartTws.queue.ThreadPool;
import com.oblator.smartTws.utils.JsonUtil;
import com.oblator.smartTws.utils.LogUtil;
import com.oblator.smartTws.utils.StatusBarUtil;
import com.oblator.smartTws.view.EditTextWatcher;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此Activity用来加载H5界面
 */
public class H5CommentSocialDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Message codes read by the handler's switch; each posting helper sets one of these as
     * Message.what.
     */
    private final static int INVOKE_WEBVIEW_METHOD = 0;
    private final static int SET_VIEW_BG = 2;
    private static final int UPDATE_WEB_VIEW_TITLE = 9;


    /************************** URL *************************************/

    private String domain = DesayNetWork.getServerChannel();
    /**
     * Path suffixes for the topic endpoints; the full URLs below join these to the server channel.
     */
    private static String commentUploadURLSuffix = "/smart/topicapp/comment/upload";
    private static String praiseUploadURLSuffix = "/smart/topicapp/praise/upload";
    private static String cancelPraiseUploadURLSuffix = "/smart/topicapp/praise/delete";
    /**
     * Static URLs built once when the class loads; initURL rebuilds them from domain in every
     * onCreate, so each new activity uses the current server channel.
     */
    private static String commentUploadURL = DesayNetWork.getServerChannel()+commentUploadURLSuffix;
    private static String praiseUploadURL = DesayNetWork.getServerChannel()+praiseUploadURLSuffix;
    private static String cancelPraiseUploadURL = DesayNetWork.getServerChannel()+cancelPraiseUploadURLSuffix;

    /**
     * Values of currentRequestType, which tell onResultListener how to parse the next server
     * reply.
     */
    private final static int REQUEST_SEND_COMMENT = 0;
    private final static int REQUEST_PRAISE = 1;
    private final static int REQUEST_PRAISE_CANCEL = 2;
    /**
     * Intent extra keys; onCreate reads the page URL and its toolbar title under these.
     */
    public static final String KEY_URL = "url";
    public static final String KEY_TITLE = "title";

    private DesayNetWork.OnResultListener onResultListener;
    /**
     * Set to a praise type by sendPraise and reset to REQUEST_SEND_COMMENT by processPraise once
     * its parse succeeds, so any other reply is handled as a comment result.
     */
    private int currentRequestType = REQUEST_SEND_COMMENT;
    private Button btn_send_comment;

    private LinearLayout ll_praise;

    private ImageView iv_praise;
    /**
     * Filled from a type "1000" page message that has neither recordId nor toUserid, and set to
     * null after a comment result refreshes the page.
     */
    private String topicID = "";
    private String currentURL = "";

    private boolean isPraise = false;
    private String toUserID = null;//二级评论
    private String recordID = null;//一级评论
    private EditText et_comment;
    private LinearLayout ll_topic_share;
    /**
     * JSON text of the topic data object from the page; when it is non-null, sendComment uses its
     * topicId as the default recordId.
     */
    private String commentData = null;
    private boolean debug;
    private TextView tv_title;
    private ProgressBar pb_web;

    private EditTextWatcher editTextWatcher;
    private List<EditText> editTexts = new ArrayList<>();
    private String shareTitle = "";
    private String shareContent = "";
    private String shareImageUrl = "";
    private String shareLink = "";

    public static Map<String, String> urlTitles = new HashMap<>();

    private BridgeWebView main_social_web;



    /**
     * Created in a field initializer with no explicit Looper, so it binds to the thread that
     * builds the activity, the main thread; worker threads post here to touch views and the
     * WebView.
     */
    private  Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case INVOKE_WEBVIEW_METHOD: {
                    // The script string comes from invokeWebViewMethod and is run inside the
                    // current page.
                    String js = (String) msg.obj;
                    main_social_web.evaluateJavascript(js, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String data) {
                            //此处为 js 返回的结果
                            LogUtil.LOGI("onReceiveValue version:"+ data);
                        }
                    });

                    break;
                }
                case SET_VIEW_BG:
                    View view = (View) msg.obj;

                    break;
                // Posted by setTextViewText: obj holds the TextView and the Bundle key "text"
                // holds the title, which may be null when no title was recorded.
                case UPDATE_WEB_VIEW_TITLE: {
                    TextView tv_title = (TextView) msg.obj;
                    String title = msg.getData().getString("text");
                    tv_title.setText(title);
                    break;
                }
            }
            // Returning false lets the Handler's own handleMessage also run, which does nothing
            // here because the Handler is not subclassed.
            return false;
        }
    });

    /**
     * Wraps the single comment box in EditTextWatcher, whose callbacks switch the send button
     * between its enabled and disabled backgrounds.
     */
    private void initEditView() {
        editTexts.add(et_comment);
        editTextWatcher = new EditTextWatcher(editTexts);
        editTextWatcher.setCompleteInfoListener(new EditTextWatcher.CompleInfoInput() {
            @Override
            public void completeProcess() {
                HyLog.i("completeProcess");
                // Goes through setViewBg so the change is posted to the main-thread handler rather
                // than applied from inside the watcher callback.
                setViewBg(btn_send_comment, R.drawable.bg_send_comment);
            }

            @Override
            public void unCompleteProcess() {
                HyLog.i("unCompleteProcess");
                setViewBg(btn_send_comment, R.drawable.bg_send_comment_disable);

            }
        });

    }

    /**
     * Wraps data as {"type":"10000","data":...} and escapes it so it can sit inside a
     * double-quoted JavaScript string literal.
     */
    private String getH5SendJson(JSONObject data) {
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("type", "10000");
            json.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Backslashes are doubled before quotes are escaped; in the other order the backslashes
        // added for quotes would be doubled too. For example, {"t":"a\b"} becomes
        // {\"t\":\"a\\b\"}.
        return json.toString().replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * Same wrapper with type "10001", but only double quotes are escaped.
     */
    private String getH5PraiseJson(JSONObject data) {
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("type", "10001");
            json.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString().replace("\"", "\\\"");
    }

    /**
     * Must run after domain is set; onCreate calls it right after reading the server channel
     * again.
     */
    private void initURL() {
        commentUploadURL = domain + commentUploadURLSuffix;
        praiseUploadURL = domain + praiseUploadURLSuffix;
        cancelPraiseUploadURL = domain + cancelPraiseUploadURLSuffix;
    }

    /**
     * Puts the view in obj and the drawable resource id in arg1, then posts to the handler under
     * SET_VIEW_BG.
     */
    private void setViewBg(View view, int res) {
        Message message = Message.obtain();
        message.obj = view;
        message.arg1 = res;
        message.what = SET_VIEW_BG;
        handler.sendMessage(message);
    }

    private void shareContent(int type) {
        HyLog.i("shareTitle:" + shareTitle + "  shareContent:" + shareContent + "  shareImageUrl:" + shareImageUrl + "  currentURL:" + currentURL);
        Bitmap bitmap = null;
        // Opens a blocking HTTP connection on the calling thread; a null stream from
        // getInputStreamByUrl makes BitmapFactory.decodeStream return null.
        bitmap = BitmapFactory.decodeStream(getInputStreamByUrl(shareImageUrl));

        if (bitmap == null) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // debug is true only when MyApplication.HY_HEALTHY_VISION is 0.
        debug = (MyApplication.HY_HEALTHY_VISION == 0) ? true : false;
        domain = DesayNetWork.getServerChannel();
        initURL();
        setContentView(R.layout.activity_h5_comment_social_detail);

        // Views must be bound before setListener and initData, which attach listeners to them and
        // load the page into them.
        initView();
        setListener();
        currentURL = getIntent().getStringExtra(KEY_URL);
        HyLog.i("getIntent().getStringExtra(\"url\"):" + getIntent().getStringExtra(KEY_URL) + "  title:" + getIntent().getStringExtra(KEY_TITLE));
        initData(getIntent().getStringExtra(KEY_URL), getIntent().getStringExtra(KEY_TITLE));
        // Records the starting URL's title in the shared map so that back navigation can restore
        // it later.
        WebViewManager.urlTitles.put(getIntent().getStringExtra(KEY_URL), getIntent().getStringExtra(KEY_TITLE));
        // Sets a light grey status bar color to match the page header.
        StatusBarUtil.setStatusBarColor(Color.parseColor("#f8f8f8"), this);
        initEditView();
    }

    private void initView() {
        main_social_web = (BridgeWebView) findViewById(R.id.main_social_web);
        tv_title = (TextView) findViewById(R.id.tv_title);
        pb_web = (ProgressBar) findViewById(R.id.pb_web);
        et_comment = (EditText) findViewById(R.id.et_comment);

        btn_send_comment = (Button) findViewById(R.id.btn_send_comment);
        ll_praise = (LinearLayout) findViewById(R.id.ll_praise);
        ll_topic_share = (LinearLayout) findViewById(R.id.ll_topic_share);
        iv_praise = (ImageView) findViewById(R.id.iv_praise);
    }

    /**
     * initWebView has to run before loadUrl so that the cache mode, JavaScript and bridge client
     * are in place for the first load.
     */
    private void initData(String url, String title) {
        initWebView();
        main_social_web.loadUrl(url);
        tv_title.setText(title);
    }

    private void setListener() {
        findViewById(R.id.social_detail_back).setOnClickListener(this);
        btn_send_comment.setOnClickListener(this);
        ll_praise.setOnClickListener(this);
        ll_topic_share.setOnClickListener(this);
        onResultListener = new DesayNetWork.OnResultListener() {
            @Override
            public void onResult(String resultStr) {
                // currentRequestType chooses the parser, so it has to be set before the request
                // whose reply arrives here.
                switch (currentRequestType) {
                    case REQUEST_SEND_COMMENT:
                        try {
                            JSONObject jsonObject = new JSONObject(resultStr);
                            if (JsonUtil.isKeyExist(jsonObject, "data")) {
                                JSONObject refreshCommentJson = jsonObject.getJSONObject("data");


                                // The page is refreshed only when the server echoed both
                                // commentTime and commentId; any other reply is dropped without
                                // notice.
                                if (JsonUtil.isKeyExist(refreshCommentJson, "commentTime") && JsonUtil.isKeyExist(refreshCommentJson, "commentId")) {
                                    HyLog.i("服务器返回数据，刷新评论...");
                                    // type "10000" is added inside the data object as well as in
                                    // the wrapper that getH5SendJson builds.
                                    refreshCommentJson.put("type", "10000");
                                    HyLog.i("refreshCommentJson:" + refreshCommentJson.toString());
                                    String js = "javascript:window.Hybrid.getDataFromAPP(\"" + getH5SendJson(refreshCommentJson) + "\")";
                                    invokeWebViewMethod(js);
                                    // Clearing recordID means the next comment is no longer sent
                                    // as a reply to that comment.
                                    recordID = null;
                                    topicID = null;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case REQUEST_PRAISE:
                        processPraise(resultStr, true);
                        break;
                    case REQUEST_PRAISE_CANCEL:
                        processPraise(resultStr, false);
                        break;
                }

            }
        };
    }

    private void invokeWebViewMethod(String js) {
        Message message = Message.obtain();
        message.obj = js;
        message.what = INVOKE_WEBVIEW_METHOD;
        handler.sendMessage(message);
    }

    /**
     * Builds {"type":"10001","data":{"id","praiseTime","userInfo":{},"type"}} for the page, where
     * the inner type is 0 for a praise and 1 for a cancel, and passes it to
     * window.Hybrid.getDataFromAPP.
     */
    private void processPraise(String resultStr, boolean isPraise) {

        HyLog.i("REQUEST_PRAISE:" + resultStr);
        try {
            JSONObject jsonObject = new JSONObject(resultStr);
            if (JsonUtil.isKeyExist(jsonObject, "data")) {
                JSONObject data = jsonObject.getJSONObject("data");
                if (JsonUtil.isKeyExist(data, "id")) {
                    String id = data.getString("id");

                    JSONObject json = new JSONObject();
                    json.put("type", "10001");
                    JSONObject jsonObject2 = new JSONObject();
                    jsonObject2.put("id", id);
                    // praiseTime is whole seconds cast to int; for example, 1,700,000,000,123 ms
                    // becomes 1,700,000,000, which is below the int limit of about 2.147e9.
                    jsonObject2.put("praiseTime", (int) (System.currentTimeMillis() / 1000));
                    jsonObject2.put("userInfo", new JSONObject());
                    if (isPraise) {
                        jsonObject2.put("type", 0);
                    } else {
                        jsonObject2.put("type", 1);
                    }

                    json.put("data", jsonObject2);
                    HyLog.i("点赞发送的json:" + json.toString());
                    String js = "javascript:window.Hybrid.getDataFromAPP(\"" + json.toString().replace("\"", "\\\"") + "\")";
                    invokeWebViewMethod(js);
                }
            }
            // Reached only when the JSON parses, so a malformed reply leaves currentRequestType at
            // its praise value.
            currentRequestType = REQUEST_SEND_COMMENT;

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.social_detail_back:
                HyLog.e("social_detail_back ");
                // Back moves through the WebView history first and closes the activity only when
                // no earlier page is left.
                if (main_social_web.canGoBack()) {
                    main_social_web.goBack();
                    // The title comes from WebViewManager.urlTitles, filled in onCreate,
                    // onPageFinished and shouldOverrideUrlLoading; a URL with no entry gives a
                    // null title.
                    String title = WebViewManager.urlTitles.get(main_social_web.getOriginalUrl());
                    setTextViewText(tv_title, title);
                } else {
                    finish();
                }
                break;
            case R.id.btn_send_comment:
                // Accepts 1 to 500 characters counted before trimming, while the trimmed text is
                // what gets passed on.
                if (et_comment.getText().toString().length() <= 500 && et_comment.getText().toString().length() > 0) {

                    ThreadPool.executeThread(new ThreadPool.ThreadHandler() {
                        @Override
                        public void handle() {
                            HyLog.i("ThreadPool.executeThread");
                        }
                    });

                    sendComment(et_comment.getText().toString().trim());

                    // Clearing the box after sending makes the watcher report the input as
                    // incomplete again.
                    et_comment.setText("");
                }
                break;

            default:
                break;
        }
    }

    /**
     * Runs on a ThreadPool thread and reads recordID, toUserID and commentData as the page last
     * set them.
     */
    private void sendComment(final String commentStr) {
        HyLog.i("sendComment");
        ThreadPool.executeThread(new ThreadPool.ThreadHandler() {
            @Override
            public void handle() {

                if (commentData != null) {
                    HyLog.i("commentData:" + commentData);
                    JSONObject commentJson = null;
                    try {
                        commentJson = new JSONObject(commentData);
                        JSONObject json = new JSONObject();
                        // The topic id is the default recordId; a non-null recordID from a reply
                        // tap replaces it just below.
                        String recordId = commentJson.getString("topicId");
                        HyLog.i("toUserID sdkfasdf:" + toUserID);
                        json.put("recordId", recordId);
                        json.put("commentText", commentStr);

                        // Example: commentData {"topicId":"t1"}, recordID "c9", toUserID null
                        // gives {"recordId":"c9","commentText":...}; with toUserID "u2" a
                        // "toUserid":"u2" field is added as well.
                        if (recordID != null) {
                            HyLog.i("发送一级评论...");
                            json.put("recordId", recordID);
                        }

                        if (toUserID != null) {
                            HyLog.i("发送二级评论...");
                            json.put("toUserid", toUserID);
                            HyLog.i("toUserID:" + toUserID);
                        }
                        HyLog.i("发送的json:" + json.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    // Without topic data, recordId is present only for replies, and commentText is
                    // added after the payload has been logged.
                    JSONObject jsonObject = new JSONObject();
                    try {
                        JSONObject json = new JSONObject();
                        if (recordID != null) {
                            HyLog.i("发送一级评论...");
                            json.put("recordId", recordID);
                        }

                        if (toUserID != null) {
                            HyLog.i("发送二级评论...");
                            json.put("toUserid", toUserID);
                            HyLog.i("toUserID:" + toUserID);
                        }
                        HyLog.i("发送的json:" + json.toString());
                        json.put("commentText", commentStr);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }

    /**
     * The topicID parameter hides the field of the same name, and isPraise chooses whether the
     * reply is parsed as a praise or a cancel.
     */
    private void sendPraise(final String topicID, final boolean isPraise) {
        ThreadPool.executeThread(new ThreadPool.ThreadHandler() {
            @Override
            public void handle() {
                JSONObject json = null;
                try {
                    json = new JSONObject();
                    json.put("recordId", topicID);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                currentRequestType = REQUEST_PRAISE;
                if (!isPraise) {
                    currentRequestType = REQUEST_PRAISE_CANCEL;
                }
                HyLog.i("发送点赞数据:" + json);
            }
        });
    }

    /**
     * Reads a title from the query string. For "p?id=3&title=A%20B" the parameters are split on
     * '&', the matching pair is split on '=', and "A%20B" is URL-decoded to "A B".
     */
    private String getUrlTitle(String url) {
        String title = "";
        String decodeUrl = url;
        // A URL without '?' returns null and callers then store nothing; a query with no title
        // parameter returns an empty string.
        if (decodeUrl.split("\\?").length > 1) {
            String params = decodeUrl.split("\\?")[1];
            String[] paramsArray = params.split("&");
            for (int i = 0; i < paramsArray.length; i++) {
                // contains matches any parameter whose text includes "title", and a later match
                // overwrites an earlier one.
                if (paramsArray[i].contains("title")) {
                    String temp = paramsArray[i];
                    // The limit of -1 keeps a trailing empty value, so "title=" yields "" and not
                    // an out-of-range index.
                    String[] pair = temp.split("=", -1);
                    title = pair.length > 1 ? pair[1] : "";
                    try {
                        // A bad percent escape throws IllegalArgumentException, which is caught so
                        // the raw undecoded value is kept.
                        title = URLDecoder.decode(title, "UTF-8");
                    } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
            }
            HyLog.i("获取到的URL title:" + title);
            return title;
        } else {
            return null;
        }
    }

    /**
     * Returns null when the URL is malformed or the connection fails; only the connect timeout of
     * 2000 ms is set.
     */
    private InputStream getInputStreamByUrl(String path) {
        InputStream inputStream = null;
        try {
            URL url = new URL(path);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(2000);
            conn.setRequestMethod("GET");
            inputStream = conn.getInputStream();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return inputStream;
    }

    private void initWebView() {

        WebSettings settings = main_social_web.getSettings();
        //设置WebView是否使用缓存
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // The no-cache mode set above stays in force only while WebViewManager.H5Update is true;
        // otherwise the default cache mode is used.
        if (!WebViewManager.H5Update) {
            main_social_web.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        }

        //support javascript
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Mixed-content control exists from API 21; compatibility mode lets the secure page load
        // some plain-HTTP resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            main_social_web.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        main_social_web.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                pb_web.setProgress(newProgress);
                // The bar is hidden once loading reaches 100 and is not made visible again here.
                if (newProgress == 100) {
                    pb_web.setVisibility(View.GONE);
                }
            }
        });
        main_social_web.setWebViewClient(new MyWebViewClient(main_social_web));
    }

    private void setTextViewText(TextView tv, String text) {
        Message message = Message.obtain();
        message.what = UPDATE_WEB_VIEW_TITLE;
        message.obj = tv;
        Bundle bundle = new Bundle();
        bundle.putString("text", text);
        message.setData(bundle);
        handler.sendMessage(message);
    }

    /**
     * Extends BridgeWebViewClient so the bridge's own URL handling and page-finished setup still
     * run through the super calls.
     */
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
            // Pages with a query string get their title stored and shown; pages without one keep
            // the current toolbar text.
            if (getUrlTitle(url) != null) {
                WebViewManager.urlTitles.put(url, getUrlTitle(url));
                setTextViewText(tv_title, getUrlTitle(url));
            }
            // Handlers are registered under the same two names every time a page finishes, so each
            // newly loaded page can reach them.
            registerHandler(webView);
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            HyLog.i("shouldOverrideUrlLoading2222:" + url);
            // Titles are recorded before navigation so back navigation can find them even for
            // pages that never finish loading.
            if (getUrlTitle(url) != null) {
                WebViewManager.urlTitles.put(url, getUrlTitle(url));
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            HyLog.i("onPageStarted:" + url);
            super.onPageStarted(view, url, favicon);
        }

        /**
         * The request-based overload exists from API 21, which is why the URL is logged only
         * behind that version check.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                HyLog.i("shouldOverrideUrlLoading:" + request.getUrl());
            }
            return super.shouldOverrideUrlLoading(view, request);
        }
    }

    private void registerHandler(BridgeWebView webView) {
        webView.registerHandler("openAppPage", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                HyLog.i("openAppPage commentData:" + data);
                // The raw page data and the current domain go to WebViewManager, which opens a
                // further H5 activity.
                WebViewManager.getInstance().openNewH5Activity(H5CommentSocialDetailActivity.this, domain, data);
            }
        });
        webView.registerHandler("getDataFromH5", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                HyLog.i("getTopicCommentInfo commentData:" + data);
                JSONObject json = null;
                try {
                    json = new JSONObject(data);
                    //user:toUserid,recordId,commentText,nickname
                    //topic:topicId,isPraise,
                    JSONObject json1 = json.getJSONObject("data");
                    // Type "1000" sets the comment target or the topic data; type "1001" carries
                    // share fields. Any other type is ignored.
                    switch (json.getString("type")) {
                        case "1000":
                            // Example: data {"recordId":"c9","toUserid":"u2","nickname":"A%20B"}
                            // makes a second-level reply, sets the hint to "回复:A B" and opens the
                            // keyboard.
                            if (JsonUtil.isKeyExist(json1, "toUserid") && JsonUtil.isKeyExist(json1, "recordId")) {
                                //二级评论
                                toUserID = json1.getString("toUserid");
                                recordID = json1.getString("recordId");
                                // A missing nickname throws JSONException after toUserID and
                                // recordID are already set, and the outer catch swallows it.
                                et_comment.setHint("回复:" + URLDecoder.decode(json1.getString("nickname")));
                                showInput(et_comment);
                            } else if (JsonUtil.isKeyExist(json1, "recordId") && !JsonUtil.isKeyExist(json1, "toUserid")) {
                                //一级评论
                                recordID = json1.getString("recordId");
                                toUserID = null;
                                et_comment.setHint("回复:" + URLDecoder.decode(json1.getString("nickname")));
                                showInput(et_comment);
                            } else {

                                // This is topic data: topicId and isPraise are required, and the
                                // whole object is kept in commentData for sendComment.
                                topicID = json1.getString("topicId");
                                isPraise = json1.getBoolean("isPraise");
                                commentData = json1.toString();
                            }
                            break;

                        case "1001":
                            try {
                                // The message is parsed again; share fields change only when
                                // title, resume and image are all present.
                                JSONObject shareJson = new JSONObject(data);
                                if (JsonUtil.isKeyExist(shareJson, "data")) {
                                    JSONObject dataJson = shareJson.getJSONObject("data");
                                    if (JsonUtil.isKeyExist(dataJson, "title") && JsonUtil.isKeyExist(dataJson, "resume") && JsonUtil.isKeyExist(dataJson, "image")) {
                                        shareTitle = dataJson.getString("title");
                                        shareContent = dataJson.getString("resume");
                                        shareImageUrl = dataJson.getString("image");
                                        // shareLink takes the URL the activity was launched with,
                                        // not the page the WebView is showing now.
                                        shareLink = currentURL;
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;

                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private boolean firstTime = true;

    /**
     * The first call only clears firstTime, so the keyboard is not opened for it; every later call
     * focuses the field and asks for the soft keyboard.
     */
    public void showInput(final EditText et) {
        if (firstTime) {
            firstTime = false;
        } else {
            et.requestFocus();
            // "input_method" is the value of Context.INPUT_METHOD_SERVICE.
            InputMethodManager imm = (InputMethodManager) getSystemService("input_method");
            imm.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
        }
    }

}
