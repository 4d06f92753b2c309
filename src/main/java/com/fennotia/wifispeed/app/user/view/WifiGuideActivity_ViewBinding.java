/*
 * Binds the guide screen's five views to the activity's fields and wires the go button's clicks to
 * onViewClick. unbind nulls the fields, detaches the listener and throws if called twice.
 */
package com.fennotia.wifispeed.app.user.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fennotia.wifispeed.R;

public class WifiGuideActivity_ViewBinding<T extends WifiGuideActivity> implements Unbinder {
  protected T target;

  /**
   * Holds the go button so unbind can remove its click listener after the target's fields are
   * cleared.
   */
  private View view2131624060;

  @UiThread
  public WifiGuideActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.tvWifiName = Utils.findRequiredViewAsType(source, R.id.tv_wifi_guide_wifiname, "field 'tvWifiName'", TextView.class);
    // The go button is both a field and a click source. It is found once as a plain View, cast for
    // the field, and kept for unbind.
    view = Utils.findRequiredView(source, R.id.tv_wifi_guide_go, "field 'tvWifiGuideGo' and method 'onViewClick'");
    target.tvWifiGuideGo = Utils.castView(view, R.id.tv_wifi_guide_go, "field 'tvWifiGuideGo'", TextView.class);
    view2131624060 = view;
    // The debouncing listener ignores a click that arrives while the previous one is still being
    // handled, so a quick double tap calls onViewClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    target.imgLineLeft = Utils.findRequiredViewAsType(source, R.id.img_wifi_guide_line_left, "field 'imgLineLeft'", ImageView.class);
    target.imgLineRight = Utils.findRequiredViewAsType(source, R.id.img_wifi_guide_line_right, "field 'imgLineRight'", ImageView.class);
    target.imgGuideWifi = Utils.findRequiredViewAsType(source, R.id.img_guide_wifi, "field 'imgGuideWifi'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvWifiName = null;
    target.tvWifiGuideGo = null;
    target.imgLineLeft = null;
    target.imgLineRight = null;
    target.imgGuideWifi = null;

    // Removing the listener drops its hold on target, so the button no longer reaches the activity
    // after unbind.
    view2131624060.setOnClickListener(null);
    view2131624060 = null;

    this.target = null;
  }
}
