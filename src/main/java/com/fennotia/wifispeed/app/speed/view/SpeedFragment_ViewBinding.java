/*
 * Connects SpeedFragment's annotated fields and its click handler to views in an inflated layout.
 * The constructor looks up each required view by id, casts it to the field's type and stores it on
 * the target. It also routes taps on btn_start through a debouncing listener to onViewClick.
 * unbind nulls every bound field, detaches that listener and marks the binding as cleared, so it
 * can run only once.
 */
package com.fennotia.wifispeed.app.speed.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fennotia.wifispeed.R;
import com.fennotia.wifispeed.view.CircleView;
import com.fennotia.wifispeed.view.ProgressCircleView;

public class SpeedFragment_ViewBinding<T extends SpeedFragment> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind can remove the click listener after the target's field has been nulled.
   */
  private View btnStartView;

  @UiThread
  public SpeedFragment_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from the layout or the view has another
    // type, so a layout change must keep every bound id.
    target.layoutTop = Utils.findRequiredViewAsType(source, R.id.layout_top, "field 'layoutTop'", LinearLayout.class);
    View view;
    // One lookup serves both the btnStart field and the click binding, and the description string
    // names both for the error message.
    view = Utils.findRequiredView(source, R.id.btn_start, "field 'btnStart' and method 'onViewClick'");
    target.btnStart = Utils.castView(view, R.id.btn_start, "field 'btnStart'", TextView.class);
    btnStartView = view;
    // ButterKnife's debouncing listener drops taps that come during the same frame as an earlier
    // one, so a quick double tap calls onViewClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    target.tvDelays = Utils.findRequiredViewAsType(source, R.id.tv_speed_delays, "field 'tvDelays'", TextView.class);
    target.tvDelaysUnit = Utils.findRequiredViewAsType(source, R.id.tv_speed_delays_unit, "field 'tvDelaysUnit'", TextView.class);
    target.tvSpeedAvg = Utils.findRequiredViewAsType(source, R.id.tv_speed_avg, "field 'tvSpeedAvg'", TextView.class);
    target.tvSpeedAvgUnit = Utils.findRequiredViewAsType(source, R.id.tv_speed_avg_unit, "field 'tvSpeedAvgUnit'", TextView.class);
    target.tvSpeedMax = Utils.findRequiredViewAsType(source, R.id.tv_speed_max, "field 'tvSpeedMax'", TextView.class);
    target.tvSpeedMaxUnit = Utils.findRequiredViewAsType(source, R.id.tv_speed_max_unit, "field 'tvSpeedMaxUnit'", TextView.class);
    target.tvCircleSpeed = Utils.findRequiredViewAsType(source, R.id.tv_circle_speed, "field 'tvCircleSpeed'", TextView.class);
    target.tvCircleSpeedUnit = Utils.findRequiredViewAsType(source, R.id.tv_circle_speed_unit, "field 'tvCircleSpeedUnit'", TextView.class);
    target.mCircleView = Utils.findRequiredViewAsType(source, R.id.circleView, "field 'mCircleView'", CircleView.class);
    target.mProgressCircleView = Utils.findRequiredViewAsType(source, R.id.progressCircleView, "field 'mProgressCircleView'", ProgressCircleView.class);
    target.circleProgressBar = Utils.findRequiredViewAsType(source, R.id.circleProgress_bar, "field 'circleProgressBar'", LinearLayout.class);
    target.layoutDelays = Utils.findRequiredViewAsType(source, R.id.layout_delays, "field 'layoutDelays'", LinearLayout.class);
    target.imgDelaysLoading = Utils.findRequiredViewAsType(source, R.id.img_delays_loading, "field 'imgDelaysLoading'", ImageView.class);
    target.layoutAvg = Utils.findRequiredViewAsType(source, R.id.layout_avg, "field 'layoutAvg'", LinearLayout.class);
    target.imgAvgLoading = Utils.findRequiredViewAsType(source, R.id.img_avg_loading, "field 'imgAvgLoading'", ImageView.class);
    target.layoutMax = Utils.findRequiredViewAsType(source, R.id.layout_max, "field 'layoutMax'", LinearLayout.class);
    target.imgMaxLoading = Utils.findRequiredViewAsType(source, R.id.img_max_loading, "field 'imgMaxLoading'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call throws, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.layoutTop = null;
    target.btnStart = null;
    target.tvDelays = null;
    target.tvDelaysUnit = null;
    target.tvSpeedAvg = null;
    target.tvSpeedAvgUnit = null;
    target.tvSpeedMax = null;
    target.tvSpeedMaxUnit = null;
    target.tvCircleSpeed = null;
    target.tvCircleSpeedUnit = null;
    target.mCircleView = null;
    target.mProgressCircleView = null;
    target.circleProgressBar = null;
    target.layoutDelays = null;
    target.imgDelaysLoading = null;
    target.layoutAvg = null;
    target.imgAvgLoading = null;
    target.layoutMax = null;
    target.imgMaxLoading = null;

    // Detaching the listener drops the anonymous class's reference to the target, so the fragment
    // is no longer reachable through the button.
    btnStartView.setOnClickListener(null);
    btnStartView = null;

    this.target = null;
  }
}
