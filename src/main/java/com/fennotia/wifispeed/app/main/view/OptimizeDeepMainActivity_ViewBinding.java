/*
 * Connects OptimizeDeepMainActivity's fields to the views in its layout and routes taps on the
 * app-change image, the unlock button and the back layout to onViewClick. The constructor fills
 * each field by id and keeps the clickable views in view2131624146, view2131624151 and
 * view2131624053. unbind undoes all of this in one pass and throws if called a second time.
 */
package com.fennotia.wifispeed.app.main.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fennotia.wifispeed.R;

public class OptimizeDeepMainActivity_ViewBinding<T extends OptimizeDeepMainActivity> implements Unbinder {
  protected T target;

  private View view2131624146;

  private View view2131624151;

  private View view2131624053;

  /**
   * Lookups run in the order shown, and the first id that is missing or has the wrong type throws,
   * with the quoted text naming the field in the error.
   */
  @UiThread
  public OptimizeDeepMainActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.imgAppIcon = Utils.findRequiredViewAsType(source, R.id.img_optimize_app_icon, "field 'imgAppIcon'", ImageView.class);
    target.tvAppName = Utils.findRequiredViewAsType(source, R.id.tv_app_name, "field 'tvAppName'", TextView.class);
    target.tvAppSize = Utils.findRequiredViewAsType(source, R.id.tv_app_size, "field 'tvAppSize'", TextView.class);
    target.tvAppSlogan = Utils.findRequiredViewAsType(source, R.id.tv_app_slogan, "field 'tvAppSlogan'", TextView.class);
    // img_app_change is both a field and a click target, so the one view found serves both and is
    // kept for unbind; a tap on it steps to the next app.
    view = Utils.findRequiredView(source, R.id.img_app_change, "field 'imgAppChange' and method 'onViewClick'");
    target.imgAppChange = Utils.castView(view, R.id.img_app_change, "field 'imgAppChange'", ImageView.class);
    view2131624146 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    target.tvPercent = Utils.findRequiredViewAsType(source, R.id.tv_percent, "field 'tvPercent'", TextView.class);
    target.layoutAppContent = Utils.findRequiredViewAsType(source, R.id.layout_app_content, "field 'layoutAppContent'", RelativeLayout.class);
    target.layoutProgress = Utils.findRequiredViewAsType(source, R.id.layout_progress, "field 'layoutProgress'", LinearLayout.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.pb_percent, "field 'mProgressBar'", ProgressBar.class);
    target.tvAppLoading = Utils.findRequiredViewAsType(source, R.id.tv_app_loading, "field 'tvAppLoading'", TextView.class);
    // btn_unlock is bound to tvUnlock as a TextView, so castView succeeds only if the layout view
    // is a TextView or a subclass of it.
    view = Utils.findRequiredView(source, R.id.btn_unlock, "field 'tvUnlock' and method 'onViewClick'");
    target.tvUnlock = Utils.castView(view, R.id.btn_unlock, "field 'tvUnlock'", TextView.class);
    view2131624151 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    target.tvTask = Utils.findRequiredViewAsType(source, R.id.tv_app_task, "field 'tvTask'", TextView.class);
    // layout_back only carries a handler, so there is no field to assign.
    view = Utils.findRequiredView(source, R.id.layout_back, "method 'onViewClick'");
    view2131624053 = view;
    // Like the other two, this listener forwards to onViewClick, which tells the three taps apart
    // by view id.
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
    // A binding can be cleared once; target is null from then on.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.imgAppIcon = null;
    target.tvAppName = null;
    target.tvAppSize = null;
    target.tvAppSlogan = null;
    target.imgAppChange = null;
    target.tvPercent = null;
    target.layoutAppContent = null;
    target.layoutProgress = null;
    target.mProgressBar = null;
    target.tvAppLoading = null;
    target.tvUnlock = null;
    target.tvTask = null;

    // Listeners are removed from the kept views so those views stop reaching the activity through
    // target.
    view2131624146.setOnClickListener(null);
    view2131624146 = null;
    view2131624151.setOnClickListener(null);
    view2131624151 = null;
    view2131624053.setOnClickListener(null);
    view2131624053 = null;

    // The null target is what the check at the top of unbind tests.
    this.target = null;
  }
}
