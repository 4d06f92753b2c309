/*
 * Hosts a bottom tab bar of four tabs over a pager whose pages come from MainTabAdapterBd: home at
 * page 0, flow at 1, speed at 2 and key at 3. A tab is shown in two steps that callers keep
 * together: selectTab sets mCurrentTab and the highlight, then setCurrentItem moves the pager.
 * Three things take this path: tab clicks, MainTabEvent posts, and a "notifytype" extra that
 * onCreate or onNewIntent reads and onResume applies. The activity stays registered with EventBus
 * from onCreate to onDestroy, and onCreate also asks for location, phone-state and storage
 * permissions.
 */
package com.fennotia.wifispeed;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.fennotia.wifispeed.app.flow.view.FlowFragment;
import com.fennotia.wifispeed.app.key.view.KeyFragment;
import com.fennotia.wifispeed.app.main.view.HomeFragment;
import com.fennotia.wifispeed.app.network.view.NetworkActivity;
import com.fennotia.wifispeed.app.speed.view.SpeedFragment;
import com.fennotia.wifispeed.common.ToastUtil;
import com.fennotia.wifispeed.common.Tools;
import com.fennotia.wifispeed.support.eventbus.MainTabEvent;
import com.fennotia.wifispeed.support.eventbus.NetworkCacheEvent;
import com.fennotia.wifispeed.support.eventbus.NetworkUpdateEvent;
import com.fennotia.wifispeed.support.eventbus.StateUpdateEvent;
import com.fennotia.wifispeed.view.CustomViewPager;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainTabActivity_bd extends BaseActivity {

    /**
     * Tab ids for selectTab and mCurrentTab. Only TAB_OPTIMIZE (0) and TAB_FLOW (1) equal their
     * pager page. Speed is page 2 and key is page 3 in MainTabAdapterBd, so the pager calls pass
     * those numbers and not TAB_SPEED or TAB_KEY.
     */
    private final int TAB_OPTIMIZE = 0;
    private final int TAB_FLOW = 1;
    private final int TAB_SPEED = 3;
    private final int TAB_KEY = 4;

    /**
     * Request codes passed to requestPermissions; a permission result carries its code back, which
     * tells the three requests apart.
     */
    private static final int PERMISSION_ACCESS_COARSE_LOCATION = 100;
    private static final int PERMISSION_READ_PHONE_STATE = 101;
    private static final int PERMISSION_READ_SD_STATE = 102;

    /**
     * Id of the highlighted tab, one of the TAB_* values. selectTab sets it, and onViewCLick
     * compares against it to skip a tab that is already shown.
     */
    int mCurrentTab;
    /**
     * Set from the "notifytype" extra. 1 opens the optimize tab and 2 opens the key tab on the next
     * resume. Any other value, including the default 0, leaves the current tab.
     */
    int mNotificationType;

    /**
     * Created in initView; it handles only MSG_NETWORK_LOADING_COMPLETE and ignores every other
     * message.
     */
    private Handler mHandler;
    private final int MSG_NETWORK_LOADING_COMPLETE = 104;

    @BindView(R.id.layout_tab)
    RelativeLayout layoutTab;
    @BindView(R.id.img_tab_optimize)
    ImageView imgOptimize;
    @BindView(R.id.img_tab_flow)
    ImageView imgFlow;
    @BindView(R.id.img_tab_speed)
    ImageView imgSpeed;
    @BindView(R.id.img_tab_key)
    ImageView imgKey;
    @BindView(R.id.tv_tab_optimize)
    TextView tvOptimize;
    @BindView(R.id.tv_tab_flow)
    TextView tvFlow;
    @BindView(R.id.tv_tab_speed)
    TextView tvSpeed;
    @BindView(R.id.tv_tab_key)
    TextView tvKey;

    private HomeFragment homeFragment;
    private FlowFragment flowFragment;

    private KeyFragment keyFragment;
    private SpeedFragment speedFragment;
    FragmentTransaction transaction;

    MainTabAdapterBd mMainTabAdapter;

    @BindView(R.id.main_viewpager)
    CustomViewPager mCustomViewPager;
    FragmentManager mFragmentManager;

    /**
     * The handler calls stop() on this without a null check, so it must be set whenever
     * MSG_NETWORK_LOADING_COMPLETE is sent; the handler clears it afterwards.
     */
    AnimationDrawable mLoadingAnimation;

    @Override
    protected int getLayoutId() {
        return R.layout.main_tab_bd;
    }

    @Override
    protected void initPresenter() {

    }

    @Override
    protected void initView() {
        initHandler();
    }

    @Override
    public void fitScreen() {
        super.fitScreen();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A launch without extras gives a null bundle; the type then stays 0 and onResume leaves
        // the tab alone.
        Bundle bundle = this.getIntent().getExtras();

        if (bundle != null && bundle.containsKey("notifytype")) {
            mNotificationType = bundle.getInt("notifytype");
        }

        // Four pages match the four cases in MainTabAdapterBd.getItem; a larger count would ask it
        // for a page it returns null for.
        mFragmentManager = getSupportFragmentManager();
        mMainTabAdapter = new MainTabAdapterBd(mFragmentManager, 4);
        mCurrentTab = 0;
        // Highlights optimize to match page 0, which a ViewPager shows first; selectTab and the
        // pager calls need the bound view fields to be non-null by now.
        selectTab(mCurrentTab);

        mCustomViewPager.setAdapter(mMainTabAdapter);
        mCustomViewPager.setPagingEnabled(false);
        // With four pages, a limit of 3 keeps every page alive on both sides of any current page,
        // so switching tabs does not rebuild a page.
        mCustomViewPager.setOffscreenPageLimit(3);
        // Kept registered until onDestroy, so MainTabEvent and the network events reach this
        // activity for its whole life.
        EventBus.getDefault().register(this);

        // Each call does nothing when its permission is already granted.
        requestLocationPermission();
        requestPhoneStatePermission();
        requestPhoneSdCardPermission();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent. The type read here is applied in
        // onResume, which Android calls after onNewIntent when the activity returns to the front.
        setIntent(intent);
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null && bundle.containsKey("notifytype")) {
            mNotificationType = bundle.getInt("notifytype");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // mNotificationType is cleared once applied, so a later resume keeps the tab the user
        // picked since.
        switch (mNotificationType) {
            case 1:
                selectTab(TAB_OPTIMIZE);
                mCustomViewPager.setCurrentItem(TAB_OPTIMIZE, false);
                break;

            case 2:
                selectTab(TAB_KEY);
                mCustomViewPager.setCurrentItem(3, false);

                break;
        }
        mNotificationType = 0;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @OnClick({R.id.layout_tab_optimize, R.id.layout_tab_flow, R.id.layout_tab_speed, R.id.layout_tab_key})
    public void onViewCLick(View view) {
        // Each tab acts only when it is not already current, so a repeat tap does nothing. While
        // HomeFragment.isProgressing is set, flow, speed and key are refused with a toast and the
        // current tab stays; optimize has no such check.
        switch (view.getId()) {
            case R.id.layout_tab_optimize:
                if (mCurrentTab != TAB_OPTIMIZE) {
                    selectTab(TAB_OPTIMIZE);
                    mCustomViewPager.setCurrentItem(TAB_OPTIMIZE, false);
                    // StateUpdateEvent is posted only on a real switch to optimize, not on a tap
                    // while it is already shown.
                    EventBus.getDefault().post(new StateUpdateEvent());
                }
                break;
            case R.id.layout_tab_flow:
                if (mCurrentTab != TAB_FLOW) {
                    if (HomeFragment.isProgressing) {
                        ToastUtil.toast(mContext, R.string.wifi_progressing);
                        return;
                    }

                    selectTab(TAB_FLOW);
                    mCustomViewPager.setCurrentItem(1, false);
                }
                break;
            case R.id.layout_tab_speed:
                if (mCurrentTab != TAB_SPEED) {
                    if (HomeFragment.isProgressing) {
                        ToastUtil.toast(mContext, R.string.wifi_progressing);
                        return;
                    }

                    selectTab(TAB_SPEED);
                    // Page 2 is speed in MainTabAdapterBd, even though TAB_SPEED is 3.
                    mCustomViewPager.setCurrentItem(2, false);
                }
                break;
            case R.id.layout_tab_key:
                if (mCurrentTab != TAB_KEY) {
                    if (HomeFragment.isProgressing) {
                        ToastUtil.toast(mContext, R.string.wifi_progressing);
                        return;
                    }

                    selectTab(TAB_KEY);
                    mCustomViewPager.setCurrentItem(3, false);
                }
                break;
        }
    }

    private void initHandler() {
        // The default Handler constructor binds to the looper of the thread running initView, so
        // handleMessage runs on that thread.
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_NETWORK_LOADING_COMPLETE:
                        mLoadingAnimation.stop();
                        mLoadingAnimation = null;

                        Tools.getRandom(8, 12);

                        // Once the loading animation is stopped, the red-tip animation starts.
                        showRedTips();
                        break;


                }
            }
        };
    }

    /**
     * Resets all four icons and labels to the normal state, then highlights the one matching tab. An
     * id outside the TAB_* set leaves every tab unhighlighted.
     */
    private void selectTab(int tab) {
        mCurrentTab = tab;

        imgOptimize.setImageResource(R.mipmap.ic_tab_optimize_n);
        imgFlow.setImageResource(R.mipmap.ic_tab_flow_n);
        imgSpeed.setImageResource(R.mipmap.ic_tab_speed_n);
        imgKey.setImageResource(R.mipmap.ic_tab_key_n);
        tvOptimize.setTextColor(getResources().getColor(R.color.tab_txt_normal));
        tvFlow.setTextColor(getResources().getColor(R.color.tab_txt_normal));
        tvSpeed.setTextColor(getResources().getColor(R.color.tab_txt_normal));
        tvKey.setTextColor(getResources().getColor(R.color.tab_txt_normal));

        switch (tab) {
            case TAB_OPTIMIZE:
                imgOptimize.setImageResource(R.mipmap.ic_tab_optimize_p);
                tvOptimize.setTextColor(getResources().getColor(R.color.tab_txt_select));
                break;

            case TAB_FLOW:
                imgFlow.setImageResource(R.mipmap.ic_tab_flow_p);
                tvFlow.setTextColor(getResources().getColor(R.color.tab_txt_select));
                break;

            case TAB_SPEED:
                imgSpeed.setImageResource(R.mipmap.ic_tab_speed_p);
                tvSpeed.setTextColor(getResources().getColor(R.color.tab_txt_select));
                break;

            case TAB_KEY:
                imgKey.setImageResource(R.mipmap.ic_tab_key_p);
                tvKey.setTextColor(getResources().getColor(R.color.tab_txt_select));
                break;

        }
    }

    // 将所有的Fragment都置为隐藏状态。
    private void hideFragments(FragmentTransaction transaction) {

        // The null checks skip fragments never created; the caller still has to commit the
        // transaction for the hides to take effect.
        if (homeFragment != null) {
            transaction.hide(homeFragment);
        }
        if (flowFragment != null) {
            transaction.hide(flowFragment);
        }

        if (speedFragment != null) {
            transaction.hide(speedFragment);
        }
        if (keyFragment != null) {
            transaction.hide(keyFragment);
        }
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread whatever thread posted it, so the tab
     * and pager calls below run on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void helloEventBus(MainTabEvent mainTabEvent) {

        // Type 0 opens flow (page 1) and type 1 opens key (page 3). Type 2 opens the news in
        // NetworkActivity, as this host has no news tab. Any other type changes nothing.
        if (mainTabEvent.getType() == 0) {
            selectTab(TAB_FLOW);
            mCustomViewPager.setCurrentItem(1, false);
        } else if (mainTabEvent.getType() == 1) {
            selectTab(TAB_KEY);
            mCustomViewPager.setCurrentItem(3, false);
        } else if (mainTabEvent.getType() == 2) {
            startActivity(new Intent(mContext, NetworkActivity.class));
        }

    }

    boolean networkCacheHide = false;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void helloEventBus(NetworkUpdateEvent networkUpdateEvent) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void helloEventBus(NetworkCacheEvent networkCacheEvent) {
    }

    private void showRedTips() {

        // Runs 0 to 1 over 500 ms. The update listener only reads the value; the end listener then
        // raises the pager's offscreen limit from 3 to 5, which with four pages still keeps every
        // page.
        final ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mCustomViewPager.setOffscreenPageLimit(5);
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

    private void requestLocationPermission() {
        // Once coarse location is granted nothing happens; otherwise a request is made whether or
        // not a rationale is due.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // When a rationale is due, a toast gives it and the request follows, as the Wi-Fi list
            // needs the permission.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION)) {
                ToastUtil.toast(mContext, "请开启定位权限以便去获取wifi列表");
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                        PERMISSION_ACCESS_COARSE_LOCATION);
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                        PERMISSION_ACCESS_COARSE_LOCATION);
            }
        }
    }

    private void requestPhoneStatePermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            // The request is made only when no rationale is due, meaning on the first ask or after
            // the user chose not to be asked again. After a plain denial the rationale check
            // returns true and nothing is asked.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.READ_PHONE_STATE)) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_PHONE_STATE},
                        PERMISSION_READ_PHONE_STATE);
            }
        }
    }

    private void requestPhoneSdCardPermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Follows the same rule as the phone-state request: storage is only requested when no
            // rationale is due.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        PERMISSION_READ_SD_STATE);
            }
        }
    }
}
