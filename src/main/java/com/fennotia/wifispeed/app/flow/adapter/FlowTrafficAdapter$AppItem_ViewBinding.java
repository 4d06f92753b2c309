/*
 * Assigns the five views of one flow-list row to the fields of a FlowTrafficAdapter.AppItem
 * holder, and clears them again on unbind; the adapter runs this binding through ButterKnife.bind
 * when it inflates a new row.
 */
package com.fennotia.wifispeed.app.flow.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fennotia.wifispeed.R;

public class FlowTrafficAdapter$AppItem_ViewBinding<T extends FlowTrafficAdapter.AppItem> implements Unbinder {
  protected T target;

  @UiThread
  public FlowTrafficAdapter$AppItem_ViewBinding(T target, View source) {
    this.target = target;

    // Each required lookup throws if the row layout lacks the id or holds a view of another type,
    // so a changed layout fails at bind time, not on first use.
    target.imgIcon = Utils.findRequiredViewAsType(source, R.id.item_flow_app_icon, "field 'imgIcon'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.item_flow_app_name, "field 'tvName'", TextView.class);
    target.tvTrafficCount = Utils.findRequiredViewAsType(source, R.id.item_flow_app_count, "field 'tvTrafficCount'", TextView.class);
    target.tvClose = Utils.findRequiredViewAsType(source, R.id.tv_flow_app_close, "field 'tvClose'", TextView.class);
    target.tvClosed = Utils.findRequiredViewAsType(source, R.id.tv_flow_app_closed, "field 'tvClosed'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.imgIcon = null;
    target.tvName = null;
    target.tvTrafficCount = null;
    target.tvClose = null;
    target.tvClosed = null;

    this.target = null;
  }
}
