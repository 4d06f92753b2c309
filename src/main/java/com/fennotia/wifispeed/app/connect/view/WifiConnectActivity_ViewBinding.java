/*
 * Wires the views of a WifiConnectActivity layout into the activity's fields, and later releases
 * them. The constructor finds each view by resource id in the given root view and casts it to the
 * field's type. It also attaches a debounced click handler to the speed text view, which forwards
 * to the activity's onViewClick. unbind reverses all of this, so it must run once, after
 * construction, on the UI thread.
 */
package com.fennotia.wifispeed.app.connect.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fennotia.wifispeed.R;
import com.tencent.smtt.sdk.WebView;

/**
 * Generic over the activity type, so a subclass of WifiConnectActivity can be bound with the same
 * field assignments.
 */
public class WifiConnectActivity_ViewBinding<T extends WifiConnectActivity> implements Unbinder {
  /**
   * The bound activity; it is null after unbind, which is how a second unbind is detected.
   */
  protected T target;

  /**
   * Kept only so unbind can remove the click listener; no activity field receives this view.
   */
  private View tvWifiConnectSpeed;

  @UiThread
  public WifiConnectActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // Each lookup is required: a missing id or a view of another type throws instead of leaving
    // the field null, and the quoted text names the field in that error.
    target.layoutCircle1 = Utils.findRequiredViewAsType(source, R.id.layout_circle_1, "field 'layoutCircle1'", FrameLayout.class);
    target.layoutCircle2 = Utils.findRequiredViewAsType(source, R.id.layout_circle_2, "field 'layoutCircle2'", FrameLayout.class);
    target.layoutCircle3 = Utils.findRequiredViewAsType(source, R.id.layout_circle_3, "field 'layoutCircle3'", FrameLayout.class);
    target.imgCircleBg1 = Utils.findRequiredViewAsType(source, R.id.img_connect_circle_bg_1, "field 'imgCircleBg1'", ImageView.class);
    target.imgCircleBg2 = Utils.findRequiredViewAsType(source, R.id.img_connect_circle_bg_2, "field 'imgCircleBg2'", ImageView.class);
    target.imgCircleBg3 = Utils.findRequiredViewAsType(source, R.id.img_connect_circle_bg_3, "field 'imgCircleBg3'", ImageView.class);
    target.imgCircleBar1 = Utils.findRequiredViewAsType(source, R.id.img_connect_circle_bar_1, "field 'imgCircleBar1'", ImageView.class);
    target.imgCircleBar2 = Utils.findRequiredViewAsType(source, R.id.img_connect_circle_bar_2, "field 'imgCircleBar2'", ImageView.class);
    target.imgCircleBar3 = Utils.findRequiredViewAsType(source, R.id.img_connect_circle_bar_3, "field 'imgCircleBar3'", ImageView.class);
    target.imgCircleWhite1 = Utils.findRequiredViewAsType(source, R.id.img_connect_circle_white_1, "field 'imgCircleWhite1'", ImageView.class);
    target.imgCircleWhite2 = Utils.findRequiredViewAsType(source, R.id.img_connect_circle_white_2, "field 'imgCircleWhite2'", ImageView.class);
    target.imgCircleWhite3 = Utils.findRequiredViewAsType(source, R.id.img_connect_circle_white_3, "field 'imgCircleWhite3'", ImageView.class);
    target.tvCircleScore = Utils.findRequiredViewAsType(source, R.id.tv_circle_score, "field 'tvCircleScore'", TextView.class);
    target.layoutCircleScore = Utils.findRequiredViewAsType(source, R.id.layout_circle_score, "field 'layoutCircleScore'", LinearLayout.class);
    target.svAds = Utils.findRequiredViewAsType(source, R.id.sv_ads, "field 'svAds'", ScrollView.class);
    target.layoutAds = Utils.findRequiredViewAsType(source, R.id.layout_connect_ads, "field 'layoutAds'", LinearLayout.class);
    target.layoutContent = Utils.findRequiredViewAsType(source, R.id.layout_content, "field 'layoutContent'", LinearLayout.class);
    // The type comes from the imported com.tencent.smtt.sdk package, not android.webkit, so the
    // layout element under this id must be that class for the cast to succeed.
    target.mWebview = Utils.findRequiredViewAsType(source, R.id.webview, "field 'mWebview'", WebView.class);
    target.tvBottomWifi = Utils.findRequiredViewAsType(source, R.id.tv_connect_bottom_wifi, "field 'tvBottomWifi'", TextView.class);
    target.tvContentWifi = Utils.findRequiredViewAsType(source, R.id.tv_connect_content_wifi, "field 'tvContentWifi'", TextView.class);
    target.tvBottomTips = Utils.findRequiredViewAsType(source, R.id.tv_connect_bottom_tips, "field 'tvBottomTips'", TextView.class);
    target.tvContentScore = Utils.findRequiredViewAsType(source, R.id.tv_connect_content_score, "field 'tvContentScore'", TextView.class);
    // Found as a plain View because only its click is bound, not a field.
    View view = Utils.findRequiredView(source, R.id.tv_wifi_connect_speed, "method 'onViewClick'");
    tvWifiConnectSpeed = view;
    // The debouncing listener ignores clicks that arrive right after a handled one, so a quick
    // double tap calls onViewClick once; target is final so the anonymous class can capture it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against unbinding twice, because the first call sets this.target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.layoutCircle1 = null;
    target.layoutCircle2 = null;
    target.layoutCircle3 = null;
    target.imgCircleBg1 = null;
    target.imgCircleBg2 = null;
    target.imgCircleBg3 = null;
    target.imgCircleBar1 = null;
    target.imgCircleBar2 = null;
    target.imgCircleBar3 = null;
    target.imgCircleWhite1 = null;
    target.imgCircleWhite2 = null;
    target.imgCircleWhite3 = null;
    target.tvCircleScore = null;
    target.layoutCircleScore = null;
    target.svAds = null;
    target.layoutAds = null;
    target.layoutContent = null;
    target.mWebview = null;
    target.tvBottomWifi = null;
    target.tvContentWifi = null;
    target.tvBottomTips = null;
    target.tvContentScore = null;

    // Detaching the listener drops the reference to the activity that it holds through the
    // captured target.
    tvWifiConnectSpeed.setOnClickListener(null);
    tvWifiConnectSpeed = null;

    this.target = null;
  }
}
