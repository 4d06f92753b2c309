/*
 * Shows one promoted app at a time from a list the presenter loads, and puts trying that app in
 * front of the deep-optimise page. initView asks the presenter for the list. getAppListSuccess
 * copies a non-empty result, swaps the loading text for the app card and draws the app at appIndex
 * through getAppObject. The change button steps appIndex, and getAppObject wraps it to 0 past the
 * end. The first unlock tap opens the shown app's page and adds points, and the next tap opens
 * OptimizeDeepActivity and closes this page.
 */
package com.fennotia.wifispeed.app.main.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.fennotia.wifispeed.BaseActivity;
import com.fennotia.wifispeed.R;
import com.fennotia.wifispeed.WebActivity;
import com.fennotia.wifispeed.app.main.presenter.OptimizeDeepMainContract;
import com.fennotia.wifispeed.app.main.presenter.OptimizeDeepMainPresenter;
import com.fennotia.wifispeed.entity.AppAdsEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 深度优化，app展示
 */

public class OptimizeDeepMainActivity extends BaseActivity implements OptimizeDeepMainContract.View {

    @BindView(R.id.img_optimize_app_icon)
    ImageView imgAppIcon;
    @BindView(R.id.tv_app_name)
    TextView tvAppName;
    @BindView(R.id.tv_app_size)
    TextView tvAppSize;
    @BindView(R.id.tv_app_slogan)
    TextView tvAppSlogan;
    @BindView(R.id.img_app_change)
    ImageView imgAppChange;
    @BindView(R.id.tv_percent)
    TextView tvPercent;
    @BindView(R.id.layout_app_content)
    RelativeLayout layoutAppContent;
    @BindView(R.id.layout_progress)
    LinearLayout layoutProgress;
    @BindView(R.id.pb_percent)
    ProgressBar mProgressBar;
    @BindView(R.id.tv_app_loading)
    TextView tvAppLoading;
    @BindView(R.id.btn_unlock)
    TextView tvUnlock;
    @BindView(R.id.tv_app_task)
    TextView tvTask;

    private OptimizeDeepMainPresenter mOptimizeDeepMainPresenter;
    private List<AppAdsEntity> mAppList = new ArrayList<>();

    /**
     * Position in mAppList of the app on show; it can pass the end until getAppObject wraps it.
     */
    int appIndex = 0;

    /**
     * Points live only in this field, so each new page starts at 0 and needs one tap on the app's
     * page before unlock goes through.
     */
    private float currentPoints = 0;
    private final float needPoints = 10;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_optimize_deep_main;
    }

    @Override
    protected void initPresenter() {
        mOptimizeDeepMainPresenter = new OptimizeDeepMainPresenter(this);
    }

    @Override
    protected void initView() {

        mOptimizeDeepMainPresenter.getAppList(mContext);

    }

    @OnClick({R.id.layout_back, R.id.img_app_change, R.id.btn_unlock})
    public void onViewClick(View v) {

        switch (v.getId()) {

            case R.id.layout_back:
                finish();
                break;

            case R.id.img_app_change:
                // With 3 apps, appIndex 2 becomes 3, which getAppObject resets to 0, showing the
                // first app. Before the list arrives appIndex still grows, and it is wrapped once
                // the list is drawn.
                appIndex ++;
                getAppObject(appIndex);
                break;

            case R.id.btn_unlock:
                // One earlier tap that opened an app's page added 10, which is enough to pass this
                // check.
                if(currentPoints > 0){
                    Intent intent=new Intent(mContext, OptimizeDeepActivity.class);
                    startActivity(intent);
                    finish();
                }else if (!mAppList.isEmpty()) {
                    // Trying the app on show (its page) earns the points that unlock.
                    AppAdsEntity app = mAppList.get(appIndex);
                    Intent intent = new Intent(mContext, WebActivity.class);
                    intent.putExtra("title", app.getAdName());
                    intent.putExtra("url", app.getAdUrl());
                    startActivity(intent);
                    // Points are added as soon as the page is opened, not when the user comes
                    // back.
                    currentPoints += needPoints;
                }
                break;
        }

    }

    public static void getAppData(){



    }

    @Override
    public void getAppListSuccess(List<AppAdsEntity> list) {

        // A null or empty result leaves the loading text showing, the card hidden and any earlier
        // list as it was.
        if (list != null && list.size() > 0) {

            mAppList.clear();
            mAppList.addAll(list);

            tvAppLoading.setVisibility(View.GONE);
            layoutAppContent.setVisibility(View.VISIBLE);

            // appIndex may have been stepped while loading; getAppObject wraps it if it is out of
            // range.
            getAppObject(appIndex);

        }
    }

    @Override
    public void getAppListFail() {

    }

    @Override
    public void getAppObject(int index) {

        // Nothing is drawn while the list is empty, and appIndex is left as it is.
        if (mAppList != null && mAppList.size() > 0) {
            if(index < mAppList.size()){
                AppAdsEntity appAdsEntity = mAppList.get(index);
                tvAppName.setText(appAdsEntity.getAdName());
                tvAppSize.setText(appAdsEntity.getAdSize());
                tvAppSlogan.setText(appAdsEntity.getAdtext());
                // Glide loads the icon URL in the background and sets it into imgAppIcon when
                // ready; a newer request on the same view replaces an older one.
                Glide.with(mContext)
                        .load(appAdsEntity.getAdIconUrl())
                        .into(imgAppIcon);
            }else {
                // past the last app, wrap around to the first one
                appIndex = 0;
                // The recursion stops at once, since 0 is in range for a non-empty list.
                getAppObject(appIndex);
            }
        }
    }

}
