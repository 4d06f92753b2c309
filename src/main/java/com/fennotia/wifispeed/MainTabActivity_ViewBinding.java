/*
 * Connects MainTabActivity to its layout. The constructor copies thirteen views from the source
 * view into the activity's fields and wires five tab containers to onViewCLick, and unbind
 * reverses both steps. Each required lookup throws an exception naming the field or method when
 * its id is missing or holds a view of another type, so the layout and the fields must stay in
 * step.
 */
package com.fennotia.wifispeed;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fennotia.wifispeed.view.CustomViewPager;

public class MainTabActivity_ViewBinding<T extends MainTabActivity> implements Unbinder {
  /**
   * The bound activity; unbind sets it to null, and that is how a second unbind is detected.
   */
  protected T target;

  /**
   * Each click view is kept so that unbind can remove its listener again.
   */
  private View view2131624074;

  private View view2131624077;

  private View view2131624070;

  private View view2131624080;

  private View view2131624083;

  @UiThread
  public MainTabActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.layoutTab = Utils.findRequiredViewAsType(source, R.id.layout_tab, "field 'layoutTab'", RelativeLayout.class);
    target.imgOptimize = Utils.findRequiredViewAsType(source, R.id.img_tab_optimize, "field 'imgOptimize'", ImageView.class);
    target.imgFlow = Utils.findRequiredViewAsType(source, R.id.img_tab_flow, "field 'imgFlow'", ImageView.class);
    target.imgNetwork = Utils.findRequiredViewAsType(source, R.id.img_tab_network, "field 'imgNetwork'", ImageView.class);
    target.imgSpeed = Utils.findRequiredViewAsType(source, R.id.img_tab_speed, "field 'imgSpeed'", ImageView.class);
    target.imgKey = Utils.findRequiredViewAsType(source, R.id.img_tab_key, "field 'imgKey'", ImageView.class);
    target.tvOptimize = Utils.findRequiredViewAsType(source, R.id.tv_tab_optimize, "field 'tvOptimize'", TextView.class);
    target.tvFlow = Utils.findRequiredViewAsType(source, R.id.tv_tab_flow, "field 'tvFlow'", TextView.class);
    target.tvNetwork = Utils.findRequiredViewAsType(source, R.id.tv_tab_network, "field 'tvNetwork'", TextView.class);
    target.tvSpeed = Utils.findRequiredViewAsType(source, R.id.tv_tab_speed, "field 'tvSpeed'", TextView.class);
    target.tvKey = Utils.findRequiredViewAsType(source, R.id.tv_tab_key, "field 'tvKey'", TextView.class);
    target.mCustomViewPager = Utils.findRequiredViewAsType(source, R.id.main_viewpager, "field 'mCustomViewPager'", CustomViewPager.class);
    target.tvRedTips = Utils.findRequiredViewAsType(source, R.id.tv_red_tips, "field 'tvRedTips'", TextView.class);
    view = Utils.findRequiredView(source, R.id.layout_tab_optimize, "method 'onViewCLick'");
    view2131624074 = view;
    // DebouncingOnClickListener drops clicks that follow too closely on one it has just passed on,
    // so rapid taps reach onViewCLick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewCLick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_tab_flow, "method 'onViewCLick'");
    view2131624077 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewCLick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_tab_network, "method 'onViewCLick'");
    view2131624070 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewCLick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_tab_speed, "method 'onViewCLick'");
    view2131624080 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewCLick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_tab_key, "method 'onViewCLick'");
    view2131624083 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewCLick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws instead of clearing the bindings twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the fields lets the activity let go of its views; code that reads them afterwards
    // gets null.
    target.layoutTab = null;
    target.imgOptimize = null;
    target.imgFlow = null;
    target.imgNetwork = null;
    target.imgSpeed = null;
    target.imgKey = null;
    target.tvOptimize = null;
    target.tvFlow = null;
    target.tvNetwork = null;
    target.tvSpeed = null;
    target.tvKey = null;
    target.mCustomViewPager = null;
    target.tvRedTips = null;

    // Listeners are removed before the references are dropped, so the views no longer call into
    // the activity.
    view2131624074.setOnClickListener(null);
    view2131624074 = null;
    view2131624077.setOnClickListener(null);
    view2131624077 = null;
    view2131624070.setOnClickListener(null);
    view2131624070 = null;
    view2131624080.setOnClickListener(null);
    view2131624080 = null;
    view2131624083.setOnClickListener(null);
    view2131624083 = null;

    this.target = null;
  }
}
