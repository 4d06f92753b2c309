/*
 * Shows the Wi-Fi connection result screen. It plays a chained animation on three rings: each ring
 * spins, each shrinks and regrows in a cascade, the outer two slide into the middle, and the
 * middle one pulses to reveal a score. An 800 ms handler message then slides the content panel up
 * from below. At the same time the presenter is asked for a title list, and addTitleViews picks
 * what fills the content area: a WebView page, or a scrolling list of ad items built by
 * addAdsItems. The score shown is read from or written to SharedPreferencesManager so it can be
 * reused later.
 */
package com.fennotia.wifispeed.app.connect.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.fennotia.wifispeed.BaseActivity;
import com.fennotia.wifispeed.MainTabActivity;
import com.fennotia.wifispeed.R;
import com.fennotia.wifispeed.WebActivity;
import com.fennotia.wifispeed.app.connect.presenter.WifiConnectContract;
import com.fennotia.wifispeed.app.connect.presenter.WifiConnectPresenter;
import com.fennotia.wifispeed.common.ScreenUtil;
import com.fennotia.wifispeed.common.Tools;
import com.fennotia.wifispeed.entity.NetworkTitleEntity;
import com.fennotia.wifispeed.entity.NewsEntity;
import com.fennotia.wifispeed.support.SharedPreferencesManager;
import com.fennotia.wifispeed.support.wifi.WifiBaseManager;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:wifi连接成功
 */
public class WifiConnectActivity extends BaseActivity implements WifiConnectContract.View {

    @BindView(R.id.img_connect_circle_bar_1)
    ImageView imgCircleBar1;
    @BindView(R.id.img_connect_circle_bar_2)
    ImageView imgCircleBar2;
    @BindView(R.id.img_connect_circle_bar_3)
    ImageView imgCircleBar3;
    @BindView(R.id.img_connect_circle_bg_1)
    ImageView imgCircleBg1;
    @BindView(R.id.img_connect_circle_bg_2)
    ImageView imgCircleBg2;
    @BindView(R.id.img_connect_circle_bg_3)
    ImageView imgCircleBg3;

    @BindView(R.id.tv_connect_bottom_wifi)
    TextView tvBottomWifi;
    @BindView(R.id.tv_circle_score)
    TextView tvCircleScore;
    @BindView(R.id.tv_connect_content_score)
    TextView tvContentScore;
    @BindView(R.id.tv_connect_content_wifi)
    TextView tvContentWifi;

    @BindView(R.id.layout_connect_ads)
    LinearLayout layoutAds;
    @BindView(R.id.sv_ads)
    ScrollView svAds;

    /**
     * Index i in each of these four lists must refer to the same ring (1, 2, 3). The animation
     * methods look up all four lists by the same position, so a change in order or length would
     * pair the wrong views.
     */
    List<ImageView> mCircleBgList = new ArrayList<>();
    List<ImageView> mCircleBarList = new ArrayList<>();
    List<View> mLayoutList = new ArrayList<>();
    List<ImageView> mCircleWhiteList = new ArrayList<>();

    @BindView(R.id.layout_circle_1)
    FrameLayout layoutCircle1;
    @BindView(R.id.layout_circle_2)
    FrameLayout layoutCircle2;
    @BindView(R.id.layout_circle_3)
    FrameLayout layoutCircle3;
    @BindView(R.id.img_connect_circle_white_1)
    ImageView imgCircleWhite1;
    @BindView(R.id.img_connect_circle_white_2)
    ImageView imgCircleWhite2;
    @BindView(R.id.img_connect_circle_white_3)
    ImageView imgCircleWhite3;

    @BindView(R.id.layout_circle_score)
    LinearLayout layoutCircleScore;
    @BindView(R.id.tv_connect_bottom_tips)
    TextView tvBottomTips;
    @BindView(R.id.layout_content)
    LinearLayout layoutContent;

    @BindView(R.id.webview)
    WebView mWebview;

