/*
 * Fills the four views of a KeyWifiAdapter.AppItem row holder from an inflated row and nulls them
 * on unbind. No listeners are set, so unbind only clears fields. Each lookup throws if the row
 * layout lacks the id or the view has another type.
 */
package com.fennotia.wifispeed.app.key.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fennotia.wifispeed.R;

public class KeyWifiAdapter$AppItem_ViewBinding<T extends KeyWifiAdapter.AppItem> implements Unbinder {
  protected T target;

  /**
   * Reached once per newly inflated row through ButterKnife.bind in the adapter's getView.
   * Recycled rows reuse the already bound holder.
   */
  @UiThread
  public KeyWifiAdapter$AppItem_ViewBinding(T target, View source) {
    this.target = target;

    target.imgSingle = Utils.findRequiredViewAsType(source, R.id.img_item_key_wifi_icon, "field 'imgSingle'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_item_key_wifi_name, "field 'tvName'", TextView.class);
    target.imgKey = Utils.findRequiredViewAsType(source, R.id.img_item_key, "field 'imgKey'", ImageView.class);
    target.imgLock = Utils.findRequiredViewAsType(source, R.id.img_item_lock, "field 'imgLock'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is nulled at the end of unbind, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.imgSingle = null;
    target.tvName = null;
    target.imgKey = null;
    target.imgLock = null;

    this.target = null;
  }
}
