/*
 * Connects a HomeFragment to the views of its layout. The constructor looks up each child of the
 * source view by resource id and stores it in a field of the target. It then wires six views to
 * the target's one click handler. The six listener views are also kept in this object's own
 * fields, because unbind needs them again to remove the listeners. The target field marks the
 * bound state: it is set from construction until unbind, so unbind must come after construction
 * and may run only once.
 */
package com.fennotia.wifispeed.app.main.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fennotia.wifispeed.R;
import com.fennotia.wifispeed.view.StarLevelView;
import com.github.mikephil.charting.charts.PieChart;

/**
 * Binds HomeFragment's view fields to children of the source view and sends taps on six views to
 * target.onViewClick. unbind undoes both. Each instance is bound once and unbound at most once.
 */
public class HomeFragment_ViewBinding<T extends HomeFragment> implements Unbinder {
  /**
   * Set in the constructor and cleared as the last step of unbind. unbind treats null here as
   * already unbound and throws.
   */
  protected T target;

  /**
   * Holds the tv_home_optimize view. This field and the five below keep each click source so
   * unbind can detach its listener. No target field is set for these views here, so these
   * references are the only way back to them.
   */
  private View view2131624214;

  /**
   * Holds tv_home_app_more. The next field holds ic_home_app_arrow, so both the text and its arrow
   * reach onViewClick.
   */
  private View view2131624232;

  private View view2131624231;

  private View view2131624244;

  private View view2131624243;

  private View view2131624411;

