package com.oblator.smartTws.H5;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.oblator.smartTws.BaseActivity;
import com.oblator.smartTws.R;
import com.oblator.smartTws.network.DesayNetWork;

/**
 * The user's messages, opened from the message icon of the web profile: the server's message page
 * under a title bar whose back arrow closes the screen.
 */
public class H5UserMessageActivity extends BaseActivity {
    /**
     * The part after '#' is the page's client-side route. It is appended to the server channel
     * with no separator added.
     */
    private final static String PAGER_ADDRESS = "/umidigi-life/#/message";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social_detail);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.messages);
        findViewById(R.id.social_detail_back).setOnClickListener(v -> finish());
        // The progress bar is hidden from the start, and this screen never shows it.
        findViewById(R.id.pb_web).setVisibility(View.GONE);
        BridgeWebView webView = findViewById(R.id.main_social_web);
        // JavaScript is turned on before the bridge client is set and the page is loaded.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new BridgeWebViewClient(webView));
        webView.loadUrl(DesayNetWork.getServerChannel() + PAGER_ADDRESS);
    }
}
