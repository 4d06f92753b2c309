/*
 * Plays a scripted optimisation run, then shows a results page with network figures and ad
 * content. OptimizePresenter fills that page through the OptimizeContract.View callbacks, and an
 * ad SDK callback fills the top banner. The animation chain reads and writes the score, Wi-Fi
 * percentage, item count and optimise time through SharedPreferencesManager. When the run finishes
 * it posts OptimizeOkEvent on EventBus. mHandler brings both the ad result and the delayed
 * end-of-run signal onto the UI thread.
 */
package com.fennotia.wifispeed.app.main.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.mivemex.addex.api.MKAdCommon;
import com.mivemex.addex.api.MKAdLoader;
import com.mivemex.addex.api.MKNativeAd;
import com.mivemex.addex.api.MKNativeAdInfo;
import com.mivemex.addex.api.MKNativeAdListener;
import com.bumptech.glide.Glide;
import com.fennotia.wifispeed.BaseActivity;
import com.fennotia.wifispeed.DownloadService;
import com.fennotia.wifispeed.R;
import com.fennotia.wifispeed.WebActivity;
import com.fennotia.wifispeed.app.flow.view.FlowActivity;
import com.fennotia.wifispeed.app.main.presenter.OptimizeContract;
import com.fennotia.wifispeed.app.main.presenter.OptimizePresenter;
import com.fennotia.wifispeed.common.NetworkUtil;
import com.fennotia.wifispeed.common.ScreenUtil;
import com.fennotia.wifispeed.common.Tools;
import com.fennotia.wifispeed.entity.NetworkSpeedEntity;
import com.fennotia.wifispeed.entity.NewsEntity;
import com.fennotia.wifispeed.support.SharedPreferencesManager;
import com.fennotia.wifispeed.support.eventbus.MainTabEvent;
import com.fennotia.wifispeed.support.eventbus.OptimizeOkEvent;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.Callback;

/**
 * Runs the optimisation screen as one chain of animations. Each group's four labels are swapped
 * in, then its three steps tick through, and after the last group the score is counted up. At the
 * end the results panel and ads slide in. Every stage starts the next from an animator callback,
 * while the screen lasts.
 */
public class OptimizeActivity extends BaseActivity implements OptimizeContract.View {
    @BindView(R.id.layout_top) FrameLayout layoutTop;
    @BindView(R.id.layout_unoptimize) RelativeLayout layoutUnOptimize;
    @BindView(R.id.layout_optimized) ScrollView svOptimized;
    @BindView(R.id.img_optimize_circle) ImageView imgCircle;
    @BindView(R.id.img_optimize_count_circle_bar) ImageView imgOptimizeCircleCountBar;

    @BindView(R.id.layout_optimize_count_circle) FrameLayout layoutOptimizeCircleCount;
    @BindView(R.id.layout_optimize_rocket) FrameLayout layoutRocket;
    @BindView(R.id.img_optimize_rocket) ImageView imgRocket;
    @BindView(R.id.img_optimize_rocket_bottom) ImageView imgRocketBottom;
    @BindView(R.id.layout_optimize_score) FrameLayout layoutScore;
    @BindView(R.id.img_optimize_circle_after_1) ImageView imgCircleAfter1;
    @BindView(R.id.img_optimize_circle_after_2) ImageView imgCircleAfter2;
    @BindView(R.id.img_optimize_circle_after_3) ImageView imgCircleAfter3;
    @BindView(R.id.img_optimize_item_title) ImageView imgOptimzeItemTitle;
    @BindView(R.id.tv_optimize_item_1) TextView tvOptimizeItem1;
    @BindView(R.id.tv_optimize_item_2) TextView tvOptimizeItem2;
    @BindView(R.id.tv_optimize_item_3) TextView tvOptimizeItem3;
    @BindView(R.id.img_optimize_item_1) ImageView imgOptimizeItem1;
    @BindView(R.id.img_optimize_item_2) ImageView imgOptimizeItem2;
    @BindView(R.id.img_optimize_item_3) ImageView imgOptimizeItem3;

    @BindView(R.id.tv_optimize_score) TextView tvOptimizeScore;
    @BindView(R.id.tv_optimize_count) TextView tvOptimizeCount;
    @BindView(R.id.tv_optimize_tips) TextView tvOptimizeTips;
    @BindView(R.id.tv_optimize_item_title) TextView tvOptimizeItemTitle;

