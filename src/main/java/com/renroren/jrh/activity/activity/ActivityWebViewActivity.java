/*
 * Shows the page named by the "activityurl" intent extra in a WebView with JavaScript enabled. The
 * back area closes the screen with a left-to-right slide.
 */
package com.renroren.jrh.activity.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renroren.jrh.R;

/**
 * 活动页面：带标题栏和返回的 WebView
 */
public class ActivityWebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        findViewById(R.id.backLayout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // This runs right after finish() so that the closing screen slides out to the
                // right instead of using the default transition.
                overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
            }
        });

        WebView webView = (WebView) findViewById(R.id.activityWebview);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("activityurl"));
    }
}
