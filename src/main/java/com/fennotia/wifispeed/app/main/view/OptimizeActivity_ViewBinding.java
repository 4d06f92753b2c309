/*
 * Connects an OptimizeActivity to the views under a source view. The constructor stores
 * thirty-five children in the target's fields and attaches a click listener to each of four views,
 * all forwarding to onViewClick. One of those four, img_ad_pic_top, is also a field of the target,
 * so it is looked up once and used for both. The four listener views stay in this object so unbind
 * can detach them. target is set between construction and unbind, and a second unbind throws.
 */
package com.fennotia.wifispeed.app.main.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fennotia.wifispeed.R;

/**
 * Binds OptimizeActivity's view fields to children of the source view and sends taps on four views
 * to target.onViewClick. unbind undoes both, and calling it twice throws.
 */
public class OptimizeActivity_ViewBinding<T extends OptimizeActivity> implements Unbinder {
  /**
   * Becomes null only at the end of unbind. unbind reads it to refuse a second call.
   */
  protected T target;

  /**
   * Holds img_ad_pic_top, the same object that is assigned to target.imgAdPicTop. unbind clears
   * the listener through this field, not the target's, so the listener is still removed after the
   * target field is nulled.
   */
  private View view2131624123;

  private View view2131624053;

  private View view2131624121;

  private View view2131624118;