    /**
     * The four labels rewritten by changeOptimizeItem: index 0 is the group title and indices 1 to
     * 3 are the step rows, matching columns 0 to 3 of each itemContent row.
     */
    List<TextView> optimizeTvList = new ArrayList<>();

    @BindView(R.id.tv_optimize_network_avg) TextView tvOptimizeNetworkAvg;
    @BindView(R.id.tv_optimize_network_max) TextView tvOptimizeNetworkMax;
    @BindView(R.id.tv_optimize_network_avg_unit) TextView tvOptimizeNetworkAvgUnit;
    @BindView(R.id.tv_optimize_network_max_unit) TextView tvOptimizeNetworkMaxUnit;
    @BindView(R.id.tv_optimize_network_delay) TextView tvOptimizeNetworkDelay;

    @BindView(R.id.layout_optimize_network) LinearLayout layoutOptimizeNetwork;
    @BindView(R.id.layout_optimize_app_clear) LinearLayout layoutOptimizeAppClear;
    @BindView(R.id.layout_optimize_surfing) LinearLayout layoutOptimizeSurfing;
    @BindView(R.id.layout_optimize_ads) LinearLayout layoutOptimizeAds;
    List<View> optimizedItemViewList = new ArrayList<>();

    @BindView(R.id.img_ad_pic_top) ImageView imgAdPicTop;
    @BindView(R.id.layout_ad_pic_top) RelativeLayout layoutAcPicTop;
    /**
     * The first ad returned by the loader; null until one arrives, so taps on the banner do
     * nothing before then.
     */
    private MKNativeAdInfo mMKNativeAdInfo;
    /**
     * Text shown for the ad: its first text entry, or an empty string when there is none; used as
     * the web page title or the download's app name.
     */
    private String mAdName;

    /**
     * Message codes for mHandler: the end of the score count-up, and a native ad being ready to
     * bind.
     */
    private final int MSG_PROGRESS_DONE = 0;
    private final int MSG_AD_LOAD_SUCCESS = 1;

    /**
     * Created in onCreate with the no-argument constructor, so it binds to the looper of the
     * thread that builds it, the UI thread.
     */
    Handler mHandler;
    /**
     * Mark which of the three step states startItemProgressing has already applied for the current
     * group; reset at the start of each group's run so each state is set once per group.
     */
    boolean step1 = false, step2 = false, step3 = false;
    /**
     * The rocket and circle animators, which repeat without end; cancelled when the screen goes.
     */
    List<Animator> mEndlessAnimators = new ArrayList<>();

    OptimizePresenter mOptimizePresenter;
    Callback.Cancelable httpDownload;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Called after super.onCreate, so mHandler exists by the time the run or the ad load can
        // post to it.
        initHandler();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A run left midway ends here: the endless animators stop, and neither the chain's next
        // stage nor a message still due saves a score or tells other screens of it.
        for (Animator animator : mEndlessAnimators) {
            animator.cancel();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_optimize;
    }

    @Override
    protected void initPresenter() {
        mOptimizePresenter = new OptimizePresenter(this);
    }

    /**
     * The back and clear buttons close this screen; the deep-optimise button opens another screen
     * and keeps this one; the banner acts on the loaded ad.
     */
    @OnClick({R.id.layout_back, R.id.tv_optimize_app_clear, R.id.img_ad_pic_top, R.id.tv_optimize_wifi})
    public void onViewClick(View view) {
        switch (view.getId()) {
        case R.id.layout_back:
            finish();
            break;
        case R.id.tv_optimize_app_clear:
            startActivity(new Intent(mContext, FlowActivity.class));
            finish();
            break;
        case R.id.tv_optimize_wifi:
            startActivity(new Intent(mContext, OptimizeDeepMainActivity.class));
            break;
        case R.id.img_ad_pic_top:
            // The banner can be tapped before any ad has loaded, so a null ad is ignored.
            if (mMKNativeAdInfo != null) {
                // Action 1 opens the ad's landing URL in WebActivity with type 1; action 2
                // downloads from it through DownloadService; any other action does nothing.
                if (mMKNativeAdInfo.getAction() == 1) {
                    mMKNativeAdInfo.onClick(true);
                    Intent intent = new Intent(mContext, WebActivity.class);
                    intent.putExtra("title", mAdName);
                    intent.putExtra("url", mMKNativeAdInfo.getLandingUrl());
                    intent.putExtra("type", 1);
                    startActivity(intent);
                } else if (mMKNativeAdInfo.getAction() == 2) {
                    mMKNativeAdInfo.onClick(false);
                    Intent intent = new Intent(mContext, DownloadService.class);
                    intent.putExtra("url", mMKNativeAdInfo.getLandingUrl());
                    // The current time in milliseconds becomes the file name, so two downloads
                    // started in different milliseconds get different names.
                    intent.putExtra("filename", String.valueOf(System.currentTimeMillis()));
                    intent.putExtra("appname", mAdName);
                    startService(intent);
                }
            }
            break;
        }
    }

