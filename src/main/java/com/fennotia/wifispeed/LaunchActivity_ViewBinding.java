/*
 * The constructor looks up the two views in source and fails if either is missing or of the wrong
 * type. It then stores them in the activity's fields and hooks their clicks. unbind undoes all of
 * this, and it works only once.
 */
package com.fennotia.wifispeed;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Binds the splash's ad picture and skip button and routes clicks on both to onViewClick.
 */
public class LaunchActivity_ViewBinding<T extends LaunchActivity> implements Unbinder {
  protected T target;

  /**
   * Kept so that unbind can clear the click listener after target's field has been nulled.
   */
  private View viewImgAdPic;

  private View viewTvSkip;

  @UiThread
  public LaunchActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.img_ad_pic, "field 'imgAdPic' and method 'onViewClick'");
    target.imgAdPic = Utils.castView(view, R.id.img_ad_pic, "field 'imgAdPic'", ImageView.class);
    viewImgAdPic = view;
    // Further clicks are ignored until the main thread re-enables the listener after this one, so
    // a quick double tap reaches onViewClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_skip, "field 'tvSkip' and method 'onViewClick'");
    target.tvSkip = Utils.castView(view, R.id.tv_skip, "field 'tvSkip'", TextView.class);
    viewTvSkip = view;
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
    // A second unbind throws, because the first one nulls target at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.imgAdPic = null;
    target.tvSkip = null;

    viewImgAdPic.setOnClickListener(null);
    viewImgAdPic = null;
    viewTvSkip.setOnClickListener(null);
    viewTvSkip = null;

    this.target = null;
  }
}
