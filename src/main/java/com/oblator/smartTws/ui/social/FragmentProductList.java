/*
 * Shows the product list web page in a BridgeWebView and opens a native detail screen when the
 * page asks for one. The layout is inflated once in onCreate, and each onCreateView detaches it
 * from any old parent, configures the WebView and reloads the page. The "openAppPage" handler
 * reads a JSON object with url and title. It joins url to the server channel, URL-decodes the
 * result and starts SocialDetailActivity with both values. Two JavaScript interfaces are added,
 * "Android" and "androidInterface", before the page loads.
 */
package com.oblator.smartTws.ui.social;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.oblator.smartTws.H5.AndroidtoJs;
import com.oblator.smartTws.HyLog;
import com.oblator.smartTws.MyApplication;
import com.oblator.smartTws.R;
import com.oblator.smartTws.net.JSCallback;
import com.oblator.smartTws.net.WebViewManager;
import com.oblator.smartTws.network.DesayNetWork;
import com.oblator.smartTws.utils.LogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentProductList extends HyTrainingBaseFragment implements View.OnClickListener{

    private View view=null;
    private BridgeWebView mWebView;
    private ProgressBar pb_web;
    /**
     * Starts from WebViewManager.debug, but onCreate replaces it with a value taken from
     * MyApplication.HY_HEALTHY_VISION.
     */
    private boolean debug = WebViewManager.debug;
    private String domain = DesayNetWork.getServerChannel();
    private final static String PAGER_ADDRESS = "/umidigi-life/#/discovery/productList";

    public FragmentProductList() {
    }

    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    private void initWebView(){

        // No cache when WebViewManager.H5Update is set, otherwise the default cache mode.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); //关闭缓存
        if (!WebViewManager.H5Update){
            //开启默认缓存模式
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        }
        // The mixed content setting exists only from API 21 onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Used only for the log; loadUrl at the end builds the same string again.
        String url = domain + PAGER_ADDRESS;
        HyLog.e("FragmentSocial","url = "+url);

        // 设置WebView是否要处理Javascript
        mWebView.addJavascriptInterface(new JSCallback(mWebView), "Android");
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebChromeClient(new WebChromeClient(){
            @SuppressLint("NewApi")
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                pb_web.setProgress(newProgress);
                if (newProgress == 100){
                    pb_web.setVisibility(View.GONE);
                }
            }
        });

        mWebView.registerHandler("openAppPage", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // If data is not a JSON object with both keys, getString throws and the exception
                // is only printed. url stays null when it is missing, so target becomes the domain
                // followed by the text "null". Only title stays null when url is present and title
                // is missing.
                String url=null;
                String title=null;
                try {
                    JSONObject json=new JSONObject(data);
                    LogUtil.LOGI("H5 json:"+json);
                    url = json.getString("url");
                    title = json.getString("title");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String   target   =   domain +url;
                HyLog.e("测试跳转的地址 = "+target);
                Intent intent = new Intent(getActivity(), SocialDetailActivity.class);
                try {
                    // The whole joined address is decoded, domain included; for example "%2F" in
                    // the page's url becomes "/". If decoding throws, no "url" extra is set.
                    intent.putExtra("url", URLDecoder.decode(target, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // May be null when parsing failed.
                intent.putExtra("title",title);
                getActivity().startActivity(intent);

            }
        });


        // A second interface besides "Android"; the page can reach both, along with the bridge
        // handler.
        mWebView.addJavascriptInterface(new AndroidtoJs(),"androidInterface");//二则交互
        // Loaded last, so the first page has both interfaces and the handler.
        mWebView.loadUrl(domain + PAGER_ADDRESS);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        debug = MyApplication.HY_HEALTHY_VISION == 0 ? true : false;
        domain = DesayNetWork.getServerChannel();
        if(view ==null){
            // The activity's main_social_viewpager is passed as root without attaching, so it only
            // supplies layout parameters for the inflated layout.
            view = getActivity().getLayoutInflater().inflate(R.layout.fragment_ly_social_product,(ViewGroup) getActivity().findViewById(R.id.main_social_viewpager),false);
            mWebView=(BridgeWebView) view.findViewById(R.id.main_social_product_web);
            pb_web = (ProgressBar)view.findViewById(R.id.pb_product_web);
        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The cached view may still be in an old parent and must be removed before it is returned
        // again.
        ViewGroup unique_view = (ViewGroup)view.getParent();
        if(unique_view != null){
            unique_view.removeAllViewsInLayout();
        }
        initWebView();
        return view;
    }


    @Override
    public void onClick(View v) {

    }

    /**
     * Does nothing beyond the empty base hook.
     */
    public void update(){
        super.update();
    }

}
