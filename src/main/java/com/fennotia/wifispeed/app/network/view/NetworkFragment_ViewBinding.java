/*
 * The constructor fills the fragment's four fields from source, each one a required view of a
 * fixed type, and hooks the search box's clicks. unbind nulls the fields and the listener, and it
 * works only once.
 */
package com.fennotia.wifispeed.app.network.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fennotia.wifispeed.R;

import net.lucode.hackware.magicindicator.MagicIndicator;

/**
 * Binds the news tab's top bar, search box, title strip and pager; search clicks go to onViewClick.
 */
public class NetworkFragment_ViewBinding<T extends NetworkFragment> implements Unbinder {
  protected T target;

  /**
   * Only the search box has a listener, so only it is kept for unbind to clear.
   */
  private View viewLayoutSearch;

  @UiThread
  public NetworkFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Throws if the view is missing from the layout or is not of the given class. The string names
    // the field in that error message.
    target.layoutTop = Utils.findRequiredViewAsType(source, R.id.layout_top, "field 'layoutTop'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.layout_search, "field 'layoutSearch' and method 'onViewClick'");
    target.layoutSearch = Utils.castView(view, R.id.layout_search, "field 'layoutSearch'", LinearLayout.class);
    viewLayoutSearch = view;
    // A repeated tap is ignored until the main thread re-enables the listener, so a quick double
    // tap reaches onViewClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    target.magicIndicator = Utils.findRequiredViewAsType(source, R.id.magicindicator, "field 'magicIndicator'", MagicIndicator.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'mViewPager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.layoutTop = null;
    target.layoutSearch = null;
    target.magicIndicator = null;
    target.mViewPager = null;

    viewLayoutSearch.setOnClickListener(null);
    viewLayoutSearch = null;

    this.target = null;
  }
}
