/*
 * Fills the fragment's indicator and web view fields from source and nulls them on unbind. Unlike
 * the other bindings here, no click listeners are set.
 */
package com.fennotia.wifispeed.app.network.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fennotia.wifispeed.R;
import com.tencent.smtt.sdk.WebView;
import com.wang.avi.AVLoadingIndicatorView;

/**
 * Binds the web page's loading indicator and its web view.
 */
public class NetworkWebFragment_ViewBinding<T extends NetworkWebFragment> implements Unbinder {
  protected T target;

  @UiThread
  public NetworkWebFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws if the view is missing or of another class, so the layout must contain
    // both ids.
    target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.loading, "field 'mLoadingView'", AVLoadingIndicatorView.class);
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'mWebView'", WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Cleared only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mLoadingView = null;
    target.mWebView = null;

    this.target = null;
  }
}
