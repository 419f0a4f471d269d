/*
 * Shows an H5 topic page in a JavaScript-bridge WebView, with a native title bar, back button and
 * comment box. Each page load goes through MyWebViewClient, which stores the page's title query
 * parameter in WebViewManager.urlTitles and registers the bridge handlers again after each
 * finished page. The back button reads that map to restore the title. The page sends data through
 * the "getDataFromH5" handler, which fills fields that later comment and praise steps read. Server
 * replies go to one listener that switches on currentRequestType. Results reach the page as
 * "javascript:window.Hybrid.getDataFromAPP(...)" strings queued on the handler.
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
import com.oblator.smartTws.utils.HyUserUtil;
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
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so one onClick can serve the views that setListener registers; only
 * the back and send ids have cases.
 */
public class H5CommentNoPraiseActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra keys read in onCreate: the URL to load and the first title to show.
     */
    public static final String KEY_URL = "url";
    public static final String KEY_TITLE = "title";
    /**
     * Read again in onCreate before initURL, so the upload URLs use the channel current at
     * creation.
     */
    private String domain = DesayNetWork.getServerChannel();//服务器地址
    private static final int REQUEST_SEND_COMMENT = 0;       //发送评论
    /**
     * Tells onResultListener how to read the next reply. sendPraise sets it to REQUEST_PRAISE or
     * REQUEST_PRAISE_CANCEL, and processPraise sets it back to REQUEST_SEND_COMMENT after it
     * parses a reply.
     */
    private int currentRequestType = REQUEST_SEND_COMMENT;   //当前请求服务器的类型
    private static final int REQUEST_PRAISE = 1;               //发送点赞数据
    private static final int REQUEST_PRAISE_CANCEL = 2;        //取消点赞数据
    /**
     * topicID and isPraise are set only by the topic branch of getDataFromH5, when the page data
     * holds neither recordId nor toUserid.
     */
    private String topicID = "";                               //当前点击的话题ID
    private boolean isPraise = false;                           //是否点赞

    /**
     * toUserID and recordID are set by the reply branches of getDataFromH5. recordID and topicID
     * are cleared after a comment reply that holds both commentTime and commentId; toUserID keeps
     * its value.
     */
    private String toUserID = null;                             //被回复信息的userID
    private String recordID = null;                             //被回复消息的recordID

    private Button btn_send_comment;
    private EditText et_comment;
     private ProgressBar pb_web;
    private TextView tv_title;
    private BridgeWebView main_social_web;
    private LinearLayout ll_praise;
    private LinearLayout ll_topic_share;
    private ImageView iv_praise;

    private DesayNetWork.OnResultListener onResultListener;

    /**
     * Suffixes joined to domain in initURL; keep them in step with the full URLs below.
     */
    private static String commentUploadURLSuffix = "/smart/topicapp/comment/upload";
    private static String praiseUploadURLSuffix = "/smart/topicapp/praise/upload";
    private static String cancelPraiseUploadURLSuffix = "/smart/topicapp/praise/delete";
    /**
     * Static, so every instance shares them. They are first built at class load and then rebuilt
     * by initURL in each onCreate.
     */
    private static String commentUploadURL =  DesayNetWork.getServerChannel() + "/smart/topicapp/comment/upload";
    private static String praiseUploadURL =  DesayNetWork.getServerChannel() + "/smart/topicapp/praise/upload";
    private static String cancelPraiseUploadURL =  DesayNetWork.getServerChannel() + "/smart/topicapp/praise/delete";

    /**
     * JSON text of the topic data from the page. When it is non-null, sendComment reads "topicId"
     * from it.
     */
    private String commentData = null;             //当前上传的评论Json格式数据
    private EditTextWatcher editTextWatcher;       //评论和回复的输入监听器，监听评论和回复内容内容，设置发送的可用或者禁用
    /**
     * Holds only et_comment once initEditView has run.
     */
    private List<EditText> editTexts = new ArrayList<>();
    private boolean debug;

    /**
     * Share fields are filled by the "1001" branch of getDataFromH5 only when title, resume and
     * image are all present; otherwise the earlier values stay.
     */
    private String shareTitle = "";
    private String shareContent = "";
    private String shareImageUrl = "";
    private String shareLink = "";
    private String currentURL = "";

    /**
     * Message "what" codes for handler; each must stay distinct from the others.
     */
    private static final int UPDATE_WEB_VIEW_TITLE = 0x0009;        //更新H5标题
    private static final int SET_VIEW_BG = 0x0002;        //设置View背景
    private static final int INVOKE_WEBVIEW_METHOD = 0x0000;        //INVOKE WebView method
    /**
     * Built with a callback and no explicit Looper, so messages run on the looper of the thread
     * that created the activity. This lets pool threads and WebView callbacks touch views through
     * invokeWebViewMethod, setTextViewText and setViewBg.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_WEB_VIEW_TITLE:
                {
                    TextView titleTextView = (TextView) msg.obj;
                    // The text comes from the "text" key that setTextViewText puts in the Bundle;
                    // a null value shows an empty title.
                    titleTextView.setText(msg.getData().getString("text"));
                }
                break;
                case SET_VIEW_BG:
                {
                    View view = (View) msg.obj;
                }
                break;
                case INVOKE_WEBVIEW_METHOD:
                {
                    final String javascript = (String) msg.obj;
                    // The result string of the script is only logged.
                    main_social_web.evaluateJavascript(javascript, new ValueCallback<String>()
                    {
                        @Override
                        public void onReceiveValue(String s)
                        {
                            LogUtil.LOGI("onReceiveValue version:"+s);
                        }
                    });
                }
                break;
                default:
                break;
            }
            // Returning false also lets the Handler's own handleMessage run; a plain Handler does
            // nothing there.
            return false;
        }
    });

    /**
     * Wraps data as {"type":"10000","data":...} and escapes it so it can sit inside a
     * double-quoted JavaScript string. Backslashes are doubled before quotes are escaped; in the
     * other order the backslashes just added for quotes would be doubled too. Example: {"a":"x"}
     * becomes {\"type\":\"10000\",\"data\":{\"a\":\"x\"}}.
     */
    private String getH5SendJson(JSONObject json)
    {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("type","10000");
            jsonObject.put("data", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString().replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * Same wrapper with type "10001", but only quotes are escaped, so backslashes already in the
     * data reach the JavaScript string unchanged.
     */
    private String getH5PraiseJson(JSONObject json)
    {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("type","10001");
            jsonObject.put("data", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString().replace("\"", "\\\"");
    }

    /**
     * Opens a GET connection with a 2-second connect timeout and returns its body stream, or null
     * when any IOException occurs. The network work runs on the calling thread, and the caller
     * owns the stream.
     */
    private InputStream getInputStreamByUrl(String urlPath) {
        InputStream inputStream = null;
        try {
            URL url = new URL(urlPath);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setConnectTimeout(2000);
            con.setRequestMethod("GET");
            inputStream = con.getInputStream();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return inputStream;
    }

    /**
     * Returns null when the URL has no '?'. Otherwise it returns the URL-decoded value of the last
     * query pair whose text contains "title", or "" if no pair does. Example:
     * "a.html?topicId=5&title=Hi%20there" splits into "topicId=5" and "title=Hi%20there", which
     * gives "Hi there". The match is on the whole pair text, so "subtitle=x" also counts.
     */
    private String getUrlTitle(String url) {
        String title = "";
        String actuallyUrl = url;
        //http://server.example/smart/html/topic-detail.html?topicId=...&title=...
        boolean noExistTitle = actuallyUrl.split("\\?").length > 1;
        if (!noExistTitle) return null;
        String[] keyValues = (actuallyUrl.split("\\?"))[1].split("&");

        for (int i = 0; i < keyValues.length; i++)
        {
            if (keyValues[i].contains("title"))
            {
                // Only the text between the first and second '=' is kept; "title=" gives "".
                String[] pair = keyValues[i].split("=");
                title = pair.length > 1 ? pair[1] : "";
                try {
                    // If decoding fails, the raw encoded value is returned.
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
     * initWebView must run before loadUrl so the progress client and bridge client see the first
     * load. The intent title is shown at once, and onPageFinished may replace it with the URL's
     * title parameter.
     */
    private void initData(final String url, final String title)
    {
        initWebView();
        main_social_web.loadUrl(url);

        tv_title.setText(title);
    }

    /**
     * Must run after initView, because it watches et_comment. The watcher callbacks swap the send
     * button background through the handler.
     */
    private void initEditView()
    {
        editTexts.add(et_comment);

        editTextWatcher = new EditTextWatcher(editTexts);
        editTextWatcher.setCompleteInfoListener(new EditTextWatcher.CompleInfoInput() {
            @Override
            public void completeProcess()
            {
                HyLog.i("completeProcess");
                setViewBg(btn_send_comment, R.drawable.bg_send_comment);
            }

            @Override
            public void unCompleteProcess()
            {
                HyLog.i("unCompleteProcess");
                setViewBg(btn_send_comment, R.drawable.bg_send_comment_disable);
            }
        });
    }

    private void initURL()
    {
        commentUploadURL = domain + commentUploadURLSuffix;
        praiseUploadURL = domain + praiseUploadURLSuffix;
        cancelPraiseUploadURL = domain + cancelPraiseUploadURLSuffix;
    }

    /**
     * Must run after setContentView; every later init step uses these views.
     */
    private void initView()
    {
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
     * Uses no cache while WebViewManager.H5Update is true. Otherwise the cache mode set just
     * before is replaced with the default HTTP-header-driven mode.
     */
    private void initWebView()
    {
        WebSettings settings = main_social_web.getSettings();
        //设置WebView缓存模式：不使用缓存
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        if (!WebViewManager.H5Update)
        {
            //设置WebView缓存模式：使用系统默认缓存模式(根据HTTP头文件中的Cache-Control或Expires来决定是否缓存数据)
            main_social_web.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        }

        main_social_web.getSettings().setJavaScriptEnabled(true);

        main_social_web.getSettings().setDomStorageEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode still loads HTTP images and media in an HTTPS page, but no HTTP
            // scripts, as the page has a JavaScript bridge.
            main_social_web.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // Hides the progress bar at 100 percent; nothing here shows it again on later loads.
        main_social_web.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public void onProgressChanged(WebView view, int newProgress)
            {
                super.onProgressChanged(view, newProgress);
                pb_web.setProgress(newProgress);

                if (newProgress == 100)
                {
                    pb_web.setVisibility(View.GONE);
                }
            }
        });
        // The bridge client also handles the library's own bridge messages, which is why the
        // overrides below call super.
        main_social_web.setWebViewClient(new MyWebViewClient(main_social_web));
    }

    /**
     * Queues the script on handler so pool threads can reach the WebView. Every caller passes a
     * full "javascript:" URL string.
     */
    private void invokeWebViewMethod(String javaScriptMethod) {
        Message message = Message.obtain();
        message.obj = javaScriptMethod;
        message.what = INVOKE_WEBVIEW_METHOD;
        handler.sendMessage(message);
    }

    /**
     * Parses a praise reply. If data holds "id", it builds {"type":"10001","data":{id, praiseTime,
     * userInfo, type}} with type 0 for praise and 1 for cancel, and sends it to the page. Only the
     * presence of id is checked, so a reply such as the "already praised" example above is
     * forwarded the same way.
     */
    private void processPraise(String result, boolean isPraise)
    {
        HyLog.i("REQUEST_PRAISE:" + result);
        try {
            JSONObject jsonObject = new JSONObject(result);
            if (JsonUtil.isKeyExist(jsonObject, "data"))
            {
                JSONObject dataJson = jsonObject.getJSONObject("data");
                if (JsonUtil.isKeyExist(dataJson, "id"))
                {
                    //失败
                    //{"data":{"message":"已赞过!","id":1002001,"time":1563345399},"code":1000,"msg":"请求失败"}
                    //成功
                    //{"data":{"praiseTime":1561944433,"id":1002001,"time":1561972733},"code":1000,"msg":"请求成功"}
                    String id = dataJson.getString("id");
                    JSONObject jsonObject1 = new JSONObject();
                    jsonObject1.put("type","10001");
                    JSONObject dataJson2 = new JSONObject();
                    dataJson2.put("id", id);
                    // Seconds since the epoch cast to int; a value like 1561944433 fits, and the
                    // cast wraps once it passes 2147483647.
                    long time = System.currentTimeMillis()/1000;
                    int time1 = (int) time;
                    dataJson2.put("praiseTime", time1);
                    JSONObject userInfo = new JSONObject();
                    // HyUserUtil.loginUser must be non-null here, or the resulting exception is
                    // not caught by the JSONException handler.
                    userInfo.put("nickname", HyUserUtil.loginUser.getUserNikeName());
                    userInfo.put("portraitUrl", "");
                    userInfo.put("userid", "");
                    dataJson2.put("userInfo", userInfo);
                    if (isPraise) {
                        dataJson2.put("type", 0);
                    }
                    else
                    {
                        dataJson2.put("type", 1);
                    }
                    jsonObject1.put("data",dataJson2);
                    HyLog.i("点赞发送的json:" + jsonObject1.toString());
                    invokeWebViewMethod("javascript:window.Hybrid.getDataFromAPP(\""+jsonObject1.toString().replace("\"","\\\"")+"\")");
                }
            }
            // Reached only when parsing succeeds; a JSONException leaves the praise type set for
            // the next reply.
            currentRequestType = REQUEST_SEND_COMMENT;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from onPageFinished on every load, so each page gets both handlers under the same
     * names.
     */
    private void registerHandler(BridgeWebView webView)
    {
        // Passes the page's raw JSON string and domain to WebViewManager to open another page; the
        // callback function is never called.
        webView.registerHandler("openAppPage", new BridgeHandler()
        {
            @Override
            public void handler(String commentData, CallBackFunction function)
            {
                HyLog.i("openAppPage commentData:" + commentData);
                /*
                {
                    "detailID": "01001001199"
                }
                */
                WebViewManager.getInstance().openNewH5Activity(H5CommentNoPraiseActivity.this, domain, commentData);
            }
        });

        // Expects {"type":..., "data":{...}}. Type "1000" goes to the reply and topic branch,
        // "1001" to share; any other type is ignored. Any exception, such as a missing key, is
        // caught and logged.
        webView.registerHandler("getDataFromH5", new BridgeHandler()
        {
            @Override
            public void handler(String commentData, CallBackFunction function)
            {
                HyLog.i("getTopicCommentInfo commentData:" + commentData);

                //主题评论
                /*
                {
                    "topicId":"0199a0dd7bbf40889a51d10dbf46e79b",
                    "isPraise"：false
                }
                */
                //回复点赞哪个人的评论
                /*
                   {
                       "messageId": "100101931",
                       "recordId": "1002001",       //评论的ID
                       "nickname": "TestNickname",    //要回复人之前写的评论昵称
                       "toUserid":"TestUserID"        //被回复人的ID
                   }
                */
                try {
                    JSONObject allJson = new JSONObject(commentData);
                    // "data" is read before "type", so a message without a data object fails
                    // before its type is checked.
                    JSONObject actuallyJosn = allJson.getJSONObject("data");
                    String type = allJson.getString("type");
                    int dataType = -1; //数据类型
                    switch (type)
                    {
                        case "1000":
                            //回复
                            dataType = 0;
                            break;
                        case "1001":
                            //分享
                            dataType = 1;
                            break;
                         default:
                            break;
                    }

                    switch (dataType)
                    {
                        case 0:
                        {
                            HyLog.i("actuallyJosn:"+actuallyJosn.toString());
                            // Three cases. toUserid plus recordId is a reply to a person's
                            // comment. recordId alone is a reply to their article and clears
                            // toUserID. Anything else is read as topic data and needs topicId and
                            // isPraise; that includes toUserid without recordId.
                            if (JsonUtil.isKeyExist(actuallyJosn, "toUserid") && JsonUtil.isKeyExist(actuallyJosn, "recordId")) {
                                //回复提醒列表中的人的评论
                                toUserID = actuallyJosn.getString("toUserid");
                                recordID = actuallyJosn.getString("recordId");
                                HyLog.i("nickName:" + actuallyJosn.getString("nickname"));
                                // The one-argument decode uses the platform default charset.
                                et_comment.setHint("回复:" + URLDecoder.decode(actuallyJosn.getString("nickname")));
                                showInput(et_comment);
                            }
                            else if (JsonUtil.isKeyExist(actuallyJosn, "recordId") && !JsonUtil.isKeyExist(actuallyJosn, "toUserid"))
                            {
                                //回复提醒列表中的人写的文章
                                //{"messageId":"100101939","recordId":"1002001","nickname":"TestNickname"}
                                recordID = actuallyJosn.getString("recordId");
                                toUserID = null;
                                HyLog.i("nickName:" + actuallyJosn.getString("nickname"));
                                et_comment.setHint("回复:" + URLDecoder.decode(actuallyJosn.getString("nickname")));
                                showInput(et_comment);
                            }
                            else
                            {
                                //在主题里面评论(回复)
                                topicID = actuallyJosn.getString("topicId");
                                isPraise = actuallyJosn.getBoolean("isPraise");
                                // Qualified with the activity name because the parameter
                                // commentData hides the field.
                                H5CommentNoPraiseActivity.this.commentData = actuallyJosn.toString();
                            }
                        }
                        break;

                        case 1:
                        {
                            try {
                                // Parses the same string again; the result matches allJson above.
                                allJson = new JSONObject(commentData);
                                //{"type":"1001","data":{"title":"...","resume":"...","image":"http://img.example/share/share-1563687604265.png"}}
                                if (JsonUtil.isKeyExist(allJson, "data")) {
                                    JSONObject shareJson = allJson.getJSONObject("data");

                                    if (JsonUtil.isKeyExist(shareJson, "title")
                                            && JsonUtil.isKeyExist(shareJson, "resume")
                                            && JsonUtil.isKeyExist(shareJson, "image")) {

                                        shareTitle = shareJson.getString("title");
                                        shareContent = shareJson.getString("resume");
                                        shareImageUrl = shareJson.getString("image");
                                        // The link is the URL from the intent, not the page now
                                        // shown.
                                        shareLink = currentURL;
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        break;

                        default:
                        break;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs on the thread pool. With topic data present, it builds
     * {"recordId":topicId,"commentText":content} and replaces recordId with recordID and adds
     * toUserid when those are set. Without topic data, it builds the same keys from recordID and
     * toUserID only.
     */
    private void sendComment(final String content)
    {
        HyLog.i("sendComment");
        ThreadPool.executeThread(new ThreadPool.ThreadHandler() {
            @Override
            public void handle() {
                if (commentData != null)
                {
                    HyLog.i("commentData:"+commentData);
                    /*
                    * {
                    *      "recordId":"0002001"
                    *      "commentText":"..."
                    *       //当回复点赞列表中哪个人时，提交下列两个
                    *      "recordId":"0002001"
                    *      "toUserid":"001011020" //被回复的人的ID
                    * }
                    * */
                    try {
                        JSONObject jsonObject = new JSONObject(commentData);
                        JSONObject sendJson = new JSONObject();
                        String topicID = jsonObject.getString("topicId");
                        HyLog.i("toUserID sdkfasdf:" + toUserID);
                        // put replaces an earlier value under the same key. Example: topicId "t1"
                        // with recordID "1002001" ends as "recordId":"1002001".
                        sendJson.put("recordId", topicID);
                        sendJson.put("commentText", content);
                        if (recordID != null) //需要回复某人
                        {
                            HyLog.i("发送一级评论...");
                            sendJson.put("recordId", recordID);//recordID是需要回复人的ID
                        }

                        if (toUserID != null)//需要回复某人
                        {
                            HyLog.i("发送二级评论...");
                            sendJson.put("toUserid", toUserID);
                            HyLog.i("toUserID:" + toUserID);
                        }

                        HyLog.i("发送的json:" + sendJson.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                else
                {
                    //sendComment是表示要评论某人文章
                    JSONObject json = new JSONObject();
                    try {
                        JSONObject jsonObject = new JSONObject();
                        if (recordID != null) //需要回复某人
                        {
                            HyLog.i("发送一级评论...");
                            jsonObject.put("recordId", recordID);//recordID是需要回复人的ID
                        }

                        if (toUserID != null)//需要回复某人
                        {
                            HyLog.i("发送二级评论...");
                            jsonObject.put("toUserid", toUserID);
                            HyLog.i("toUserID:" + toUserID);
                        }

                        // Logged before commentText is added, so the log shows only the reply
                        // target keys.
                        HyLog.i("发送的json:" + jsonObject.toString());
                        jsonObject.put("commentText", content);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Runs on the thread pool. It builds {"recordId":recordID} from the parameter, which hides the
     * field, and sets currentRequestType so the next server reply goes to processPraise with the
     * matching flag.
     */
    private void sendPraise(String recordID, boolean praise)
    {
        ThreadPool.executeThread(new ThreadPool.ThreadHandler() {
            @Override
            public void handle() {
                JSONObject recordIDJson = null;
                try {
                    recordIDJson = new JSONObject();
                    recordIDJson.put("recordId", recordID);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                currentRequestType = REQUEST_PRAISE;
                if (!praise) {
                    currentRequestType = REQUEST_PRAISE_CANCEL;
                }

                HyLog.i("发送点赞数据:" + recordIDJson);
            }
        });
    }

    /**
     * The first showInput call only clears this flag. The first reply request from the page
     * therefore sets the hint without focusing the box or raising the keyboard.
     */
    private boolean firstTime = true;
    public void showInput(final EditText et) {
        if (firstTime)
        {
            firstTime = false;
            return;
        }
        et.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT asks for the keyboard only as an implicit request, which the input method
        // may decline.
        imm.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Must run after initView, since it uses the button and layout fields.
     */
    private void setListener()
    {
        findViewById(R.id.social_detail_back).setOnClickListener(this);
        btn_send_comment.setOnClickListener(this);
        ll_praise.setOnClickListener(this);
        ll_topic_share.setOnClickListener(this);

        onResultListener = new DesayNetWork.OnResultListener() {
            @Override
            public void onResult(String result)
            {
                // Chooses the parser by the last request type set, so replies that arrive out of
                // order are read with the wrong parser.
                switch (currentRequestType)
                {
                    case REQUEST_SEND_COMMENT:
                    {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (JsonUtil.isKeyExist(jsonObject, "data")) {
                                JSONObject dataJson = jsonObject.getJSONObject("data");

                                //{"data":{"message":"内容包含敏感词!"},"code":1000,"msg":"请求失败"}
                                //{"data":{"commentTime":1563603302},"code":1000,"msg":"请求成功"}
                                if (JsonUtil.isKeyExist(dataJson, "commentTime")
                                        && JsonUtil.isKeyExist(dataJson, "commentId")) {
                                    HyLog.i("服务器返回数据，刷新评论...");
                                    //在评论成功后，在后台调用本地H5的刷新评论方法
                                    dataJson.put("type","10000");

                                    HyLog.i("refreshCommentJson:" + dataJson.toString());
                                    String refreshCommentString = "javascript:window.Hybrid.getDataFromAPP(\"" + getH5SendJson(dataJson) + "\")";

                                    invokeWebViewMethod(refreshCommentString);
                                    // Clearing these makes the next comment a topic comment unless
                                    // the page sends a new reply target.
                                    recordID = null;
                                    topicID = null;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                    case REQUEST_PRAISE:
                        //点赞成功了!
                        //{"data":{"praiseTime":1561944433,"id":1002001,"time":1561972733},"code":1000,"msg":"请求成功"}
                        processPraise(result, true);
                    break;
                    case REQUEST_PRAISE_CANCEL:
                    {
                        //去除点赞成功了!
                        //{"data":{"id":1002001},"code":1000,"msg":"请求成功"}
                        processPraise(result, false);
                    }
                    break;

                        default:
                        break;
                }
            }
        };
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.social_detail_back:
                HyLog.e("social_detail_back ");
                // Steps back through WebView history before it closes the activity. The title is
                // looked up by the WebView's original URL, and a URL not in the map shows an empty
                // title.
                if (main_social_web.canGoBack())
                {
                    main_social_web.goBack();
                    setTextViewText(tv_title, WebViewManager.urlTitles.get(main_social_web.getOriginalUrl()));
                }
                else
                {
                    finish();
                }
                break;
            case R.id.btn_send_comment:
                //检查一下评论内容是否真的有问题
                if (et_comment.getText().toString().length() > 500 || et_comment.getText().toString().length() <= 0) {
                    return;
                }
                // This task only logs.
                ThreadPool.executeThread(new ThreadPool.ThreadHandler() {
                    @Override
                    public void handle() {

                        HyLog.i("ThreadPool.executeThread");

                    }
                });
                sendComment(et_comment.getText().toString().trim());
                et_comment.setText(""); //清空输入框
                break;
        }
    }

    /**
     * Order matters: domain and the upload URLs first, then the layout, views and listeners, then
     * the page load, which needs the views. The intent URL and title are stored in urlTitles so
     * going back to the first page can restore its title. The edit watcher is set up last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // True only when HY_HEALTHY_VISION is 0.
        debug = MyApplication.HY_HEALTHY_VISION == 0 ? true : false;

        domain = DesayNetWork.getServerChannel();

        initURL();
        setContentView(R.layout.activity_h5_comment_no_praise);

        initView();
        setListener();

        currentURL = getIntent().getStringExtra(KEY_URL);
        HyLog.i("getIntent().getStringExtra(\"url\"):"+ getIntent().getStringExtra(KEY_URL) + "  title:"+ getIntent().getStringExtra(KEY_TITLE));
        initData(getIntent().getStringExtra(KEY_URL), getIntent().getStringExtra(KEY_TITLE));
        WebViewManager.urlTitles.put(getIntent().getStringExtra(KEY_URL), getIntent().getStringExtra(KEY_TITLE));

        StatusBarUtil.setStatusBarColor(Color.parseColor("#f8f8f8"), H5CommentNoPraiseActivity.this);
        initEditView();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Routes the title change through handler so WebViewClient callbacks and any thread can call
     * it.
     */
    private void setTextViewText(TextView textView, String text)
    {
        Message message = Message.obtain();
        message.what = UPDATE_WEB_VIEW_TITLE;
        message.obj = textView;
        Bundle data = new Bundle();
        data.putString("text", text);
        message.setData(data);
        handler.sendMessage(message);
    }

    /**
     * Puts the drawable id in arg1 and the target view in obj, the two parts the SET_VIEW_BG
     * message carries.
     */
    private void setViewBg(View view, int bgId)
    {
        Message message = Message.obtain();
        message.obj = view;
        message.arg1 = bgId;
        message.what = SET_VIEW_BG;
        handler.sendMessage(message);
    }

    /**
     * Downloads the share image on the calling thread. A failed download gives a null stream,
     * which decodeStream turns into a null bitmap and an early return.
     */
    private void shareContent(int shareType)
    {
        HyLog.i("shareTitle:" + shareTitle + "  shareContent:" + shareContent + "  shareImageUrl:" + shareImageUrl + "  currentURL:" + currentURL);
        Bitmap bitmap = BitmapFactory.decodeStream(getInputStreamByUrl(shareImageUrl));
        if (bitmap == null)
        {
            return;
        }
    }

    /**
     * Keeps its own reference to the bridge view so onPageFinished can register handlers on it
     * again.
     */
    private class MyWebViewClient extends BridgeWebViewClient
    {
        private  final BridgeWebView myWebView;

        public MyWebViewClient(BridgeWebView webView) {

            super(webView);
            this.myWebView = webView;
        }

        @Override
        public void onLoadResource(WebView webView, String url)
        {
            HyLog.i("onLoadResource:"+url);
            super.onLoadResource(webView, url);
        }

        @Override
        public void onPageFinished(WebView webView, String url)
        {
            HyLog.i("onPageFinished:"+url);
            // getUrlTitle gives "" for a URL with a query but no title pair, such as
            // "x.html?topicId=5", which stores and shows an empty title.
            if (getUrlTitle(url) != null)
            {
                WebViewManager.urlTitles.put(url, getUrlTitle(url));
                setTextViewText(tv_title, getUrlTitle(url));
            }

            // Handlers are registered before super.onPageFinished on every finished load.
            registerHandler(myWebView);
            super.onPageFinished(webView, url);
        }

        @Override
        public void onPageStarted(WebView webView, String s, Bitmap bitmap)
        {
            HyLog.i("onPageStarted:"+s);
            super.onPageStarted(webView, s, bitmap);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // request.getUrl needs API 21, hence the version check around the log.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                HyLog.i("shouldOverrideUrlLoading:"+ request.getUrl());
            }
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            HyLog.i("shouldOverrideUrlLoading2222:"+ url);
            // Records the title when navigation starts, so the map has an entry before the page
            // finishes; the title bar is not changed here.
            if (getUrlTitle(url) != null)
            {
                WebViewManager.urlTitles.put(url, getUrlTitle(url));
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

    }

}