  /**
   * Runs on the main thread, as the annotation requires, because it touches views and sets
   * listeners. target is final because each anonymous listener captures it. That listener keeps
   * the fragment reachable from its view until unbind removes it. source is the root searched for
   * every id.
   */
  @UiThread
  public HomeFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each lookup finds the child of source with the given id and casts it to the given class. If
    // the id is missing or the view has another type, ButterKnife throws, and the quoted text
    // names the field in the message. A throw here leaves the earlier target fields set and no
    // listeners attached.
    target.layoutWifiUnConnect = Utils.findRequiredViewAsType(source, R.id.layout_wifi_unconnect, "field 'layoutWifiUnConnect'", LinearLayout.class);
    target.layoutWifiProgress = Utils.findRequiredViewAsType(source, R.id.layout_wifi_progress, "field 'layoutWifiProgress'", RelativeLayout.class);
    target.layoutWifiUnOptimize = Utils.findRequiredViewAsType(source, R.id.layout_wifi_unoptimize, "field 'layoutWifiUnOptimize'", LinearLayout.class);
    target.layoutWifiOptimized = Utils.findRequiredViewAsType(source, R.id.layout_wifi_optimized, "field 'layoutWifiOptimized'", LinearLayout.class);
    target.tvSafeLevel = Utils.findRequiredViewAsType(source, R.id.tv_home_safe_level, "field 'tvSafeLevel'", TextView.class);
    target.tvSinglePercent = Utils.findRequiredViewAsType(source, R.id.tv_home_wifi_single, "field 'tvSinglePercent'", TextView.class);
    target.tvSinglePercentUnit = Utils.findRequiredViewAsType(source, R.id.tv_home_wifi_single_percent, "field 'tvSinglePercentUnit'", TextView.class);
    target.tvWifiPhones = Utils.findRequiredViewAsType(source, R.id.tv_home_wifi_phone_count, "field 'tvWifiPhones'", TextView.class);
    target.tvNetDelays = Utils.findRequiredViewAsType(source, R.id.tv_home_wifi_net_delay, "field 'tvNetDelays'", TextView.class);
    target.tvNetDelaysUnit = Utils.findRequiredViewAsType(source, R.id.tv_home_wifi_net_delay_unit, "field 'tvNetDelaysUnit'", TextView.class);
    target.tvNetAvg = Utils.findRequiredViewAsType(source, R.id.tv_home_wifi_net_avg, "field 'tvNetAvg'", TextView.class);
    target.tvNetAvgUnit = Utils.findRequiredViewAsType(source, R.id.tv_home_wifi_net_avg_unit, "field 'tvNetAvgUnit'", TextView.class);
    target.tvNetMax = Utils.findRequiredViewAsType(source, R.id.tv_home_wifi_net_max, "field 'tvNetMax'", TextView.class);
    target.tvNetMaxUnit = Utils.findRequiredViewAsType(source, R.id.tv_home_wifi_net_unit, "field 'tvNetMaxUnit'", TextView.class);
    target.tvHomeWifiName = Utils.findRequiredViewAsType(source, R.id.tv_home_wifi_name, "field 'tvHomeWifiName'", TextView.class);
    target.tvHomeWifiJm = Utils.findRequiredViewAsType(source, R.id.tv_home_wifi_jmfs, "field 'tvHomeWifiJm'", TextView.class);
    target.tvHomeWifiMaxSpeed = Utils.findRequiredViewAsType(source, R.id.tv_home_wifi_max_speed, "field 'tvHomeWifiMaxSpeed'", TextView.class);
    target.tvHomeWifiIpAddress = Utils.findRequiredViewAsType(source, R.id.tv_home_wifi_ip_address, "field 'tvHomeWifiIpAddress'", TextView.class);
    target.tvHomeWifiMacAddress = Utils.findRequiredViewAsType(source, R.id.tv_home_wifi_mac_address, "field 'tvHomeWifiMacAddress'", TextView.class);
    target.layoutWifiScan = Utils.findRequiredViewAsType(source, R.id.layout_home_wifi_scan, "field 'layoutWifiScan'", LinearLayout.class);
    target.layoutWifiAppFlows = Utils.findRequiredViewAsType(source, R.id.layout_home_app_flows, "field 'layoutWifiAppFlows'", LinearLayout.class);
    // The cast checks this view against PieChart. A layout that puts a different view under
    // home_traffic_piechart therefore fails here, not on first use of the chart.
    target.mPieChart = Utils.findRequiredViewAsType(source, R.id.home_traffic_piechart, "field 'mPieChart'", PieChart.class);
    target.tvWifiTrafficPercent = Utils.findRequiredViewAsType(source, R.id.tv_home_wifi_traffic_percent, "field 'tvWifiTrafficPercent'", TextView.class);
    target.tvWifiTrafficUse = Utils.findRequiredViewAsType(source, R.id.tv_home_wifi_traffic_use, "field 'tvWifiTrafficUse'", TextView.class);
    target.tvOtherTrafficPercent = Utils.findRequiredViewAsType(source, R.id.tv_home_other_traffic_percent, "field 'tvOtherTrafficPercent'", TextView.class);
    target.tvOtherTrafficUse = Utils.findRequiredViewAsType(source, R.id.tv_home_other_traffic_use, "field 'tvOtherTrafficUse'", TextView.class);
    target.imgProgressIcon = Utils.findRequiredViewAsType(source, R.id.img_wifi_progress_icon, "field 'imgProgressIcon'", ImageView.class);
    target.layoutWifiProgressBar = Utils.findRequiredViewAsType(source, R.id.layout_wifi_progress_bar, "field 'layoutWifiProgressBar'", RelativeLayout.class);
    target.tvWifiProgressPercent = Utils.findRequiredViewAsType(source, R.id.tv_wifi_progress_percent, "field 'tvWifiProgressPercent'", TextView.class);
    target.tvWifiScore = Utils.findRequiredViewAsType(source, R.id.tv_home_score, "field 'tvWifiScore'", TextView.class);
    target.tvWifiName = Utils.findRequiredViewAsType(source, R.id.tv_home_wifi, "field 'tvWifiName'", TextView.class);
    target.mStarLevelView = Utils.findRequiredViewAsType(source, R.id.starlevelview, "field 'mStarLevelView'", StarLevelView.class);
    target.tvOptimizedScore = Utils.findRequiredViewAsType(source, R.id.tv_home_optimized_score, "field 'tvOptimizedScore'", TextView.class);
    target.tvOptimizedXnPercent = Utils.findRequiredViewAsType(source, R.id.tv_home_optimized_xn_percent, "field 'tvOptimizedXnPercent'", TextView.class);
    target.layoutApps = Utils.findRequiredViewAsType(source, R.id.layout_apps, "field 'layoutApps'", LinearLayout.class);
    target.layoutFlows = Utils.findRequiredViewAsType(source, R.id.layout_flows, "field 'layoutFlows'", LinearLayout.class);
    target.layoutWifis = Utils.findRequiredViewAsType(source, R.id.layout_wifi, "field 'layoutWifis'", LinearLayout.class);
    target.layoutWifiInfos = Utils.findRequiredViewAsType(source, R.id.layout_wifi_info, "field 'layoutWifiInfos'", LinearLayout.class);
    target.tvOptimizeTitle = Utils.findRequiredViewAsType(source, R.id.tv_home_optimize_title, "field 'tvOptimizeTitle'", TextView.class);
    // Listener views are looked up without a cast because only setOnClickListener is needed. The
    // description says 'method', so a missing view is reported against onViewClick rather than a
    // field.
    view = Utils.findRequiredView(source, R.id.tv_home_optimize, "method 'onViewClick'");
    view2131624214 = view;
    // All six listeners call the same onViewClick, so the target has to tell the sources apart by
    // the view it is given. The debouncing base class drops taps that arrive before clicks are
    // re-enabled on the main thread.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_home_app_more, "method 'onViewClick'");
    view2131624232 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ic_home_app_arrow, "method 'onViewClick'");
    view2131624231 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_home_wifi_more, "method 'onViewClick'");
    view2131624244 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ic_home_wifi_arrow, "method 'onViewClick'");
    view2131624243 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    // Last of the six. If this lookup throws, the five listeners above stay attached and no
    // binding object is returned that could clear them.
    view = Utils.findRequiredView(source, R.id.tv_home_go_to_wifi, "method 'onViewClick'");
    view2131624411 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
  }

  /**
   * Subclasses that override unbind must call this version. The local copy of target is checked
   * first, so a second call throws before anything is touched. A first call clears the fields,
   * then the listeners, then target.
   */
  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling every bound field lets the views be collected while the fragment object lives on. A
    // later use of a field after unbind then fails with a NullPointerException instead of acting
    // on a detached view.
    target.layoutWifiUnConnect = null;
    target.layoutWifiProgress = null;
    target.layoutWifiUnOptimize = null;
    target.layoutWifiOptimized = null;
    target.tvSafeLevel = null;
    target.tvSinglePercent = null;
    target.tvSinglePercentUnit = null;
    target.tvWifiPhones = null;
    target.tvNetDelays = null;
    target.tvNetDelaysUnit = null;
    target.tvNetAvg = null;
    target.tvNetAvgUnit = null;
    target.tvNetMax = null;
    target.tvNetMaxUnit = null;
    target.tvHomeWifiName = null;
    target.tvHomeWifiJm = null;
    target.tvHomeWifiMaxSpeed = null;
    target.tvHomeWifiIpAddress = null;
    target.tvHomeWifiMacAddress = null;
    target.layoutWifiScan = null;
    target.layoutWifiAppFlows = null;
    target.mPieChart = null;
    target.tvWifiTrafficPercent = null;
    target.tvWifiTrafficUse = null;
    target.tvOtherTrafficPercent = null;
    target.tvOtherTrafficUse = null;
    target.imgProgressIcon = null;
    target.layoutWifiProgressBar = null;
    target.tvWifiProgressPercent = null;
    target.tvWifiScore = null;
    target.tvWifiName = null;
    target.mStarLevelView = null;
    target.tvOptimizedScore = null;
    target.tvOptimizedXnPercent = null;
    target.layoutApps = null;
    target.layoutFlows = null;
    target.layoutWifis = null;
    target.layoutWifiInfos = null;
    target.tvOptimizeTitle = null;

    // Removing each listener breaks the path from the view back to target through the captured
    // reference. The field is then nulled so this binding drops the view too. These calls rely on
    // the constructor having finished, since each of these fields is set only there.
    view2131624214.setOnClickListener(null);
    view2131624214 = null;
    view2131624232.setOnClickListener(null);
    view2131624232 = null;
    view2131624231.setOnClickListener(null);
    view2131624231 = null;
    view2131624244.setOnClickListener(null);
    view2131624244 = null;
    view2131624243.setOnClickListener(null);
    view2131624243 = null;
    view2131624411.setOnClickListener(null);
    view2131624411 = null;

    // Cleared last, so the null check above throws on a second call. If an earlier step threw,
    // target stays set.
    this.target = null;
  }
}
