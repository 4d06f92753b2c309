/*
 * Base for the app's fragments. onCreateView inflates the layout a subclass names and binds its
 * ButterKnife fields to that view. It then stores the host activity as mContext and calls
 * initPresenter, initView and fitScreen in that order before returning the root view.
 */
package com.fennotia.wifispeed;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

public abstract class BaseFragment extends Fragment {

    protected Context mContext;

    protected View mRootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(getContentViewID(), container, false);

        ButterKnife.bind(this, mRootView);
        // mContext is set only after binding, so it is null until onCreateView runs, though the
        // three hooks below can already use it.
        mContext = getActivity();
        initPresenter();
        initView();
        fitScreen();

        return mRootView;
    }

    /**
     * 获取ContentViewID
     */
    public abstract int getContentViewID();

    /**
     * 初始化Presenter
     */
    public abstract void initPresenter();

    /**
     * 初始化View
     */
    public abstract void initView();

    public void fitScreen(){

    }
}
