/*
 * Binds the picker screen's skip button, network list and count label to the activity's fields,
 * and sends skip clicks through a debouncing listener to onViewClick. unbind nulls the three
 * fields, detaches that listener and throws if called a second time.
 */
package com.fennotia.wifispeed.app.user.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fennotia.wifispeed.R;

public class WifiGuideSelectActivity_ViewBinding<T extends WifiGuideSelectActivity> implements Unbinder {
  protected T target;

  private View view2131624064;

  @UiThread
  public WifiGuideSelectActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Only the skip button is both a field and a click source. It alone is found as a View, cast
    // for the field, and kept for unbind.
    view = Utils.findRequiredView(source, R.id.tv_wifi_guide_wifi_select_skip, "field 'tvWifiSelectSkip' and method 'onViewClick'");
    target.tvWifiSelectSkip = Utils.castView(view, R.id.tv_wifi_guide_wifi_select_skip, "field 'tvWifiSelectSkip'", TextView.class);
    view2131624064 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    target.lvScanWifi = Utils.findRequiredViewAsType(source, R.id.lv_wifi_guide_select, "field 'lvScanWifi'", ListView.class);
    target.tvWifiCount = Utils.findRequiredViewAsType(source, R.id.tv_wifi_guide_count, "field 'tvWifiCount'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvWifiSelectSkip = null;
    target.lvScanWifi = null;
    target.tvWifiCount = null;

    // Detaching the listener drops its reference to target, so the skip button no longer reaches
    // the activity.
    view2131624064.setOnClickListener(null);
    view2131624064 = null;

    this.target = null;
  }
}
