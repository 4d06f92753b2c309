/*
 * Holds the activity as the binding target and releases it on unbind; no views or listeners are
 * wired here.
 */
package com.fennotia.wifispeed.app.network.view;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;

public class NetworkActivity_ViewBinding<T extends NetworkActivity> implements Unbinder {
    protected T target;

    @Deprecated
    @UiThread
    public NetworkActivity_ViewBinding(T target, View source) {
        // The source view is used only for its context, to reach the context-based constructor.
        this(target, source.getContext());
    }

    @UiThread
    public NetworkActivity_ViewBinding(T target, Context context) {
        this.target = target;
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second unbind throws, because the first one clears the target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;
    }
}
