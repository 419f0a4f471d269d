/*
 * Shows the discovery web page in a BridgeWebView and lets that page open native screens. The page
 * address is the server channel from DesayNetWork followed by a fixed path. onCreate inflates the
 * layout once and keeps it in a field. Every onCreateView detaches that cached view from any
 * previous parent, configures the WebView and loads the page again. Two bridge handlers let the
 * page open a detail activity or pass a request on to WebViewManager. Loading progress fills a
 * progress bar, which is hidden once the load reaches 100.
 */
package com.oblator.smartTws.ui.social;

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
import com.oblator.smartTws.HyLog;
import com.oblator.smartTws.MyApplication;
import com.oblator.smartTws.R;
import com.oblator.smartTws.net.JSCallback;
import com.oblator.smartTws.net.WebViewManager;
import com.oblator.smartTws.network.DesayNetWork;
import com.oblator.smartTws.utils.LogUtil;
import com.oblator.smartTws.view.ScrollDisableViewPager;

public class FragmentDiscovery extends HyTrainingBaseFragment implements View.OnClickListener {
    private View view = null;
    public BridgeWebView mWebView;
    private ProgressBar pb_web;
    /**
     * Replaced in onCreate: true only when MyApplication.HY_HEALTHY_VISION is 0.
     */
    private boolean debug = true;
    /**
     * Read again in onCreate, so the page URL and the handler targets use the channel current at
     * that time.
     */
    private String domain = DesayNetWork.getServerChannel();
    private final static String PAGER_ADDRESS = "/umidigi-life/#/discovery";
    private ScrollDisableViewPager main_social_viewpager;

    public FragmentDiscovery() {
    }

    /**
     * Runs on every onCreateView, so settings, interfaces and handlers are applied again to the
     * same cached WebView before each load.
     */
    private void initWebView(){

        // Caching starts off and is switched to the default mode only when H5Update is false, so
        // with H5Update set the page is always fetched fresh.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);//关闭缓存
        if(!WebViewManager.H5Update){
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);//开启默认缓存模式
        }
        mWebView.getSettings().setAllowFileAccess(true); // 允许访问文件
        // setMixedContentMode exists only from API 21, and the compatibility mode lets a secure
        // page load some insecure content.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // The path is appended as is, with no separator added between domain and path.
        String url = domain + PAGER_ADDRESS;
        HyLog.e("FragmentSocial","url = "+url);

        // The page is loaded at the end, once the "Android" interface and the handlers are in
        // place, so the first page has them too.
        mWebView.addJavascriptInterface(new JSCallback(mWebView), "Android");
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Once hidden at 100, nothing here shows the bar again, so later loads in the same
                // view run without it.
                pb_web.setProgress(newProgress);
                if (newProgress == 100){
                    pb_web.setVisibility(View.GONE);
                }
            }
        });

        // Replies to the page at once, then treats data as a path under domain and opens
        // SocialDetailActivity with the joined address as the "url" extra.
        mWebView.registerHandler("openProductDetailPage", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                function.onCallBack("测试blog");
                String   target   =   domain +data;
                HyLog.e("测试跳转的地址 = "+target);
                Intent intent = new Intent(getActivity(), SocialDetailActivity.class);
                intent.putExtra("url", target);
                getActivity().startActivity(intent);

            }
        });
        // Passes the domain and the raw data to WebViewManager and sends no reply back to the
        // page.
        mWebView.registerHandler("openAppPage", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                LogUtil.LOGI("openAppPage data:"+data);
                WebViewManager.getInstance().openNewH5Activity(getActivity(),domain,data);
            }
        });
        mWebView.loadUrl(url);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HyLog.e("FragmentDiscovery onCreate");
        debug = MyApplication.HY_HEALTHY_VISION == 0 ? true : false;
        domain = DesayNetWork.getServerChannel();
        // Inflated only once per fragment instance, so the WebView and its loaded page survive
        // when the fragment's view is destroyed and created again.
        if(view ==null){
            view = getActivity().getLayoutInflater().inflate(R.layout.fragment_ly_social_discover,null,false);
            mWebView=(BridgeWebView) view.findViewById(R.id.main_social_discover_web);
            pb_web = (ProgressBar)view.findViewById(R.id.pb_discover_web);
        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A view can have only one parent, so the cached view is detached first;
        // removeAllViewsInLayout clears every child of that old parent, not only this view.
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
     * Called by FragmentSocial's adapter through updateData; the base implementation does nothing.
     */
    public void update(){
        super.update();
    }

}
