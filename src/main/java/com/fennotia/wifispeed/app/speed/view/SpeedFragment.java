/*
 * Runs the speed-test screen. A click on the start button resets the result fields, starts
 * spinners and asks the presenter for Wi-Fi info, and the presenter answers through the
 * SpeedContract.View callbacks. The delay arrives in updateWifiDelayView. The final
 * NetworkSpeedEntity arrives in updateWifiSpeedView, which turns its max speed into a short list
 * of values shown one after another on the progress ring. Each ring run's finished() callback
 * steps mCurrentSpeedIndex through mSpeedList. After the last value it shows average and max,
 * copies them into static fields and posts a handler message that opens SpeedCompleteActivity with
 * the entity.
 */
package com.fennotia.wifispeed.app.speed.view;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.fennotia.wifispeed.BaseFragment;
import com.fennotia.wifispeed.R;
import com.fennotia.wifispeed.app.speed.presenter.SpeedContract;
import com.fennotia.wifispeed.app.speed.presenter.SpeedPresenter;
import com.fennotia.wifispeed.common.NetworkUtil;
import com.fennotia.wifispeed.common.ScreenUtil;
import com.fennotia.wifispeed.entity.NetworkSpeedEntity;
import com.fennotia.wifispeed.view.CircleView;
import com.fennotia.wifispeed.view.ProgressCircleView;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.List;

public class SpeedFragment extends BaseFragment implements SpeedContract.View {

    @BindView(R.id.layout_top)
    LinearLayout layoutTop;
    @BindView(R.id.btn_start)
    TextView btnStart;
    @BindView(R.id.tv_speed_delays)
    TextView tvDelays;
    @BindView(R.id.tv_speed_delays_unit)
    TextView tvDelaysUnit;
    @BindView(R.id.tv_speed_avg)
    TextView tvSpeedAvg;
    @BindView(R.id.tv_speed_avg_unit)
    TextView tvSpeedAvgUnit;
    @BindView(R.id.tv_speed_max)
    TextView tvSpeedMax;
    @BindView(R.id.tv_speed_max_unit)
    TextView tvSpeedMaxUnit;
    @BindView(R.id.tv_circle_speed)
    TextView tvCircleSpeed;
    @BindView(R.id.tv_circle_speed_unit)
    TextView tvCircleSpeedUnit;
    @BindView(R.id.circleView)
    CircleView mCircleView;
    @BindView(R.id.progressCircleView)
    ProgressCircleView mProgressCircleView;
    @BindView(R.id.circleProgress_bar)
    LinearLayout circleProgressBar;
    @BindView(R.id.layout_delays)
    LinearLayout layoutDelays;
    @BindView(R.id.img_delays_loading)
    ImageView imgDelaysLoading;
    @BindView(R.id.layout_avg)
    LinearLayout layoutAvg;
    @BindView(R.id.img_avg_loading)
    ImageView imgAvgLoading;
    @BindView(R.id.layout_max)
    LinearLayout layoutMax;
    @BindView(R.id.img_max_loading)
    ImageView imgMaxLoading;

    private SpeedPresenter mSpeedPresenter;

    private Handler mHandler;
    /**
     * The only what-code mHandler reacts to; any other message is ignored by its switch.
     */
    private final int MSG_SPEED_SUCCESS = 0;

    /**
     * Set in updateWifiSpeedView and read when the ring finishes and when the result screen opens,
     * so both need it to be non-null by then.
     */
    NetworkSpeedEntity mNetworkSpeedEntity;
    /**
     * Class-level, so these keep the formatted results of the last finished test beyond this
     * fragment instance; mDelays is set in updateWifiDelayView, the others in finished().
     */
    public static String mAvgSpeed;
    public static String mAvgSpeedUnit;
    public static String mMaxSpeed;
    public static String mMaxSpeedUnit;
    public static String mDelays;

    /**
     * Values the ring shows in order; mCurrentSpeedIndex marks the one being animated. Both are
     * reset on each click, and updateWifiSpeedView clears and rebuilds the list.
     */
    private List<Float> mSpeedList = new ArrayList<>();
    private int mCurrentSpeedIndex = 0;
    ProgressDialog mProgressDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public int getContentViewID() {
        return R.layout.fragment_speed;
    }

