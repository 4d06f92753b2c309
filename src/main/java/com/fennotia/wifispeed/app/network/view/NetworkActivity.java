package com.fennotia.wifispeed.app.network.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import butterknife.OnClick;

import com.fennotia.wifispeed.BaseActivity;
import com.fennotia.wifispeed.R;

public class NetworkActivity extends BaseActivity {

    private NetworkFragment networkFragment;

    FragmentManager mFragmentManager;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_network;
    }

    @Override
    protected void initPresenter() {

    }

    @Override
    protected void initView() {
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is added here rather than in initView, and only on a first creation: a
        // restored activity gets it back from the FragmentManager. commitAllowingStateLoss avoids
        // an exception if state was already saved, but then the add is not recorded in the saved
        // state.
        mFragmentManager = getSupportFragmentManager();
        if (savedInstanceState == null) {
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            networkFragment = new NetworkFragment();
            transaction.add(R.id.tab_content, networkFragment);
            transaction.commitAllowingStateLoss();
        }
    }

    @OnClick({})
    public void onViewClick(View view) {
        switch (view.getId()) {

        }
    }
}
