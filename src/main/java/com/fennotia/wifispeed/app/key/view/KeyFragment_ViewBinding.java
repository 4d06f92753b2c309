/*
 * Binds KeyFragment's views for ButterKnife. The constructor looks up each view id in the inflated
 * source view, assigns it to the fragment's field, and routes img_switch clicks to onViewClick.
 * unbind reverses this by clearing the fields and detaching the click listener, and it may run
 * only once per binding.
 */
package com.fennotia.wifispeed.app.key.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fennotia.wifispeed.R;

public class KeyFragment_ViewBinding<T extends KeyFragment> implements Unbinder {
  protected T target;

  /**
   * Kept apart from the fragment's field so unbind can still detach the click listener after
   * imgSwitch is nulled.
   */
  private View imgSwitchView;

  @UiThread
  public KeyFragment_ViewBinding(final T target, View source) {
    this.target = target;

    // Each required lookup throws if the id is absent or of another type, and the field name goes
    // into the message.
    target.layoutTop = Utils.findRequiredViewAsType(source, R.id.layout_top, "field 'layoutTop'", LinearLayout.class);
    target.lvKeyWifi = Utils.findRequiredViewAsType(source, R.id.lv_key_wifi, "field 'lvKeyWifi'", ListView.class);
    target.tvKeyWifiTips = Utils.findRequiredViewAsType(source, R.id.tv_key_wifi_tips, "field 'tvKeyWifiTips'", TextView.class);
    target.imgPercent = Utils.findRequiredViewAsType(source, R.id.img_key_wifi_percent, "field 'imgPercent'", ImageView.class);
    target.tvKeyWifiName = Utils.findRequiredViewAsType(source, R.id.tv_key_wifi_name, "field 'tvKeyWifiName'", TextView.class);
    target.tvWifiConnectState = Utils.findRequiredViewAsType(source, R.id.tv_key_wifi_connect_state, "field 'tvWifiConnectState'", TextView.class);
    View view = Utils.findRequiredView(source, R.id.img_switch, "field 'imgSwitch' and method 'onViewClick'");
    target.imgSwitch = Utils.castView(view, R.id.img_switch, "field 'imgSwitch'", ImageView.class);
    imgSwitchView = view;
    // DebouncingOnClickListener suppresses rapid repeat clicks, so a quick double tap toggles
    // Wi-Fi once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is nulled at the end of unbind, so a second call reaches this check and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.layoutTop = null;
    target.lvKeyWifi = null;
    target.tvKeyWifiTips = null;
    target.imgPercent = null;
    target.tvKeyWifiName = null;
    target.tvWifiConnectState = null;
    target.imgSwitch = null;

    imgSwitchView.setOnClickListener(null);
    imgSwitchView = null;

    this.target = null;
  }
}