    @Override
    public void initPresenter() {
        mSpeedPresenter = new SpeedPresenter(this);
    }
    @Override
    public void initView() {
        // The handler must exist before any ring run can finish, because finished() posts to it.
        initHandler();

        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setMessage("正在连接网络...");

        mCircleView.setStrokeWidth(ScreenUtil.dipTopx(mContext, 2));
        mCircleView.setColor(mContext.getResources().getColor(R.color.color_main_blue));
        mProgressCircleView.setStrokeWidth(ScreenUtil.dipTopx(mContext, 6));
        mProgressCircleView.setBgColor(mContext.getResources().getColor(R.color.color_progress_circle_bg));
        mProgressCircleView.setProgressColor(mContext.getResources().getColor(R.color.color_main_blue));

        // The bar turns around a point 7dp right of and 100dp below its top-left corner rather
        // than around its centre.
        circleProgressBar.setPivotX(ScreenUtil.dipTopx(mContext, 7));
        circleProgressBar.setPivotY(ScreenUtil.dipTopx(mContext, 100));

        // Start-up swing from 0 to -135 degrees over 2000 ms, with a bouncing ease at the end.
        ObjectAnimator anim = ObjectAnimator.ofFloat(circleProgressBar, "rotation", 0.0f, -135.0f);
        anim.setDuration(2000);
        anim.setInterpolator(new BounceInterpolator());
        anim.start();
    }

