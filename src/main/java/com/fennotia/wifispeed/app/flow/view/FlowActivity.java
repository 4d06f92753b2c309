/*
 * Hosts the traffic screen. It uses activity_flow as its layout, places one FlowFragment in the
 * tab_content container on a fresh start, and closes when the back layout is tapped.
 */
package com.fennotia.wifispeed.app.flow.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import butterknife.OnClick;

import com.fennotia.wifispeed.BaseActivity;
import com.fennotia.wifispeed.R;

/**
 *  流量 Activity
 */
public class FlowActivity extends BaseActivity
        {

    /**
     * Holds the single fragment instance this activity adds in its first onCreate. A restored
     * activity gets its fragment back from the FragmentManager and leaves this null.
     */
    FlowFragment flowFragment;

    /**
     * Support fragment manager, fetched in onCreate right after super.onCreate and used only to
     * add the fragment.
     */
    FragmentManager mFragmentManager;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_flow;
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

        mFragmentManager = getSupportFragmentManager();
        // A fragment is added only on a fresh start. After a restore, the FragmentManager
        // re-attaches the saved fragment, so adding another here would stack a second FlowFragment
        // in tab_content.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            flowFragment = new FlowFragment();
            transaction.add(R.id.tab_content, flowFragment);
            // commitAllowingStateLoss lets the commit proceed even after state has been saved. In
            // that case the transaction may be lost rather than throwing.
            transaction.commitAllowingStateLoss();
        }


    }

    @OnClick({R.id.layout_back})
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.layout_back:
                finish();
                break;
        }
    }


}
