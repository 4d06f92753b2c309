/*
 * Connects the deep-optimise layout's views to OptimizeDeepActivity's fields and routes taps on
 * the start label, the confirm button and the back layout to its onViewClick. The constructor
 * looks up each view in source by id, keeping the three clickable views in view2131624129,
 * view2131624136 and view2131624053. unbind clears the activity's fields, removes those listeners
 * and drops target, and it can run only once.
 */
package com.fennotia.wifispeed.app.main.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fennotia.wifispeed.R;

public class OptimizeDeepActivity_ViewBinding<T extends OptimizeDeepActivity> implements Unbinder {
  protected T target;

  private View view2131624129;

  private View view2131624136;

  private View view2131624053;

  /**
   * Each required lookup throws if the id is missing from source or the view has the wrong type.
   * The quoted text names the field or method in that error, so the layout and the fields must
   * change together.
   */
  @UiThread
  public OptimizeDeepActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.imgOptimizeTopRocket = Utils.findRequiredViewAsType(source, R.id.img_optimize_deep_top_rocket, "field 'imgOptimizeTopRocket'", ImageView.class);
    target.imgOptimizeTopOk = Utils.findRequiredViewAsType(source, R.id.img_optimize_deep_top_ok, "field 'imgOptimizeTopOk'", ImageView.class);
    target.imgOptimizeTopBar = Utils.findRequiredViewAsType(source, R.id.img_optimize_deep_circle_bar, "field 'imgOptimizeTopBar'", ImageView.class);
    target.tvOptimizeDeepTips = Utils.findRequiredViewAsType(source, R.id.tv_optimize_deep_tips, "field 'tvOptimizeDeepTips'", TextView.class);
    // A view that is both a field and a click target is looked up once, then cast for the field
    // and kept so unbind can reach it.
    view = Utils.findRequiredView(source, R.id.tv_deep_start, "field 'tvDeepStart' and method 'onViewClick'");
    target.tvDeepStart = Utils.castView(view, R.id.tv_deep_start, "field 'tvDeepStart'", TextView.class);
    view2131624129 = view;
    // The listener holds target and forwards the tapped view, whose id onViewClick switches on;
    // the debouncing base drops a repeat tap that comes too close after the previous one.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_optimize_deep_confirm, "field 'tvOptimizeComfirm' and method 'onViewClick'");
    target.tvOptimizeComfirm = Utils.castView(view, R.id.tv_optimize_deep_confirm, "field 'tvOptimizeComfirm'", TextView.class);
    view2131624136 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    target.tvPercent1 = Utils.findRequiredViewAsType(source, R.id.tv_optimize_deep_percent_1, "field 'tvPercent1'", TextView.class);
    target.tvPercent2 = Utils.findRequiredViewAsType(source, R.id.tv_optimize_deep_percent_2, "field 'tvPercent2'", TextView.class);
    target.tvPercent3 = Utils.findRequiredViewAsType(source, R.id.tv_optimize_deep_percent_3, "field 'tvPercent3'", TextView.class);
    target.imgPercentOk1 = Utils.findRequiredViewAsType(source, R.id.img_optimize_deep_ok_1, "field 'imgPercentOk1'", ImageView.class);
    target.imgPercentOk2 = Utils.findRequiredViewAsType(source, R.id.img_optimize_deep_ok_2, "field 'imgPercentOk2'", ImageView.class);
    target.imgPercentOk3 = Utils.findRequiredViewAsType(source, R.id.img_optimize_deep_ok_3, "field 'imgPercentOk3'", ImageView.class);
    // The back layout has no field, only the click handler, so the view is kept just for unbind.
    view = Utils.findRequiredView(source, R.id.layout_back, "method 'onViewClick'");
    view2131624053 = view;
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
    // target is null only after an earlier unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the fields leaves the activity holding no views once it is unbound.
    target.imgOptimizeTopRocket = null;
    target.imgOptimizeTopOk = null;
    target.imgOptimizeTopBar = null;
    target.tvOptimizeDeepTips = null;
    target.tvDeepStart = null;
    target.tvOptimizeComfirm = null;
    target.tvPercent1 = null;
    target.tvPercent2 = null;
    target.tvPercent3 = null;
    target.imgPercentOk1 = null;
    target.imgPercentOk2 = null;
    target.imgPercentOk3 = null;

    // Removing the listeners drops the views' hold on target through the anonymous listeners.
    view2131624129.setOnClickListener(null);
    view2131624129 = null;
    view2131624136.setOnClickListener(null);
    view2131624136 = null;
    view2131624053.setOnClickListener(null);
    view2131624053 = null;

    // Marks the binding as cleared for the check at the top.
    this.target = null;
  }
}
