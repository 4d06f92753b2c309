/*
 * Runs the deep-optimise screen. A tap on the start label spins the circle bar and counts the
 * three percent rows up one after another, and when the last row ends the finished state is shown
 * and flag 1 is saved. On a later visit initView reads that flag and goes straight to the finished
 * state with all three OK icons showing. Control passes from onViewClick to
 * startCircleBarAnimation and startProgressPercentAnimation(0), which chains itself through each
 * row's end listener until it reaches showDeepOptimizedPhoneView. mCircleBarAnimator is shared by
 * the start, finish and onDestroy paths, and mTvPercentList must be filled in initView before any
 * row runs.
 */
package com.fennotia.wifispeed.app.main.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.fennotia.wifispeed.BaseActivity;
import com.fennotia.wifispeed.R;
import com.fennotia.wifispeed.app.main.presenter.OptimizeDeepContract;
import com.fennotia.wifispeed.app.main.presenter.OptimizeDeepPresenter;
import com.fennotia.wifispeed.support.SharedPreferencesManager;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 深度优化页面
 */

public class OptimizeDeepActivity extends BaseActivity implements OptimizeDeepContract.View {

    @BindView(R.id.img_optimize_deep_top_rocket)
    ImageView imgOptimizeTopRocket;
    @BindView(R.id.img_optimize_deep_top_ok)
    ImageView imgOptimizeTopOk;
    @BindView(R.id.img_optimize_deep_circle_bar)
    ImageView imgOptimizeTopBar;
    @BindView(R.id.tv_optimize_deep_tips)
    TextView tvOptimizeDeepTips;
    @BindView(R.id.tv_deep_start)
    TextView tvDeepStart;
    @BindView(R.id.tv_optimize_deep_confirm)
    TextView tvOptimizeComfirm;
    @BindView(R.id.tv_optimize_deep_percent_1)
    TextView tvPercent1;
    @BindView(R.id.tv_optimize_deep_percent_2)
    TextView tvPercent2;
    @BindView(R.id.tv_optimize_deep_percent_3)
    TextView tvPercent3;
    @BindView(R.id.img_optimize_deep_ok_1)
    ImageView imgPercentOk1;
    @BindView(R.id.img_optimize_deep_ok_2)
    ImageView imgPercentOk2;
    @BindView(R.id.img_optimize_deep_ok_3)
    ImageView imgPercentOk3;

    /**
     * Percent rows in on-screen order. Positions 0, 1 and 2 here match cases 0, 1 and 2 in the row
     * end listener, which show imgPercentOk1 to 3, so both orders must stay in step.
     */
    List<TextView> mTvPercentList = new ArrayList<>();

    OptimizeDeepPresenter mOptimizeDeepPresenter;
    /**
     * The bar's endless turn, cancelled once the run is done or the page goes.
     */
    ObjectAnimator mCircleBarAnimator;