    private void initHandler() {
        // A Handler built with no Looper binds to the Looper of the thread that calls initHandler.
        // startActivity therefore runs later from that queue, not from inside the ring callback.
        mHandler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                    case MSG_SPEED_SUCCESS:
                        Intent start = new Intent(mContext, SpeedCompleteActivity.class);
                        // For this putExtra overload to compile, the entity must be Serializable
                        // or Parcelable.
                        start.putExtra("speed", mNetworkSpeedEntity);
                        startActivity(start);
                        break;
                }
            }
        };
    }

    @OnClick({R.id.btn_start})
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.btn_start:
                mSpeedList.clear();
                btnStart.setText("正在测速");
                mCurrentSpeedIndex = 0;
                tvSpeedAvg.setText("--");
                tvSpeedMax.setText("--");
                tvDelays.setText("--");
                tvSpeedAvgUnit.setVisibility(View.GONE);
                tvSpeedMaxUnit.setVisibility(View.GONE);
                tvDelaysUnit.setVisibility(View.GONE);
                // The button stays disabled until updateWifiSpeedView enables it, so in this code
                // a second test cannot start while one is pending.
                btnStart.setEnabled(false);
                // The ring is wound back to 0 only if an earlier test moved it.
                if (mProgressCircleView.getCurrentProgress() > 0) {
                    mProgressCircleView.setProgress(0, 250, circleProgressBar, null);
                }

                // Each result row is hidden and replaced by a spinning loader until its result
                // callback clears the spin and shows the row again.
                layoutDelays.setVisibility(View.GONE);
                imgDelaysLoading.setVisibility(View.VISIBLE);
                startCircleAnimation(imgDelaysLoading);

                layoutAvg.setVisibility(View.GONE);
                imgAvgLoading.setVisibility(View.VISIBLE);
                startCircleAnimation(imgAvgLoading);

                layoutMax.setVisibility(View.GONE);
                imgMaxLoading.setVisibility(View.VISIBLE);
                startCircleAnimation(imgMaxLoading);

                // Results arrive later through updateWifiDelayView, addSpeedToList and
                // updateWifiSpeedView.
                mSpeedPresenter.getWifiSpeedInfo();
                break;
        }
    }

    @Override
    public void fitScreen() {
        super.fitScreen();
        // Top padding equal to the status bar height keeps the top layout below the status bar.
        layoutTop.setPadding(0, ScreenUtil.getStatusBarHeight(mContext), 0, 0);
    }

    /**
     * Maps a speed to ring progress with integer math. For example, 512 gives 512*80/1024 = 40,
     * and 5000 gives 80 + 4*20/9 = 80 + 8 = 88.
     */
    private void setProgressValue(float speed) {
        // Progress 0-80 covers speeds up to 1024; above that it grows per whole 1024 step
        int progress = 0;
        if (speed > 1024) {
            progress += 80;
            progress += (int)speed / 1024 * 20 / 9;
        } else {
            progress = (int) (speed * 80 / 1024);
        }
        // Progress is capped at 100. For example, 20000 gives 80 + 19*20/9 = 122, which shows as
        // 100. The listener updates the labels during the run and chains the next value when the
        // run ends.
        mProgressCircleView.setProgress(Math.min(progress, 100), 1500, circleProgressBar, new ProgressCircleView.ProgressFinishListener() {
            @Override
            public void progress(int progress) {
                // Inverse of the mapping above, in whole steps. 88 -> 1024 + (8*9/20)*1024 = 1024
                // + 3*1024 = 4096, so the displayed value can differ from the input.
                int speed = 0;
                if (progress <= 80) {
                    speed = progress * 1024 / 80;
                } else {
                    speed += 1024;
                    speed += (progress - 80) * 9 / 20 * 1024;
                }
                tvCircleSpeed.setText(NetworkUtil.formatNetSpeed(speed));
                tvCircleSpeedUnit.setText(NetworkUtil.formatNetSpeedUnit(speed));
                // Only the live figure; finished() shows the entity's measured max.
                tvSpeedMax.setText(NetworkUtil.formatNetSpeed(speed));
                tvSpeedMaxUnit.setVisibility(View.VISIBLE);
                tvSpeedMaxUnit.setText(NetworkUtil.formatNetSpeedUnit(speed));
            }

            @Override
            public void finished() {
                // If a later value is queued, the next run starts from this callback, so the
                // values play strictly one after another.
                if (mCurrentSpeedIndex + 1 < mSpeedList.size()) {
                    mCurrentSpeedIndex += 1;
                    setProgressValue(mSpeedList.get(mCurrentSpeedIndex));
                } else {
                    // The final labels come from the entity itself, not from the animated list
                    // values.
                    mAvgSpeed = NetworkUtil.formatNetSpeed(mNetworkSpeedEntity.getAvgSpeed());
                    tvSpeedAvg.setText(mAvgSpeed);
                    tvSpeedAvgUnit.setVisibility(View.VISIBLE);
                    mAvgSpeedUnit = NetworkUtil.formatNetSpeedUnit(mNetworkSpeedEntity.getAvgSpeed());
                    tvSpeedAvgUnit.setText(mAvgSpeedUnit);

                    mMaxSpeed = NetworkUtil.formatNetSpeed(mNetworkSpeedEntity.getMaxSpeed());
                    tvSpeedMax.setText(mMaxSpeed);
                    tvSpeedMaxUnit.setVisibility(View.VISIBLE);
                    mMaxSpeedUnit = NetworkUtil.formatNetSpeedUnit(mNetworkSpeedEntity.getMaxSpeed());
                    tvSpeedMaxUnit.setText(mMaxSpeedUnit);

                    // Sent only after the last queued value has finished animating.
                    mHandler.sendEmptyMessage(MSG_SPEED_SUCCESS);
                    btnStart.setText("一键测速");
                }
            }
        });
    }

    @Override
    public void addSpeedToList(float speed) {
        mSpeedList.add(speed);
        // Starts the ring only when it is idle and this is the first value. Values added later are
        // picked up by finished() as the index advances.
        if (!mProgressCircleView.isProgressing() && mSpeedList.size() == 1) {
            setProgressValue(speed);
        }
    }

    @Override
    public void updateWifiDelayView(String delays) {
        mDelays = delays;
        tvDelays.setText(delays);
        tvDelaysUnit.setVisibility(View.VISIBLE);

        imgDelaysLoading.clearAnimation();
        imgDelaysLoading.setVisibility(View.GONE);
        layoutDelays.setVisibility(View.VISIBLE);
    }

    @Override
    public void updateWifiSpeedView(NetworkSpeedEntity networkSpeedEntity) {
        // Re-enables the start button turned off in onViewClick.
        btnStart.setEnabled(true);
        mNetworkSpeedEntity = networkSpeedEntity;
        mSpeedList.clear();

        imgMaxLoading.clearAnimation();
        imgMaxLoading.setVisibility(View.GONE);
        layoutMax.setVisibility(View.VISIBLE);

        imgAvgLoading.clearAnimation();
        imgAvgLoading.setVisibility(View.GONE);
        layoutAvg.setVisibility(View.VISIBLE);

        // Above 400 the ring plays three values ending at the max. For example, 1000 gives 900,
        // 800, 1000, which is progress 70, 62, 78.
        if (mNetworkSpeedEntity.getMaxSpeed() > 400) {
            mSpeedList.add(mNetworkSpeedEntity.getMaxSpeed() - 100);
            mSpeedList.add(mNetworkSpeedEntity.getMaxSpeed() - 200);
            mSpeedList.add(mNetworkSpeedEntity.getMaxSpeed());
        } else {
            mSpeedList.add(mNetworkSpeedEntity.getMaxSpeed());
        }
        if (mSpeedList.size() > 0) {
            setProgressValue(mSpeedList.get(0));
        }
    }

    /**
     * Spins the view about its own centre, one turn per 700 ms with no end. Only clearAnimation in
     * the update callbacks stops it.
     */
    public void startCircleAnimation(View view) {
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(700);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        view.startAnimation(rotateAnimation);
    }
}
