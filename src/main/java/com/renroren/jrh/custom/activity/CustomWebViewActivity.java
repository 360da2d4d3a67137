/*
 * Shows a title sent by H5, plus either inline HTML or a URL, in a WebView. On leaving, it reports
 * success once to the caller held in MobileLogin.currentCallbackContext. The back area and the
 * system back key both go through close(), so the pending callback is answered and cleared before
 * the screen finishes.
 */
package com.renroren.jrh.custom.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.calbetor.mobilelogin.MobileLogin;
import com.renroren.jrh.R;

/**
 * 自定义 H5 页面：显示 H5 传来的标题和 HTML（或 URL），关闭时回调 H5
 */
public class CustomWebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_webview);

        String url = getIntent().getStringExtra("activityurl");
        String htmlData = getIntent().getStringExtra("htmldata");

        TextView titleBarView = (TextView) findViewById(R.id.titlebarId);
        titleBarView.setText(getIntent().getStringExtra("title"));

        findViewById(R.id.backLayout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        WebView webView = (WebView) findViewById(R.id.activityWebview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        // Non-empty htmldata wins, and the URL then serves only as its base for relative
        // references. A null or empty htmldata loads the URL itself.
        if (htmlData != null && !htmlData.isEmpty()) {
            webView.loadDataWithBaseURL(url, htmlData, "text/html", "utf-8", null);
        } else {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        close();
    }

    /**
     * The shared callback is set to null after success() so that a second close finds nothing to
     * answer.
     */
    private void close() {
        if (MobileLogin.currentCallbackContext != null) {
            MobileLogin.currentCallbackContext.success();
            MobileLogin.currentCallbackContext = null;
        }
        finish();
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }
}