    @Override
    protected void initView() {
        // Cleared first so the lists hold exactly these views in this order even if initView runs
        // again.
        optimizeTvList.clear();
        optimizeTvList.add(tvOptimizeItemTitle);
        optimizeTvList.add(tvOptimizeItem1);
        optimizeTvList.add(tvOptimizeItem2);
        optimizeTvList.add(tvOptimizeItem3);

        optimizedItemViewList.clear();
        optimizedItemViewList.add(layoutOptimizeNetwork);
        optimizedItemViewList.add(layoutOptimizeAppClear);
        optimizedItemViewList.add(layoutOptimizeSurfing);
        optimizedItemViewList.add(layoutOptimizeAds);

        // Starts the animation chain; the fetches below run in parallel, and their results land on
        // the hidden results page before it is shown.
        showOptimizingView();
        // The results page's delay, speed, news rows and top ad are fetched while the run plays.
        mOptimizePresenter.getWifiDelays();
        mOptimizePresenter.getWifiSpeedInfo();
        mOptimizePresenter.getAdsList();
        addPicTopAd();
    }

    @Override
    public void fitScreen() {
        super.fitScreen();

        RelativeLayout.LayoutParams adPicTopLp = (RelativeLayout.LayoutParams)imgAdPicTop.getLayoutParams();
        adPicTopLp.width = ScreenUtil.getScreenWidth(mContext);
        // Keeps the banner at 2:1 across the full screen width, e.g. width 1080 gives height 1080
        // * 320 / 640 = 540.
        adPicTopLp.height = (adPicTopLp.width * 320) / 640;
        imgAdPicTop.setLayoutParams(adPicTopLp);
    }

