/*
 * Shows a web page whose address comes from DesayNetWork.serverAddress plus "/th", in a
 * BridgeWebView with no bridge handlers. The layout is inflated once in onCreate. Each
 * onCreateView detaches the cached view from any old parent, applies the WebView settings and then
 * loads the page. A progress bar follows the load and is hidden at 100.
 */
package com.oblator.smartTws.ui.social;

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
import androidx.core.content.ContextCompat;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.oblator.smartTws.R;
import com.oblator.smartTws.net.WebViewManager;
import com.oblator.smartTws.network.DesayNetWork;

public class FragmentWeb extends HyTrainingBaseFragment implements View.OnClickListener {
    private final static String APP_CACAHE_DIRNAME = "webCache"; // WebView缓存文件
    private View view = null;
    private BridgeWebView wb;
    private ProgressBar pb_web;
    /**
     * Worked out once, when the fragment is constructed.
     */
    private String url = DesayNetWork.serverAddress("https://www.shop.example") + "/th";
    public FragmentWeb() {
    }

    /**
     * Called after initWebView, so every setting is in place before the page starts loading.
     */
    private void initData(){
        wb.loadUrl(url);
    }

    private void initWebView() {

        WebSettings settings = wb.getSettings();//web 基本配置

        settings.setCacheMode(WebSettings.LOAD_NO_CACHE); //关闭缓存
        if(!WebViewManager.H5Update){
            wb.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);//开启缓存
        }
        settings.setJavaScriptEnabled(true); // 设置WebView是否要处理Javascript
        // Together with overview mode, the page is laid out at its own viewport width and then
        // zoomed out to fit the screen.
        settings.setUseWideViewPort(true); // 这个设置是让webview的内容充满整个屏幕
        settings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小

        // Pinch zoom works, but the on-screen zoom buttons stay hidden.
        settings.setSupportZoom(true); //支持缩放
        settings.setBuiltInZoomControls(true); //显示内置缩放工具
        settings.setDisplayZoomControls(false); //隐藏缩放工具
        // Comes after the H5Update check, so the final cache mode here is always LOAD_DEFAULT.
        settings.setCacheMode(WebSettings.LOAD_DEFAULT); //保留缓存
        settings.setAllowFileAccess(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadsImagesAutomatically(true); //支持自动加载图片

        settings.setDefaultTextEncodingName("utf-8");//转换字符格式为utf-8

        settings.setDomStorageEnabled(true); //开启设备缓存

        settings.setDatabaseEnabled(true);//开启数据储存

        String extsdcard = getActivity().getFilesDir().getAbsolutePath();
        String cacheDir = extsdcard + APP_CACAHE_DIRNAME;

        // The background resource set on the next line replaces this color.
        wb.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));  // 设置背景色
        wb.setBackgroundResource(R.color.white);//设置背景
        wb.setWebChromeClient(new WebChromeClient() {//页面的状态监听
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                pb_web.setProgress(newProgress);
                if (newProgress == 100){
                    pb_web.setVisibility(View.GONE);
                }

            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view is inflated once and kept, so the WebView instance outlives any single
        // onCreateView.
        if(view ==null){
            view = getActivity().getLayoutInflater().inflate(R.layout.fragment_ly_web,null,false);

            wb=(BridgeWebView) view.findViewById(R.id.wb);
            pb_web = (ProgressBar)view.findViewById(R.id.pb_blogger_web);
        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup unique_view = (ViewGroup)view.getParent();
        if(unique_view != null){
            unique_view.removeAllViewsInLayout();
        }
        // Each new view creation applies the settings again and reloads the page.
        initWebView();
        initData();
        return view;
    }


    @Override
    public void onClick(View v) {

    }
}