    /**
     * Created by initHandler on the thread that runs initView. Its only sender is
     * startShowCircleScore.
     */
    private Handler mHandler;
    //当前wifi
    private WifiBaseManager mWifiBaseManager;
    WifiConnectPresenter mWifiConnectPresenter;
    /**
     * Set to true in onCreate and to false in onDestroy, so other code can read whether an
     * instance of this screen currently exists.
     */
    public static boolean isShow;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isShow = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isShow = false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wifi_connect;
    }

    @Override
    protected void initPresenter() {
        mWifiConnectPresenter = new WifiConnectPresenter(this);
    }

    /**
     * Relies on initPresenter having already set mWifiConnectPresenter. initHandler runs first
     * because the animation chain started here ends by posting to mHandler.
     */
    @Override
    protected void initView() {
        initHandler();
        mWifiBaseManager = new WifiBaseManager();
        // Asks the presenter for title entries. addTitleViews is this view's handler for such a
        // list.
        mWifiConnectPresenter.getAdsTitleList();

        // Each list is cleared before it is filled, so running initView again does not append
        // duplicate rings.
        mCircleBgList.clear();
        mCircleBgList.add(imgCircleBg1);
        mCircleBgList.add(imgCircleBg2);
        mCircleBgList.add(imgCircleBg3);
        mCircleBarList.clear();
        mCircleBarList.add(imgCircleBar1);
        mCircleBarList.add(imgCircleBar2);
        mCircleBarList.add(imgCircleBar3);
        mLayoutList.clear();
        mLayoutList.add(layoutCircle1);
        mLayoutList.add(layoutCircle2);
        mLayoutList.add(layoutCircle3);
        mCircleWhiteList.clear();
        mCircleWhiteList.add(imgCircleWhite1);
        mCircleWhiteList.add(imgCircleWhite2);
        mCircleWhiteList.add(imgCircleWhite3);

        //判断当前wifi是否已经优化过
        if (SharedPreferencesManager.getOptimizeFlag(mContext) == 1) {
            //已经优化则使用之前的分数
            int score = SharedPreferencesManager.getCurrentOptimizeScore(mContext);
            // A stored score of 0 means none was saved yet, even with the flag set. A new score
            // from Tools.getRandom with bounds 63 and 72 is generated and saved, so later visits
            // show the same number.
            if (score == 0) {
                score = Tools.getRandom(63, 72);
                SharedPreferencesManager.saveOptimizeCurrentScore(mContext, score);
            }
            tvCircleScore.setText(String.valueOf(score));
            tvContentScore.setText(String.valueOf(score));
        } else {
            // When the flag is not 1, a fresh score is drawn and saved on every visit. This
            // overwrites any earlier value.
            int score = Tools.getRandom(63, 72);
            SharedPreferencesManager.saveOptimizeCurrentScore(mContext, score);
            tvCircleScore.setText(String.valueOf(score));
            tvContentScore.setText(String.valueOf(score));
        }
        //开始动画
        startCircleAnimation(0);
        // The same SSID string from WifiBaseManager fills both the bottom label and the content
        // label.
        tvBottomWifi.setText(mWifiBaseManager.getWifiSsid());
        tvContentWifi.setText(mWifiBaseManager.getWifiSsid());

        //配置webview
        mWebview.setWebViewClient(new WebViewClient());
        // JavaScript is enabled for any page addTitleViews loads. The WebViewClient set just above
        // keeps link navigation handled inside this WebView.
        WebSettings webSettings = mWebview.getSettings();
        webSettings.setJavaScriptEnabled(true);
    }

    /**
     * Uses the no-argument Handler constructor, which binds to the Looper of the calling thread,
     * here the UI thread. That lets handleMessage touch views directly.
     */
    private void initHandler() {
        // Only message 1 is handled; it is posted by startShowCircleScore 800 ms after the score
        // appears and slides in the content layout. Other codes are ignored, and so is message 1
        // once the popup is closed.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (isDestroyed()) {
                    return;
                }
                switch (msg.what) {
                    case 1:
                        showContentLayout();
                        break;
                }
            }
        };
    }


    /********************** 事件业务 **************************/

    @OnClick({R.id.tv_wifi_connect_speed})
    public void onViewClick(View view) {
        // Opens MainTabActivity and finishes this screen, so pressing back there does not come
        // back here.
        switch (view.getId()) {
            case R.id.tv_wifi_connect_speed:
                Intent intent = new Intent(mContext, MainTabActivity.class);
                startActivity(intent);
                finish();
                break;
        }
    }


    /********************** 动画业务 **************************/

    /**
     * 开始三个圆圈动画
     */
    private void startCircleAnimation(int index) {
        // Recursive step of the first phase. Once index passes the last ring, the cascade phase
        // starts at ring 0. Each ring starts only after the previous one ends, so the spins never
        // overlap.
        if (index >= mCircleBgList.size()) {
            startCircleChangeAnimation(0);
        } else {
            // A repeat count of 3 gives four 300 ms turns, so one ring spins for about 1200 ms and
            // all three take about 3600 ms.
            ObjectAnimator animator = ObjectAnimator.ofFloat(mCircleBgList.get(index), "rotation", 0f, 360f);
            animator.setDuration(300);
            animator.setRepeatCount(3);
            animator.setInterpolator(new LinearInterpolator());
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    mCircleBgList.get(index).setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // When a ring finishes spinning, its spinning background is hidden and its bar
                    // image is shown in place, before the next ring is started.
                    mCircleBgList.get(index).setVisibility(View.GONE);
                    mCircleBarList.get(index).setVisibility(View.VISIBLE);
                    startCircleAnimation(index + 1);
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
    }


    /**
     * 开始view变大变小动画
     */
    private void startCircleChangeAnimation(int index) {
        // Second phase. After the last ring has pulsed, the slide phase starts.
        if (index >= mLayoutList.size()) {
            startCircleMoveAnimation();
        } else {
            // The value runs 1 to 0, then back to 0 to 1 because of the single REVERSE repeat. The
            // ring shrinks away and then regrows, 600 ms in total. AnticipateInterpolator makes
            // the scale swell slightly past 1 before it falls.
            ValueAnimator animator = ValueAnimator.ofFloat(1, 0);
            animator.setDuration(300);
            animator.setInterpolator(new AnticipateInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float cVal = (float) animation.getAnimatedValue();
                    mLayoutList.get(index).setScaleX(cVal);
                    mLayoutList.get(index).setScaleY(cVal);
                }
            });
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    // onAnimationRepeat fires at the turnaround, when the ring is scaled to
                    // nothing. Swapping the background and bar for the white image at that moment
                    // hides the switch from view.
                    mCircleBgList.get(index).setVisibility(View.GONE);
                    mCircleBarList.get(index).setVisibility(View.GONE);
                    mCircleWhiteList.get(index).setVisibility(View.VISIBLE);
                    // The next ring starts at this ring's midpoint, not its end. So ring i regrows
                    // while ring i+1 shrinks, and the pulses overlap in a cascade.
                    startCircleChangeAnimation(index + 1);
                }
            });
            animator.setRepeatCount(1);
            animator.setRepeatMode(ValueAnimator.REVERSE);
            animator.start();
        }
    }

    /**
     * 开始圆圈移动动画
     */
    private void startCircleMoveAnimation() {
        // Ring 1 moves right by half the screen width minus 75 dp. Example: on a 1080 px screen
        // where 75 dp is 225 px, it moves 540 − 225 = 315 px toward the middle ring.
        ObjectAnimator circleLeftAnim = ObjectAnimator.ofFloat(layoutCircle1, "translationX", 0f, ScreenUtil.getScreenWidth(mContext) / 2 - ScreenUtil.dipTopx(mContext, 75f));
        circleLeftAnim.setDuration(400);
        circleLeftAnim.setInterpolator(new DecelerateInterpolator());
        circleLeftAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                layoutCircle1.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        circleLeftAnim.start();
        // Ring 3 moves left by the same distance with the same 400 ms timing. Only its end
        // listener moves the chain on, so the score phase starts once both side rings have arrived
        // and are hidden.
        ObjectAnimator circleRightAnim = ObjectAnimator.ofFloat(layoutCircle3, "translationX", 0f, -(ScreenUtil.getScreenWidth(mContext) / 2 - ScreenUtil.dipTopx(mContext, 75f)));
        circleRightAnim.setDuration(400);
        circleRightAnim.setInterpolator(new DecelerateInterpolator());
        circleRightAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                layoutCircle3.setVisibility(View.GONE);
                startShowCircleScore();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        circleRightAnim.start();
    }


    /**
     * 最后显示分数view动画
     */
    private void startShowCircleScore() {
        // Same shrink-and-regrow pattern as startCircleChangeAnimation, applied only to the middle
        // ring, for 600 ms in total.
        ValueAnimator animator = ValueAnimator.ofFloat(1, 0);
        animator.setDuration(300);
        animator.setInterpolator(new AnticipateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float cVal = (float) animation.getAnimatedValue();
                layoutCircle2.setScaleX(cVal);
                layoutCircle2.setScaleY(cVal);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                // At the midpoint the middle ring's three images are hidden and its background
                // becomes a plain white circle. The score and tips are shown, so the ring regrows
                // already holding the score.
                imgCircleBar2.setVisibility(View.GONE);
                imgCircleBg2.setVisibility(View.GONE);
                imgCircleWhite2.setVisibility(View.GONE);
                layoutCircle2.setBackgroundResource(R.drawable.ic_wifi_connect_circle_white);
                layoutCircleScore.setVisibility(View.VISIBLE);
                tvBottomTips.setVisibility(View.VISIBLE);
                // Message code 1 is the only code handleMessage acts on. It triggers
                // showContentLayout 800 ms after the score appears.
                mHandler.sendEmptyMessageDelayed(1, 800);
            }
        });
        animator.setRepeatCount(1);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.start();
    }


    @Override
    public void addAdsItems(List<NewsEntity> list) {
        // A null list leaves the current ad views in place, as does a list that comes after the
        // popup has closed (Glide loads into no destroyed activity). An empty list clears them and
        // adds none.
        if (list != null && !isDestroyed()) {
            // Existing ad views are removed before the new list is added, so each call replaces
            // the list rather than appending to it.
            layoutAds.removeAllViews();
            if (list.size() > 0) {
                for (NewsEntity model : list
                        ) {
                    View view = null;
                    // Show types 0 and 2 inflate a fixed layout without binding any data or click
                    // handler. Only types 1 and 3 fill in content and open WebActivity with the
                    // item's click URL. Any other type leaves view null, and that item is skipped.
                    if (model.getShowType() == 0) {
                        view = LayoutInflater.from(mContext).inflate(R.layout.item_ad_big, null);
                    } else if (model.getShowType() == 1) {
                        view = LayoutInflater.from(mContext).inflate(R.layout.item_ad_normal, null);
                        RelativeLayout layoutMain = (RelativeLayout) view.findViewById(R.id.layout_main);
                        layoutMain.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(mContext, WebActivity.class);
                                intent.putExtra("title", "实时热点");
                                intent.putExtra("url", model.getClickUrl());
                                startActivity(intent);
                            }
                        });
                        ImageView imgPic = (ImageView) view.findViewById(R.id.img_item_ad_normal_pic);
                        TextView tvTitle = (TextView) view.findViewById(R.id.tv_item_ad_normal_title);
                        TextView tvSource = (TextView) view.findViewById(R.id.tv_item_ad_normal_source);
                        TextView tvDate = (TextView) view.findViewById(R.id.tv_item_ad_normal_date);
                        Glide.with(mContext).load(model.getAdvPic1()).into(imgPic);
                        tvTitle.setText(model.getName());
                        tvSource.setText(model.getSource());
                        tvDate.setText(model.getDate());
                    } else if (model.getShowType() == 2) {
                        view = LayoutInflater.from(mContext).inflate(R.layout.item_ad_three, null);
                    } else if (model.getShowType() == 3) {
                        view = LayoutInflater.from(mContext).inflate(R.layout.item_ad_girls, null);
                        //设置图片尺寸
                        int width = (ScreenUtil.getScreenWidth(mContext) - ScreenUtil.dipTopx(mContext, 24f)) / 3;
                        int height = width * 156 / 205;
                        ImageView imgPic1 = (ImageView) view.findViewById(R.id.img_pic1);
                        ImageView imgPic2 = (ImageView) view.findViewById(R.id.img_pic2);
                        ImageView imgPic3 = (ImageView) view.findViewById(R.id.img_pic3);
                        // The cast requires each picture's direct parent in item_ad_girls to be a
                        // LinearLayout. Any other parent type makes the cast throw
                        // ClassCastException.
                        LinearLayout.LayoutParams pic1Lp = (LinearLayout.LayoutParams) imgPic1.getLayoutParams();
                        pic1Lp.width = width;
                        pic1Lp.height = height;
                        imgPic1.setLayoutParams(pic1Lp);
                        Glide.with(mContext).load(model.getAdvPic1()).into(imgPic1);
                        LinearLayout.LayoutParams pic2Lp = (LinearLayout.LayoutParams) imgPic2.getLayoutParams();
                        pic2Lp.width = width;
                        pic2Lp.height = height;
                        imgPic2.setLayoutParams(pic2Lp);
                        Glide.with(mContext).load(model.getAdvPic2()).into(imgPic2);
                        LinearLayout.LayoutParams pic3Lp = (LinearLayout.LayoutParams) imgPic3.getLayoutParams();
                        pic3Lp.width = width;
                        pic3Lp.height = height;
                        imgPic3.setLayoutParams(pic3Lp);
                        Glide.with(mContext).load(model.getAdvPic3()).into(imgPic3);
                        TextView tvTitle = (TextView) view.findViewById(R.id.tv_girls_title);
                        tvTitle.setText(model.getName());
                        LinearLayout layoutMain = (LinearLayout) view.findViewById(R.id.layout_main);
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
                    // Items are added in list order, so the ad list on screen follows the
                    // presenter's order.
                    if (view != null) {
                        layoutAds.addView(view);
                    }
                }
            }
        }
    }

    @Override
    public void addTitleViews(List<NetworkTitleEntity> list) {
        // Only the first entry is used. A null or empty list changes nothing, and both the WebView
        // and the ad scroll view keep their layout visibility.
        if (list != null && list.size() > 0) {
            NetworkTitleEntity networkTitleEntity = list.get(0);
            // Type 0 shows the WebView and loads the entry's URL. Any other type hides the
            // WebView, shows the ad scroll view, and asks the presenter for the ad list, which
            // addAdsItems takes.
            if (networkTitleEntity.getType() == 0) {
                mWebview.setVisibility(View.VISIBLE);
                svAds.setVisibility(View.GONE);
                mWebview.loadUrl(networkTitleEntity.getUrl());
            } else {
                mWebview.setVisibility(View.GONE);
                svAds.setVisibility(View.VISIBLE);
                mWifiConnectPresenter.getAdsList();
            }
        }
    }
    @Override
    public void showContentLayout() {
        // The panel starts one full screen height below its place and slides to 0 over 500 ms. It
        // is made visible only when the animation starts, so it never shows at its resting
        // position first.
        ObjectAnimator moveAnim = ObjectAnimator.ofFloat(layoutContent, "translationY", ScreenUtil.getScreenHeight(mContext), 0f);
        moveAnim.setDuration(500);
        moveAnim.setInterpolator(new DecelerateInterpolator());
        moveAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                layoutContent.setVisibility(View.VISIBLE);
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
}
