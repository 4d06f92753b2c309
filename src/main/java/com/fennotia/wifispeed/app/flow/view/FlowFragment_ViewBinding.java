package com.fennotia.wifispeed.app.flow.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fennotia.wifispeed.R;

public class FlowFragment_ViewBinding<T extends FlowFragment> implements Unbinder {
  protected T target;

  /**
   * Kept so that unbind can detach the close button's listener.
   */
  private View view2131624202;

  /**
   * Fills FlowFragment's four view fields from its layout and routes taps on tv_flows_close to
   * onViewClick. Each findRequiredViewAsType throws if the id is missing or the view has another
   * type, so the layout and the fields must stay in step. unbind nulls those fields and removes
   * the listener.
   */
  @UiThread
  public FlowFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The quoted strings name the field or method only in the exception message when a lookup
    // fails.
    target.layoutTop = Utils.findRequiredViewAsType(source, R.id.layout_top, "field 'layoutTop'", LinearLayout.class);
    target.tvTrafficCount = Utils.findRequiredViewAsType(source, R.id.tv_flows_count, "field 'tvTrafficCount'", TextView.class);
    target.tvTrafficCountUnit = Utils.findRequiredViewAsType(source, R.id.tv_flows_count_unit, "field 'tvTrafficCountUnit'", TextView.class);
    target.lvTraffic = Utils.findRequiredViewAsType(source, R.id.lv_traffic, "field 'lvTraffic'", ListView.class);
    view = Utils.findRequiredView(source, R.id.tv_flows_close, "method 'onViewClick'");
    view2131624202 = view;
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
    // target is nulled at the end of unbind, so unbinding twice throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.layoutTop = null;
    target.tvTrafficCount = null;
    target.tvTrafficCountUnit = null;
    target.lvTraffic = null;

    // The listener is removed before the reference is dropped, so the close view no longer calls
    // into the fragment.
    view2131624202.setOnClickListener(null);
    view2131624202 = null;

    this.target = null;
  }
}