    @Override
    protected void onCreate( @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Only the spin is cancelled here; the row chain keeps its own animators and instead
        // checks isDestroyed when each one ends.
        super.onDestroy();
        if (mCircleBarAnimator != null) {
            mCircleBarAnimator.cancel();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_optimize_deep;
    }

    @Override
    protected void initPresenter() {
        mOptimizeDeepPresenter  = new OptimizeDeepPresenter(this);
    }

    @Override
    protected void initView() {

        // Clearing first keeps the list at exactly three rows if initView runs again, and
        // startProgressPercentAnimation relies on that size to stop at index 3.
        mTvPercentList.clear();
        mTvPercentList.add(tvPercent1);
        mTvPercentList.add(tvPercent2);
        mTvPercentList.add(tvPercent3);

        // Flag 1 is written by showDeepOptimizedPhoneView, so a page that already finished opens
        // finished: start label and percent texts hidden, all OK icons shown. The finished view
        // replays its 1 s fade here and saves the flag again.
        if(SharedPreferencesManager.getOptimizeDeepFlag(mContext)==1){
            showDeepOptimizedPhoneView();
            tvDeepStart.setVisibility(View.GONE);
            tvPercent1.setVisibility(View.GONE);
            tvPercent2.setVisibility(View.GONE);
            tvPercent3.setVisibility(View.GONE);
            imgPercentOk1.setVisibility(View.VISIBLE);
            imgPercentOk2.setVisibility(View.VISIBLE);
            imgPercentOk3.setVisibility(View.VISIBLE);
        }

    }

    @OnClick({R.id.layout_back, R.id.tv_deep_start, R.id.tv_optimize_deep_confirm})
    public void onViewClick(View v) {
        switch (v.getId()) {
            // Back and confirm both close the page; confirm is only made visible when the finish
            // fade starts.
            case R.id.layout_back:
            case R.id.tv_optimize_deep_confirm:
                finish();
                break;
            case R.id.tv_deep_start:
                // Hiding the start label first stops a second tap from launching a second spin and
                // a second row chain alongside the first.
                tvDeepStart.setVisibility(View.GONE);
                tvOptimizeDeepTips.setText("正在进行深度优化");
                startCircleBarAnimation();
                startProgressPercentAnimation(0);
                break;
        }
    }

    /**
     * This is the finished state. It stores flag 1 for the next visit and stops and hides the
     * spinning bar. Over 1 s it fades the rocket out while the OK icon and the confirm button fade
     * in.
     */
    @Override
    public void showDeepOptimizedPhoneView() {

        tvOptimizeDeepTips.setText("深度优化已完成");
        if (mCircleBarAnimator != null) {
            mCircleBarAnimator.cancel();
        }
        imgOptimizeTopBar.setVisibility(View.GONE);
        SharedPreferencesManager.saveOptimizeDeepFlag(mContext,1);

        // Runs 1 to 0. The rocket's alpha follows the value and the OK icon and confirm button
        // take 1 minus it, so at 0.25 the rocket is at 0.25 and the other two at 0.75.
        ValueAnimator animator = ValueAnimator.ofFloat(1, 0);
        animator.setDuration(1000);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float percent = (float) animation.getAnimatedValue();
                ViewHelper.setAlpha(imgOptimizeTopRocket,percent);
                ViewHelper.setAlpha(imgOptimizeTopOk,1-percent);
                ViewHelper.setAlpha(tvOptimizeComfirm,1-percent);
            }
        });

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // Shown when the fade begins, with the update listener driving their alpha up from
                // 0.
                imgOptimizeTopOk.setVisibility(View.VISIBLE);
                tvOptimizeComfirm.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The rocket is fully transparent only at the end, so it leaves the layout then
                // rather than at start.
                imgOptimizeTopRocket.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animator.start();

    }

    /**
     * The bar turns once every 800 ms at a constant speed and repeats until
     * showDeepOptimizedPhoneView or onDestroy cancels it.
     */
    @Override
    public void startCircleBarAnimation() {

        // Turns the bar's rotation property from 0 to 360 degrees; the linear interpolator keeps
        // the speed even, so no pause shows where one turn repeats into the next.
        ObjectAnimator animator = ObjectAnimator.ofFloat(imgOptimizeTopBar,"rotation", 0.0F, 360.0F);
        animator.setDuration(800);
        animator.setInterpolator(new LinearInterpolator());

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // Makes the bar visible as it starts turning; the finished view sets it GONE.
                imgOptimizeTopBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.start();
        // Kept so the finish and destroy paths can cancel it, since the infinite repeat count
        // never lets it end on its own.
        mCircleBarAnimator = animator;

    }

    /**
     * Row index counts from 0% to 100% over 4 s, is swapped for its OK icon, and then index+1
     * starts, unless the page has gone. Once index reaches the list size, which is 3, the finished
     * view is shown. That makes the three rows run one after another, 12 s in all.
     */
    @Override
    public void startProgressPercentAnimation(int index) {

        // End of the chain: with three rows, index 3 means every row has finished.
        if(index >= mTvPercentList.size()){
            showDeepOptimizedPhoneView();
        }else {
            // ofInt yields Integer animated values, which is why the update listener casts to int.
            ValueAnimator animator = ValueAnimator.ofInt(0, 100);
            animator.setDuration(4000);
            animator.setInterpolator(new DecelerateInterpolator());

            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (int) animation.getAnimatedValue();
                    // index is captured by this listener, so each animator writes only to its own
                    // row.
                    mTvPercentList.get(index).setText(value+"%");
                }
            });

            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // A page closed midway stops here, so the run is not saved as done.
                    if (isDestroyed()) {
                        return;
                    }

                    // The finished row's percent text is swapped for its OK icon.
                    mTvPercentList.get(index).setVisibility(View.GONE);

                    switch (index){
                        case 0:
                            imgPercentOk1.setVisibility(View.VISIBLE);
                            break;
                        case 1:
                            imgPercentOk2.setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            imgPercentOk3.setVisibility(View.VISIBLE);
                            break;
                    }
                    // Starting the next row from this end listener is what makes the rows run in
                    // sequence, each one beginning 4 s after the previous one began.
                    startProgressPercentAnimation(index+1);

                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            animator.start();
        }

    }

}
