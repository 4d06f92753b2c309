/*
 * Sets the fragment's layoutAds from source and nulls it on unbind. No click handling is set up.
 */
package com.fennotia.wifispeed.app.network.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fennotia.wifispeed.R;

/**
 * Binds the container the news rows are added to.
 */
public class NetworkNewsFragment_ViewBinding<T extends NetworkNewsFragment> implements Unbinder {
  protected T target;

  @UiThread
  public NetworkNewsFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Throws if the layout has no such view or if the view is not a LinearLayout.
    target.layoutAds = Utils.findRequiredViewAsType(source, R.id.layout_network_ads, "field 'layoutAds'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Unbinding twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.layoutAds = null;

    this.target = null;
  }
}