  /**
   * Must be called on the main thread. target is final because the four anonymous listeners
   * capture it and keep the activity reachable from those views until unbind.
   */
  @UiThread
  public OptimizeActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each call finds the child of source with this id and casts it to the named class.
    // ButterKnife throws if the id is absent or the type differs, naming the quoted field. A throw
    // partway leaves earlier fields set and no listeners attached.
    target.imgCircle = Utils.findRequiredViewAsType(source, R.id.img_optimize_circle, "field 'imgCircle'", ImageView.class);
    target.imgRocket = Utils.findRequiredViewAsType(source, R.id.img_optimize_rocket, "field 'imgRocket'", ImageView.class);
    target.imgRocketBottom = Utils.findRequiredViewAsType(source, R.id.img_optimize_rocket_bottom, "field 'imgRocketBottom'", ImageView.class);
    target.layoutTop = Utils.findRequiredViewAsType(source, R.id.layout_top, "field 'layoutTop'", FrameLayout.class);
    target.layoutRocket = Utils.findRequiredViewAsType(source, R.id.layout_optimize_rocket, "field 'layoutRocket'", FrameLayout.class);
    target.layoutScore = Utils.findRequiredViewAsType(source, R.id.layout_optimize_score, "field 'layoutScore'", FrameLayout.class);
    target.imgCircleAfter1 = Utils.findRequiredViewAsType(source, R.id.img_optimize_circle_after_1, "field 'imgCircleAfter1'", ImageView.class);
    target.imgCircleAfter2 = Utils.findRequiredViewAsType(source, R.id.img_optimize_circle_after_2, "field 'imgCircleAfter2'", ImageView.class);
    target.imgCircleAfter3 = Utils.findRequiredViewAsType(source, R.id.img_optimize_circle_after_3, "field 'imgCircleAfter3'", ImageView.class);
    target.imgOptimzeItemTitle = Utils.findRequiredViewAsType(source, R.id.img_optimize_item_title, "field 'imgOptimzeItemTitle'", ImageView.class);
    target.tvOptimizeItemTitle = Utils.findRequiredViewAsType(source, R.id.tv_optimize_item_title, "field 'tvOptimizeItemTitle'", TextView.class);
    target.tvOptimizeItem1 = Utils.findRequiredViewAsType(source, R.id.tv_optimize_item_1, "field 'tvOptimizeItem1'", TextView.class);
    target.tvOptimizeItem2 = Utils.findRequiredViewAsType(source, R.id.tv_optimize_item_2, "field 'tvOptimizeItem2'", TextView.class);
    target.tvOptimizeItem3 = Utils.findRequiredViewAsType(source, R.id.tv_optimize_item_3, "field 'tvOptimizeItem3'", TextView.class);
    target.imgOptimizeItem1 = Utils.findRequiredViewAsType(source, R.id.img_optimize_item_1, "field 'imgOptimizeItem1'", ImageView.class);
    target.imgOptimizeItem2 = Utils.findRequiredViewAsType(source, R.id.img_optimize_item_2, "field 'imgOptimizeItem2'", ImageView.class);
    target.imgOptimizeItem3 = Utils.findRequiredViewAsType(source, R.id.img_optimize_item_3, "field 'imgOptimizeItem3'", ImageView.class);
    target.tvOptimizeTips = Utils.findRequiredViewAsType(source, R.id.tv_optimize_tips, "field 'tvOptimizeTips'", TextView.class);
    target.layoutUnOptimize = Utils.findRequiredViewAsType(source, R.id.layout_unoptimize, "field 'layoutUnOptimize'", RelativeLayout.class);
    // The view with id layout_optimized must be a ScrollView. Changing its element type in the
    // layout makes this cast throw.
    target.svOptimized = Utils.findRequiredViewAsType(source, R.id.layout_optimized, "field 'svOptimized'", ScrollView.class);
    target.layoutOptimizeNetwork = Utils.findRequiredViewAsType(source, R.id.layout_optimize_network, "field 'layoutOptimizeNetwork'", LinearLayout.class);
    target.layoutOptimizeAppClear = Utils.findRequiredViewAsType(source, R.id.layout_optimize_app_clear, "field 'layoutOptimizeAppClear'", LinearLayout.class);
    target.layoutOptimizeSurfing = Utils.findRequiredViewAsType(source, R.id.layout_optimize_surfing, "field 'layoutOptimizeSurfing'", LinearLayout.class);
    target.layoutOptimizeAds = Utils.findRequiredViewAsType(source, R.id.layout_optimize_ads, "field 'layoutOptimizeAds'", LinearLayout.class);
    target.tvOptimizeNetworkDelay = Utils.findRequiredViewAsType(source, R.id.tv_optimize_network_delay, "field 'tvOptimizeNetworkDelay'", TextView.class);
    target.tvOptimizeNetworkAvg = Utils.findRequiredViewAsType(source, R.id.tv_optimize_network_avg, "field 'tvOptimizeNetworkAvg'", TextView.class);
    target.tvOptimizeNetworkAvgUnit = Utils.findRequiredViewAsType(source, R.id.tv_optimize_network_avg_unit, "field 'tvOptimizeNetworkAvgUnit'", TextView.class);
    target.tvOptimizeNetworkMax = Utils.findRequiredViewAsType(source, R.id.tv_optimize_network_max, "field 'tvOptimizeNetworkMax'", TextView.class);
    target.tvOptimizeNetworkMaxUnit = Utils.findRequiredViewAsType(source, R.id.tv_optimize_network_max_unit, "field 'tvOptimizeNetworkMaxUnit'", TextView.class);
    target.tvOptimizeCount = Utils.findRequiredViewAsType(source, R.id.tv_optimize_count, "field 'tvOptimizeCount'", TextView.class);
    target.tvOptimizeScore = Utils.findRequiredViewAsType(source, R.id.tv_optimize_score, "field 'tvOptimizeScore'", TextView.class);
    target.layoutOptimizeCircleCount = Utils.findRequiredViewAsType(source, R.id.layout_optimize_count_circle, "field 'layoutOptimizeCircleCount'", FrameLayout.class);
    target.imgOptimizeCircleCountBar = Utils.findRequiredViewAsType(source, R.id.img_optimize_count_circle_bar, "field 'imgOptimizeCircleCountBar'", ImageView.class);
    target.layoutAcPicTop = Utils.findRequiredViewAsType(source, R.id.layout_ad_pic_top, "field 'layoutAcPicTop'", RelativeLayout.class);
    // The view is found once and cast separately. The untyped view gets the listener, and the cast
    // result becomes the target field. The description names both uses, so a missing view's error
    // mentions the field and the method.
    view = Utils.findRequiredView(source, R.id.img_ad_pic_top, "field 'imgAdPicTop' and method 'onViewClick'");
    target.imgAdPicTop = Utils.castView(view, R.id.img_ad_pic_top, "field 'imgAdPicTop'", ImageView.class);
    view2131624123 = view;
    // ButterKnife's debouncing listeners share one enabled flag. A tap here also blocks taps on
    // the other three views until the main thread runs the re-enable it posts.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    // layout_back, tv_optimize_wifi and tv_optimize_app_clear share onViewClick with the ad image.
    // The handler receives the tapped view and must branch on it.
    view = Utils.findRequiredView(source, R.id.layout_back, "method 'onViewClick'");
    view2131624053 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_optimize_wifi, "method 'onViewClick'");
    view2131624121 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_optimize_app_clear, "method 'onViewClick'");
    view2131624118 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
  }

  /**
   * Subclasses overriding unbind must call this version. The local copy of target is checked
   * before any field is touched, so a repeated call throws and changes nothing.
   */
  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.imgCircle = null;
    target.imgRocket = null;
    target.imgRocketBottom = null;
    target.layoutTop = null;
    target.layoutRocket = null;
    target.layoutScore = null;
    target.imgCircleAfter1 = null;
    target.imgCircleAfter2 = null;
    target.imgCircleAfter3 = null;
    target.imgOptimzeItemTitle = null;
    target.tvOptimizeItemTitle = null;
    target.tvOptimizeItem1 = null;
    target.tvOptimizeItem2 = null;
    target.tvOptimizeItem3 = null;
    target.imgOptimizeItem1 = null;
    target.imgOptimizeItem2 = null;
    target.imgOptimizeItem3 = null;
    target.tvOptimizeTips = null;
    target.layoutUnOptimize = null;
    target.svOptimized = null;
    target.layoutOptimizeNetwork = null;
    target.layoutOptimizeAppClear = null;
    target.layoutOptimizeSurfing = null;
    target.layoutOptimizeAds = null;
    target.tvOptimizeNetworkDelay = null;
    target.tvOptimizeNetworkAvg = null;
    target.tvOptimizeNetworkAvgUnit = null;
    target.tvOptimizeNetworkMax = null;
    target.tvOptimizeNetworkMaxUnit = null;
    target.tvOptimizeCount = null;
    target.tvOptimizeScore = null;
    target.layoutOptimizeCircleCount = null;
    target.imgOptimizeCircleCountBar = null;
    target.layoutAcPicTop = null;
    // The same view is still referenced by view2131624123 until its listener is removed below.
    target.imgAdPicTop = null;

    // Each view's listener is removed before this binding drops its reference, since nothing else
    // here would let the listener be detached later. Removing it also breaks the link from the
    // view back to the activity.
    view2131624123.setOnClickListener(null);
    view2131624123 = null;
    view2131624053.setOnClickListener(null);
    view2131624053 = null;
    view2131624121.setOnClickListener(null);
    view2131624121 = null;
    view2131624118.setOnClickListener(null);
    view2131624118 = null;

    // Cleared last, so a second unbind fails at the null check. If any step above threw, target
    // stays set.
    this.target = null;
  }
}
