/*
 * initView builds the screen from the intent: the title text, a back button that finishes the
 * activity, and a JavaScript-enabled WebView that loads the URL. The back key steps through the
 * page history first.
 */
package com.fennotia.wifispeed;

import android.view.View;
import android.widget.TextView;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * In-app web page: shows extra "url" under the title bar's extra "title".
 */
public class WebActivity extends BaseActivity {

    private WebView mWebView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web;
    }

    @Override
    protected void initPresenter() {

    }

    @Override
    protected void initView() {
        // A missing extra reads as 0, so only callers that pass type 1 set the flag.
        if (getIntent().getIntExtra("type", 0) == 1) {
            // An ad's landing page: the splash leads on when it comes back to the front.
            LaunchActivity.mAdClick = true;
        }
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("title"));
        findViewById(R.id.layout_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Kept in a field because onBackPressed needs it.
        mWebView = (WebView) findViewById(R.id.web_view);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Links open in this page rather than in another browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onBackPressed() {
        // Back steps through the pages visited inside the view before it closes the activity.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
