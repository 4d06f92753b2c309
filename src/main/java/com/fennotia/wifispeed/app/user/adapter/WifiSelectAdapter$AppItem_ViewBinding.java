/*
 * Binds the four views of one Wi-Fi list row into the fields of a WifiSelectAdapter.AppItem
 * holder, and clears those fields again on unbind. The constructor does every lookup at once, and
 * unbind may run only once for each binding.
 */
package com.fennotia.wifispeed.app.user.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fennotia.wifispeed.R;

public class WifiSelectAdapter$AppItem_ViewBinding<T extends WifiSelectAdapter.AppItem> implements Unbinder {
  protected T target;

  @UiThread
  public WifiSelectAdapter$AppItem_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws if source lacks the id or the view has another type, so a row layout
    // missing any of these four ids fails here at bind time rather than on first use.
    target.imgSingle = Utils.findRequiredViewAsType(source, R.id.img_item_key_wifi_icon, "field 'imgSingle'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_item_key_wifi_name, "field 'tvName'", TextView.class);
    target.imgKey = Utils.findRequiredViewAsType(source, R.id.img_item_key, "field 'imgKey'", ImageView.class);
    target.imgLock = Utils.findRequiredViewAsType(source, R.id.img_item_lock, "field 'imgLock'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.imgSingle = null;
    target.tvName = null;
    target.imgKey = null;
    target.imgLock = null;

    this.target = null;
  }
}
