/*
 * Base for the app's activities: onCreate sets the subclass's layout, binds its annotated views,
 * sets mContext, then calls initPresenter, initView and fitScreen in that order. Subclasses supply
 * the layout id and the two init steps, and may override fitScreen.
 */
package com.fennotia.wifispeed;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import butterknife.ButterKnife;

public abstract class BaseActivity extends FragmentActivity {

    /**
     * Holds the activity itself once onCreate has run, before the init hooks are called. It is
     * null until then.
     */
    protected Context mContext;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // Same order as BaseFragment: views are bound and mContext is set before initPresenter
        // and initView, which may use them.
        ButterKnife.bind(this);
        mContext = this;
        initPresenter();
        initView();
        fitScreen();
    }

    /**
     * 获取布局ID
     */
    protected abstract int getLayoutId();

    /**
     * 初始化Presenter
     */
    protected abstract void initPresenter();

    /**
     * 初始化View
     */
    protected abstract void initView();

    /**
     * Optional hook, called last, after initView.
     */
    public void fitScreen() {

    }
}
