/*
 * Shows one web page inside a tab. initView loads the URL passed in the arguments under "url", and
 * a loading spinner stays visible until a page finishes. Once the first page has finished,
 * mUrlInit is set, and later link navigations open the web screen instead of replacing this page.
 * The flag is cleared whenever the view is created or destroyed, so a recreated view treats its
 * first load the same way.
 */
package com.fennotia.wifispeed.app.network.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.fennotia.wifispeed.BaseFragment;
import com.fennotia.wifispeed.R;
import com.fennotia.wifispeed.WebActivity;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.wang.avi.AVLoadingIndicatorView;

public class NetworkWebFragment extends BaseFragment {

    @BindView(R.id.loading)
    AVLoadingIndicatorView mLoadingView;
    @BindView(R.id.webview)
    WebView mWebView;

    // 初始URL是否已加载完成
    boolean mUrlInit = false;
    String mLoadUrl;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mUrlInit = false;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mUrlInit = false;
    }

    @Override
    public int getContentViewID() {
        return R.layout.fragment_network_web;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    public void initView() {
        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        Bundle bundle = getArguments();
        // Without a "url" argument nothing is loaded, and this method shows no spinner.
        if (bundle.containsKey("url")) {
            mLoadUrl = bundle.getString("url");
            mLoadingView.smoothToShow();
            mWebView.loadUrl(mLoadUrl);
        }
    }

    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            boolean result = false;
            if (mUrlInit) {
                Intent intent = new Intent(mContext, WebActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("title", "详情");
                startActivity(intent);
                result = true;
            } else {
                // Before the first page finishes, redirects and links load in this WebView as the
                // base client decides.
                result = super.shouldOverrideUrlLoading(webView, url);
            }
            return result;

        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            if (!mUrlInit) {
                mUrlInit = true;
            }
            // Hides the spinner after every finished page, not only the first one.
            mLoadingView.smoothToHide();
        }
    }

}