    /* 消息处理 */
    private void initHandler() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // A delayed message can arrive after the screen is gone; it is dropped then, so
                // nothing is saved or posted.
                if (isDestroyed()) {
                    return;
                }
                switch (msg.what) {
                case MSG_PROGRESS_DONE:
                    // Sent only after startScoreAddAnimation's count-up, so the score and item
                    // count it saved are stored.
                    SharedPreferencesManager.saveOptimizeTime(mContext, System.currentTimeMillis());

                    EventBus.getDefault().post(new OptimizeOkEvent());
                    // Saves the time, then tells listeners, then starts the results transition,
                    // all in that order on the UI thread.
                    showNetworkAndAdsView();
                    break;
                case MSG_AD_LOAD_SUCCESS:
                    // The SDK callback set mMKNativeAdInfo before sending this message; the banner
                    // appears only now, on the UI thread.
                    if (mMKNativeAdInfo != null) {
                        layoutAcPicTop.setVisibility(View.VISIBLE);

                        List<MKAdCommon.Image> imgList = mMKNativeAdInfo.getImage();
                        if (imgList != null) {
                            if (imgList.size() > 0)
                                Glide.with(mContext).load(imgList.get(0).url).into(imgAdPicTop);
                        }

                        // With no text list, or an empty one, mAdName falls back to an empty
                        // string, so the click handlers never pass null.
                        List<MKAdCommon.Text> texts = mMKNativeAdInfo.getText();
                        if (texts != null) {
                            if (texts.size() > 0) {
                                mAdName = texts.get(0).content;
                            } else {
                                mAdName = "";
                            }
                        } else {
                            mAdName = "";
                        }

                        // Registers the banner view with the SDK as showing this ad after the
                        // image load has been started.
                        mMKNativeAdInfo.onView(imgAdPicTop);
                    }

                    break;
                default:
                    break;
                }
            }
        };
    }

    /* 更新wifi Delay View */
    @Override
    public void updateWifiDelayView(String delay) {
        tvOptimizeNetworkDelay.setText(delay);
    }

    /* 更新wifi 网速 View */
    @Override
    public void updateWifiSpeedView(NetworkSpeedEntity speedEntity) {
        // Average and maximum are each split into a number and a unit by NetworkUtil, so the two
        // TextViews per figure must get the same speed value.
        tvOptimizeNetworkAvg.setText(NetworkUtil.formatNetSpeed(speedEntity.getAvgSpeed()));
        tvOptimizeNetworkAvgUnit.setText(NetworkUtil.formatNetSpeedUnit(speedEntity.getAvgSpeed()));
        tvOptimizeNetworkMax.setText(NetworkUtil.formatNetSpeed(speedEntity.getMaxSpeed()));
        tvOptimizeNetworkMaxUnit.setText(NetworkUtil.formatNetSpeedUnit(speedEntity.getMaxSpeed()));
    }

    /* 添加顶部图片 广告 */
    @Override
    public void addPicTopAd() {
        try {
            MKNativeAd ad = new MKNativeAd();
            ad.setSlotId("YOUR_AD_SLOT_ID");
            ad.setAdNum(1);
            // The listener keeps only the first ad of a non-empty list; a null or empty list and a
            // failure all leave the banner hidden.
            ad.setListener(new MKNativeAdListener() {
                public void onSuccess(String key, List<MKNativeAdInfo> list) {
                    if (list != null) {
                        if (list.size() > 0) {
                            mMKNativeAdInfo = list.get(0);
                            // The loader's thread is not known here, so view work is handed to
                            // mHandler rather than done in this callback.
                            mHandler.sendEmptyMessage(MSG_AD_LOAD_SUCCESS);
                        }
                    }
                }

                public void onFail(String key, MKAdCommon.ErrCode errCode) {

                }
            });

            // The 3500 passed here is the loader's timeout argument; loading errors are caught and
            // leave the banner hidden.
            MKAdLoader.loadAd(ad, 3500, mContext);
        } catch (Exception e) {

        }
    }

    /* 显示 优化中 */
    @Override
    public void showOptimizingView() {
        // 火箭 动画
        ObjectAnimator rocketAnimator = ObjectAnimator.ofFloat(imgRocket, "translationY", 0f, -10f);
        // The rocket moves up 10 px while its base moves down 10 px, each over 400 ms, reversing
        // forever, so the two parts pull apart and come back together.
        rocketAnimator.setDuration(400);
        rocketAnimator.setRepeatCount(Animation.INFINITE);
        rocketAnimator.setRepeatMode(Animation.REVERSE);
        rocketAnimator.start();
        mEndlessAnimators.add(rocketAnimator);

        ObjectAnimator rocketBottomAnimator = ObjectAnimator.ofFloat(imgRocketBottom, "translationY", 0f, 10f);
        rocketBottomAnimator.setDuration(400);
        rocketBottomAnimator.setRepeatCount(Animation.INFINITE);
        rocketBottomAnimator.setRepeatMode(Animation.REVERSE);
        rocketBottomAnimator.start();
        mEndlessAnimators.add(rocketBottomAnimator);

        // 圈动画
        ObjectAnimator circleAnimator = ObjectAnimator.ofFloat(imgCircle, "rotation", 0, 360);
        // One full turn every 700 ms at a constant rate; the count bar below turns every 900 ms,
        // so the two rings drift against each other.
        circleAnimator.setDuration(700);
        circleAnimator.setInterpolator(new LinearInterpolator());
        circleAnimator.setRepeatCount(Animation.INFINITE);
        circleAnimator.start();
        mEndlessAnimators.add(circleAnimator);

        // 计数圈动画
        ObjectAnimator countAnimator = ObjectAnimator.ofFloat(imgOptimizeCircleCountBar, "rotation", 0, 360);
        countAnimator.setDuration(900);
        countAnimator.setInterpolator(new LinearInterpolator());
        countAnimator.setRepeatCount(Animation.INFINITE);
        countAnimator.start();
        mEndlessAnimators.add(countAnimator);

        // 圈圈进度
        imgOptimzeItemTitle.setImageResource(R.mipmap.ic_optimize_item_progressing);
        // The title icon spins as a view Animation rather than an Animator, so it is not in
        // mEndlessAnimators; startItemProgressing clears it after the last group.
        startProgressingCircleAnimation(imgOptimzeItemTitle);

        // Starts group 0 at its title label; each later stage is started from the end callback of
        // the one before.
        changeOptimizeItem(0, 0);
    }

    /* 显示 优化后的分数 View */
    @Override
    public void showOptimizedScoreView() {
        // The animator only produces values, and the update listener applies each one as both X
        // and Y scale of layoutTop. With one reverse repeat it shrinks from 1.0 to 0.1 in 200 ms
        // and grows back in another 200 ms. AnticipateInterpolator first moves the value briefly
        // the other way, above 1.0, before it shrinks.
        ObjectAnimator anim = ObjectAnimator.ofFloat(layoutTop, "zhy", 1.0f, 0.1f);
        anim.setDuration(200);
        anim.setInterpolator(new AnticipateInterpolator());
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float cVal = (float) animation.getAnimatedValue();
                layoutTop.setScaleX(cVal);
                layoutTop.setScaleY(cVal);
            }
        });
        // Start shows the rocket; the swap to the score happens at the repeat, when layoutTop is
        // at its smallest; end begins the count-up.
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                layoutRocket.setVisibility(View.VISIBLE);

                layoutScore.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (isDestroyed()) {
                    return;
                }
                startScoreAddAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                // The swap happens at scale 0.1, so the change of content is hidden while the
                // panel is shrunk.
                layoutRocket.setVisibility(View.GONE);
                layoutScore.setVisibility(View.VISIBLE);
                layoutOptimizeCircleCount.setVisibility(View.GONE);

                // Shows the stored score from before this run; startScoreAddAnimation then counts
                // up from this same value.
                tvOptimizeScore.setText(String.valueOf(SharedPreferencesManager.getCurrentOptimizeScore(mContext)));

                // 开始圈圈出现 动画
                startScoreBgOpenAnimation(imgCircleAfter1, 150);
                // The three rings open from 0.1 to full size over 150, 200 and 250 ms, so the
                // outer ones finish later and the rings appear to spread outward.
                startScoreBgOpenAnimation(imgCircleAfter2, 200);
                startScoreBgOpenAnimation(imgCircleAfter3, 250);
            }
        });
        anim.setRepeatCount(1);
        anim.setRepeatMode(ValueAnimator.REVERSE);
        anim.start();
    }

    /**
     * Like the layoutTop scaling, the values are applied only through the update listener, here
     * growing from 0.1 to 1.0 with deceleration.
     */
    private void startScoreBgOpenAnimation(final View view, long duration) {
        ObjectAnimator anim = ObjectAnimator.ofFloat(view, "zhy", 0.1f, 1.0f);
        anim.setDuration(duration);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float cVal = (float) animation.getAnimatedValue();
                view.setScaleX(cVal);
                view.setScaleY(cVal);
            }
        });
        anim.start();
    }

    /* 开始 添加分数 动画 */
    @Override
    public void startScoreAddAnimation() {
        // Everything is saved before the count-up plays, so the stored score already holds the new
        // value even if the screen closes during the count-up. For example, an old score of 60 and
        // a span of 23 store 83 and count 60 to 83 over 2 s.
        int oldScore = SharedPreferencesManager.getCurrentOptimizeScore(mContext);
        int spanScore = Tools.getRandom(20, 26);
        SharedPreferencesManager.saveOptimizeFlag(mContext, 1);
        SharedPreferencesManager.saveOptimizeCurrentScore(mContext, oldScore + spanScore);

        // The Wi-Fi percentage rises by a random amount and is capped at 95. For example, 85 + 17
        // = 102 is stored as 95, and 70 + 15 is stored as 85.
        int currentWifiPercent = SharedPreferencesManager.getCurrentWifiPercent(mContext);
        currentWifiPercent += Tools.getRandom(15, 20);
        if (currentWifiPercent > 95) {
            currentWifiPercent = 95;
        }
        SharedPreferencesManager.saveCurrentWifiPercent(mContext, currentWifiPercent);

        // 这里先 默认优化x项
        int xn = Tools.getRandom(10, 15);
        // The number of optimised items is a fresh random value each run and is not derived from
        // the 12 steps shown.
        SharedPreferencesManager.saveOptimizeCurrentXn(mContext, xn);

        // Ints from oldScore to oldScore + spanScore over 2000 ms; deceleration makes the number
        // climb fast at first and settle on the final score.
        ValueAnimator animator = ValueAnimator.ofInt(oldScore, oldScore + spanScore);
        animator.setDuration(2000);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int)animation.getAnimatedValue();
                tvOptimizeScore.setText(String.valueOf(value));
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The one-second pause lets the final score stay visible before MSG_PROGRESS_DONE
                // saves the time and opens the results.
                mHandler.sendEmptyMessageDelayed(MSG_PROGRESS_DONE, 1000);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    /**
     * 改变项目内容
     * @param optimizeIndex 大项目索引
     * @param itemIndex 小项目索引
     */
    @Override
    public void changeOptimizeItem(final int optimizeIndex, final int itemIndex) {
        // An index past the four labels ends this step of the chain without starting anything
        // else.
        if (itemIndex < optimizeTvList.size()) {
            // Column 0 of each itemContent row is the group title and columns 1 to 3 are its
            // steps, so itemIndex picks both the label and its text.
            final String content = itemContent[optimizeIndex][itemIndex];

            // The tip always names the group title, column 0, whichever label is being swapped.
            tvOptimizeTips.setText("正在优化" + itemContent[optimizeIndex][0] + "...");
            // Each label fades out over 50 ms and back in over 50 ms through one reverse repeat; a
            // group's four labels take 4 * 100 = 400 ms in turn.
            ValueAnimator anim = ValueAnimator.ofFloat(1.0f, 0.0f);
            anim.setDuration(50);
            anim.setInterpolator(new DecelerateInterpolator());
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float cVal = (float) animation.getAnimatedValue();
                    ViewHelper.setAlpha(optimizeTvList.get(itemIndex), cVal);
                }
            });
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (isDestroyed()) {
                        return;
                    }
                    // After label 3 (3 + 1 >= 4) the group's steps start ticking; otherwise the
                    // next label is swapped.
                    if (itemIndex + 1 >= optimizeTvList.size()) {
                        startItemProgressing(optimizeIndex);
                    } else {
                        changeOptimizeItem(optimizeIndex, itemIndex + 1);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    // The text is replaced at the repeat, when alpha has reached 0, so the old and
                    // new text are never seen mid-fade.
                    optimizeTvList.get(itemIndex).setText(content);
                }
            });
            anim.setRepeatCount(1);
            anim.setRepeatMode(ValueAnimator.REVERSE);
            anim.start();
        }
    }

    /**
     * 开始圈圈动画
     * @param view
     */
    @Override
    public void startProgressingCircleAnimation(View view) {
        // Pivot at half the view's own width and height, so the icon spins about its centre, one
        // turn per 700 ms until clearAnimation stops it.
        RotateAnimation rotateAnimation = new RotateAnimation(0f, 360.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(700);
        rotateAnimation.setRepeatCount(RotateAnimation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        // A view Animation, so the same view can be given a new one or cleared without touching
        // the Animator chain.
        view.startAnimation(rotateAnimation);
    }

    /**
     * 开始对应项 Item进度加载
     * @param optimizeIndex 大项目索引
     */
    @Override
    public void startItemProgressing(final int optimizeIndex) {
        // Only indices inside itemContent run; past its four rows nothing starts.
        if (optimizeIndex < itemContent.length) {
            // A linear 0 to 200 over 4000 ms serves as a clock, 20 ms per unit: step 2 starts at
            // 75 (1.5 s) and step 3 at 145 (2.9 s).
            ValueAnimator anim = ValueAnimator.ofInt(0, 200);
            anim.setDuration(4000);
            anim.setInterpolator(new LinearInterpolator());
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int cVal = (int)animation.getAnimatedValue();
                    // The first frame always has a value of at least 0, so step 1 begins at once.
                    // The else-if chain applies at most one step per frame.
                    if (cVal >= 0 && !step1) {
                        step1 = true;
                        imgOptimizeItem1.setImageResource(R.mipmap.ic_optimize_item_progressing);
                        imgOptimizeItem2.setImageResource(R.mipmap.ic_optimize_item_wait);
                        imgOptimizeItem3.setImageResource(R.mipmap.ic_optimize_item_wait);

                        startProgressingCircleAnimation(imgOptimizeItem1);
                        // The counter numbers steps across groups as index * 3 + 1 to + 3; group 1
                        // shows 4, 5 and 6, and the last group ends on 12.
                        tvOptimizeCount.setText(String.valueOf(optimizeIndex * 3 + 1));
                    } else if (cVal >= 75 && !step2) {
                        step2 = true;
                        imgOptimizeItem1.clearAnimation();
                        imgOptimizeItem1.setImageResource(R.mipmap.ic_optimize_item_ok);
                        imgOptimizeItem2.setImageResource(R.mipmap.ic_optimize_item_progressing);
                        imgOptimizeItem3.setImageResource(R.mipmap.ic_optimize_item_wait);

                        startProgressingCircleAnimation(imgOptimizeItem2);
                        tvOptimizeCount.setText(String.valueOf(optimizeIndex * 3 + 2));
                    } else if (cVal >= 145 && !step3) {
                        step3 = true;
                        imgOptimizeItem2.clearAnimation();
                        imgOptimizeItem1.setImageResource(R.mipmap.ic_optimize_item_ok);
                        imgOptimizeItem2.setImageResource(R.mipmap.ic_optimize_item_ok);
                        imgOptimizeItem3.setImageResource(R.mipmap.ic_optimize_item_progressing);

                        startProgressingCircleAnimation(imgOptimizeItem3);
                        tvOptimizeCount.setText(String.valueOf(optimizeIndex * 3 + 3));
                    }
                }
            });
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The flags are shared fields, so each group's run must reset them here before
                    // its first update frame.
                    step1 = false;
                    step2 = false;
                    step3 = false;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (isDestroyed()) {
                        return;
                    }
                    // All three steps are shown done at the end of every group, even if a frame
                    // was skipped between thresholds.
                    imgOptimizeItem3.clearAnimation();
                    imgOptimizeItem1.setImageResource(R.mipmap.ic_optimize_item_ok);
                    imgOptimizeItem2.setImageResource(R.mipmap.ic_optimize_item_ok);
                    imgOptimizeItem3.setImageResource(R.mipmap.ic_optimize_item_ok);

                    // After the last row the title spinner stops and the score stage begins;
                    // otherwise the icons go back to waiting and the next group's labels are
                    // swapped.
                    if (optimizeIndex + 1 >= itemContent.length) {
                        tvOptimizeTips.setText("已成功优化12项网络性能");

                        imgOptimzeItemTitle.clearAnimation();
                        imgOptimzeItemTitle.setImageResource(R.mipmap.ic_optimize_item_ok);

                        showOptimizedScoreView();
                    } else {
                        imgOptimizeItem1.setImageResource(R.mipmap.ic_optimize_item_wait);
                        imgOptimizeItem2.setImageResource(R.mipmap.ic_optimize_item_wait);
                        imgOptimizeItem3.setImageResource(R.mipmap.ic_optimize_item_wait);

                        changeOptimizeItem(optimizeIndex + 1, 0);
                    }

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            anim.start();
        }
    }

    /* 显示网速 和 ads View */
    @Override
    public void showNetworkAndAdsView() {
        // Fades the running view out over 500 ms while the results panel slides up over the same
        // 500 ms.
        ValueAnimator animator = ValueAnimator.ofFloat(1.0f, 0f);
        animator.setDuration(500);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float)animation.getAnimatedValue();
                ViewHelper.setAlpha(layoutUnOptimize, value);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Made visible at start, so the fade is seen from full opacity.
                layoutUnOptimize.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // GONE after the fade, so the hidden running view takes up no layout space.
                layoutUnOptimize.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();

        // The panel starts 50 dp short of the screen height, converted by ScreenUtil.dipTopx, and
        // rises to 0. For example, a 1920 px screen where 50 dp is 150 px starts it at 1770 px
        // down.
        ObjectAnimator moveAnim = ObjectAnimator.ofFloat(svOptimized, "translationY", ScreenUtil.getScreenHeight(mContext) - ScreenUtil.dipTopx(mContext, 50), 0f);
        moveAnim.setDuration(500);
        moveAnim.setInterpolator(new DecelerateInterpolator());
        moveAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                svOptimized.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        moveAnim.start();
    }

    /* 项目内容 */
    String[][] itemContent = new String[][]{
            {"信号强度", "提升信号状态稳定性", "清理信号频段干扰", "增强信号接收频域"},
            {"网络加密性", "局域网络传输加固", "关键应用数据优化", "不安全网络预警"},
            {"网络连接速率", "热点连接速率优化", "关键网络节点加速", "DNS解析服务加速"},
            {"手机联网程序", "均衡联网进程速率", "清理空闲联网进程", "优化关键进程优先级"},
    };

    /**
     * Rebuilds the news and ad rows on the results page from the presenter's list, one row per
     * entry whose show type is recognised, followed by a footer.
     */
    @Override
    public void addAdsViewItem(final List<NewsEntity> ads) {
        try {
            // A null list leaves the container as it was; an empty list still gets the footer.
            if (ads != null) {
                // Removing the old rows first means a repeat call replaces the rows rather than
                // adding to them.
                layoutOptimizeAds.removeAllViews();

                /* 遍历item */
                if (ads.size() > 0) {
                    for (final NewsEntity model : ads) {
                        View view = null;

                        // Show types 0 to 3 pick the row layout; any other value inflates nothing,
                        // and the null check below skips it.
                        if (model.getShowType() == 0) {
                            view = LayoutInflater.from(mContext).inflate(R.layout.item_ad_big, null);
                        } else if (model.getShowType() == 1) {
                            view = LayoutInflater.from(mContext).inflate(R.layout.item_ad_normal, null);
                            RelativeLayout layoutMain = (RelativeLayout)view.findViewById(R.id.layout_main);
                            layoutMain.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(mContext, WebActivity.class);
                                    intent.putExtra("title", "实时热点");
                                    intent.putExtra("url", model.getClickUrl());
                                    startActivity(intent);
                                }
                            });

                            ImageView imgPic = (ImageView)view.findViewById(R.id.img_item_ad_normal_pic);
                            TextView tvTitle = (TextView)view.findViewById(R.id.tv_item_ad_normal_title);
                            TextView tvSource = (TextView)view.findViewById(R.id.tv_item_ad_normal_source);
                            TextView tvDate = (TextView)view.findViewById(R.id.tv_item_ad_normal_date);

                            Glide.with(mContext).load(model.getAdvPic1()).into(imgPic);
                            tvTitle.setText(model.getName());
                            tvSource.setText(model.getSource());
                            tvDate.setText(model.getDate());
                        } else if (model.getShowType() == 2) {
                            view = LayoutInflater.from(mContext).inflate(R.layout.item_ad_three, null);
                        } else if (model.getShowType() == 3) {
                            view = LayoutInflater.from(mContext).inflate(R.layout.item_ad_girls, null);
                            // Each image gets a third of the screen width less 24 dp. For example,
                            // 1080 px where 24 dp is 72 px gives (1080 - 72) / 3 = 336 wide.
                            int width = (ScreenUtil.getScreenWidth(mContext) - ScreenUtil.dipTopx(mContext, 24)) / 3;
                            // Keeps a 205:156 width to height ratio, e.g. 336 * 156 / 205 = 255
                            // after integer division.
                            int height = (width * 156) / 205;

                            ImageView imgPic1 = (ImageView)view.findViewById(R.id.img_pic1);
                            ImageView imgPic2= (ImageView)view.findViewById(R.id.img_pic2);
                            ImageView imgPic3 = (ImageView)view.findViewById(R.id.img_pic3);

                            LinearLayout.LayoutParams pic1Lp = (LinearLayout.LayoutParams)imgPic1.getLayoutParams();
                            pic1Lp.width = width;
                            pic1Lp.height = height;
                            imgPic1.setLayoutParams(pic1Lp);

                            Glide.with(mContext).load(model.getAdvPic1()).into(imgPic1);

                            LinearLayout.LayoutParams pic2Lp = (LinearLayout.LayoutParams)imgPic2.getLayoutParams();
                            pic2Lp.width = width;
                            pic2Lp.height = height;
                            imgPic2.setLayoutParams(pic2Lp);

                            Glide.with(mContext).load(model.getAdvPic2()).into(imgPic2);

                            LinearLayout.LayoutParams pic3Lp = (LinearLayout.LayoutParams)imgPic3.getLayoutParams();
                            pic3Lp.width = width;
                            pic3Lp.height = height;
                            imgPic3.setLayoutParams(pic3Lp);

                            Glide.with(mContext).load(model.getAdvPic3()).into(imgPic3);

                            TextView tvTitle = (TextView)view.findViewById(R.id.tv_girls_title);
                            tvTitle.setText(model.getName());

                            LinearLayout layoutMain = (LinearLayout)view.findViewById(R.id.layout_main);
                            layoutMain.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(mContext, WebActivity.class);
                                    intent.putExtra("title", "美女");
                                    intent.putExtra("url", model.getClickUrl());
                                    startActivity(intent);
                                }
                            });
                        }

                        // Null for unrecognised show types, so those entries add no row.
                        if (view != null) {
                            layoutOptimizeAds.addView(view);
                        }
                    }
                }

                /* 添加最下面的一个 更多资讯 */
                View bottomView = LayoutInflater.from(mContext).inflate(R.layout.item_ad_bottom, null);
                // The footer's more-news link hands off to the main screen's tab through EventBus
                // instead of opening a page here.
                TextView tvMoreView = (TextView)bottomView.findViewById(R.id.tv_more_news);
                tvMoreView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MainTabEvent mainTabEvent = new MainTabEvent();
                        // Posts the same event type as tapping the footer on the main tab, then
                        // closes this screen. The clear button opens FlowActivity instead.
                        mainTabEvent.setType(2);
                        EventBus.getDefault().post(mainTabEvent);

                        finish();
                    }
                });
                // Added after the loop, so the footer is always the last row.
                layoutOptimizeAds.addView(bottomView);
            }
        } catch (Exception e) {
        }
    }
}
