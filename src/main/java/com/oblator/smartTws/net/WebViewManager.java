/*
 * A singleton for app-side web pages. initialize installs a login cookie for the server host, then
 * returns early while topicOnline is false. openNewH5Activity parses a JSON payload from a page
 * and records the url-to-title pair in the shared urlTitles map. It then starts an activity chosen
 * by the OpenAppPage type code. The static flags and H5VersionLock are state shared with other
 * code.
 */
package com.oblator.smartTws.net;

import android.content.Context;
import android.content.Intent;

import com.oblator.smartTws.H5.H5CommentNoPraiseActivity;
import com.oblator.smartTws.H5.H5CommentSocialDetailActivity;
import com.oblator.smartTws.H5.H5ProfileSocialDetailActivity;
import com.oblator.smartTws.HyLog;
import com.oblator.smartTws.MyApplication;
import com.oblator.smartTws.network.DesayNetWork;
import com.oblator.smartTws.ui.social.SocialDetailActivity;
import com.oblator.smartTws.utils.HyUserUtil;
import com.oblator.smartTws.utils.JsonUtil;

import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewManager {
    private static WebViewManager webViewConstants;
    public static boolean H5Update = true;

    private Context context;

    /**
     * Maps a page's relative url, not the prefixed one, to its title; a plain HashMap with no
     * synchronization of its own.
     */
    public static Map<String, String> urlTitles = new HashMap<>();
    public static int currentMessageCount = 0;


    public static boolean debug = false;
    public static boolean syncVersion = false;

    private boolean topicOnline = false;

    public static WebViewManager getInstance() {
        if (webViewConstants == null) {
            webViewConstants = new WebViewManager();
        }
        return webViewConstants;
    }


    public void initialize(Context context) {
        // The cookie is set on every call; the context is stored only when topicOnline is true.
        setH5Cookie();

        if(!topicOnline)
            return;

        this.context = context;

        startGetMessageThread(context);
    }

    public void openNewH5Activity(Context context, String commentUrlPre, String commentData) {
        HyLog.i("openAppPage commentData:" + commentData);
        // A null payload opens nothing.
        if (commentData == null)
            return;

        String url = null, title = null, type = null, userId = null;
        try {
            JSONObject jsonObject = new JSONObject(commentData);
            // getString throws when a key is missing, so url and title are required, while type
            // and userid are read only when JsonUtil reports the key present.
            url = jsonObject.getString("url");
            title = jsonObject.getString("title");
            if (JsonUtil.isKeyExist(jsonObject, "type")) {
                type = jsonObject.getString("type");
            }
            if (JsonUtil.isKeyExist(jsonObject, "userid")) {
                userId = jsonObject.getString("userid");
            }
        } catch (JSONException e) {
            // The JSONException is printed and not rethrown, so the method goes on with the fields
            // read before the failure and null for the rest.
            e.printStackTrace();
        }

        /**
         * 打开网页的类型
         */
        HyLog.i("打开网页的类型:" + type);


        WebViewManager.urlTitles.put(url, title);

        Intent intent;
        // Example: type "102" with userid "7" opens the profile activity with user_id "7"; type
        // "102" without userid, an unknown type or no type falls through to SocialDetailActivity.
        if (type != null && type.equalsIgnoreCase(H5MessageType.OpenAppPage.openAppCommentPage)) {
            intent  = new Intent(context, H5CommentSocialDetailActivity.class);
        } else if (type != null && type.equalsIgnoreCase(H5MessageType.OpenAppPage.openAppCommentPageNoPraise)) {
            intent  = new Intent(context, H5CommentNoPraiseActivity.class);
        } else if (type != null && userId != null && type.equalsIgnoreCase(H5MessageType.OpenAppPage.openAppProfilePage)) {
            intent  = new Intent(context, H5ProfileSocialDetailActivity.class);
            intent.putExtra("user_id", userId);

        } else {
           intent  = new Intent(context, SocialDetailActivity.class);
        }

        // The url extra is the prefix joined to the relative url, so "pre" and "/t/5" give
        // "pre/t/5".
        intent.putExtra("url", commentUrlPre + url);
        intent.putExtra("title", title);
        // No FLAG_ACTIVITY_NEW_TASK is added, so context should be an Activity.
        context.startActivity(intent);
    }


    private void startGetMessageThread(Context context) {
    }

    /**
     * With no logged-in user no cookie is set; any exception is printed and not rethrown.
     */
    private void setH5Cookie() {
        try {
            List<HttpCookie> cookies = new ArrayList<>();

            if(HyUserUtil.loginUser == null)
                return;


            HyLog.i("hengYunUIfoUid:" + HyUserUtil.loginUser.getUserAccount());
            cookies.add(new HttpCookie("hengYunUIfoUid ", "user@mail.example"));

            if (MyApplication.HY_HEALTHY_VISION == 0) {
            }

            // Goes through getServerChannel, so the smartTws.server system property override also
            // decides which host gets the cookie.
            String host = DesayNetWork.getServerChannel();
            HYCookieManager.getInstance().setCookie(host, cookies);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sends an implicit broadcast carrying the given action and a fixed "msg" extra.
     */
    private void sendBroadcast(Context context, String action){
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra("msg", "接收静态注册广播成功！");
        context.sendBroadcast(intent);
    }

    public Object H5VersionLock = new Object();


}
