/*
 * Connects FlowActivity's layout_back view to onViewClick, and unbind removes that link. One
 * instance serves one activity and can be unbound only once.
 */
package com.fennotia.wifispeed.app.flow.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fennotia.wifispeed.R;

public class FlowActivity_ViewBinding<T extends FlowActivity> implements Unbinder {
  protected T target;

  /**
   * Kept so that unbind can detach the click listener from this view.
   */
  private View view2131624053;

  @UiThread
  public FlowActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.layout_back, "method 'onViewClick'");
    view2131624053 = view;
    // ButterKnife's debouncing listener filters rapid repeated clicks before it forwards a click
    // through doClick.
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
    // target is nulled at the end of unbind, so a second call lands here and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    view2131624053.setOnClickListener(null);
    view2131624053 = null;

    this.target = null;
  }
}
