/*
 * Hosts the app's five-page main screen, where a bottom bar of five icon and label pairs drives a
 * CustomViewPager whose paging is turned off. Pages change through onViewCLick, the MainTabEvent
 * subscriber, or a notification extra that onResume applies. selectTab repaints the bar and
 * records mCurrentTab, and each caller pairs it with setCurrentItem so the bar and the pager
 * agree. EventBus events, registered in onCreate and dropped in onDestroy, also play a frame
 * animation on the network icon. A delayed Handler message ends that animation and pops a numbered
 * red badge, which selecting the network tab hides again. onCreate also asks for location, phone
 * state and storage permissions.
 */
package com.fennotia.wifispeed;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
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
import com.fennotia.wifispeed.app.network.view.NetworkFragment;
import com.fennotia.wifispeed.app.speed.view.SpeedFragment;
import com.fennotia.wifispeed.common.ScreenUtil;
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

public class MainTabActivity extends BaseActivity {
    /**
     * Request codes passed with each ActivityCompat.requestPermissions call, one per permission,
     * so each request carries its own code.
     */
    private static final int PERMISSION_ACCESS_COARSE_LOCATION = 100;
    private static final int PERMISSION_READ_PHONE_STATE = 101;
    private static final int PERMISSION_READ_SD_STATE = 102;

    /**
     * Bound views are set by MainTabActivity_ViewBinding and set back to null by its unbind, so
     * code that touches them must run between the two.
     */
    @BindView(R.id.layout_tab)
    RelativeLayout layoutTab;
    @BindView(R.id.img_tab_optimize)
    ImageView imgOptimize;
    @BindView(R.id.img_tab_flow)
    ImageView imgFlow;
    @BindView(R.id.img_tab_network)
    ImageView imgNetwork;
    @BindView(R.id.img_tab_speed)
    ImageView imgSpeed;
    @BindView(R.id.img_tab_key)
    ImageView imgKey;
    @BindView(R.id.tv_tab_optimize)
    TextView tvOptimize;
    @BindView(R.id.tv_tab_flow)
    TextView tvFlow;
    @BindView(R.id.tv_tab_network)
    TextView tvNetwork;
    @BindView(R.id.tv_tab_speed)
    TextView tvSpeed;
    @BindView(R.id.tv_tab_key)
    TextView tvKey;
    @BindView(R.id.main_viewpager)
    CustomViewPager mCustomViewPager;
    @BindView(R.id.tv_red_tips)
    TextView tvRedTips;

    /**
     * Position of the tab the bar shows as selected; onViewCLick compares against it, so tapping
     * the tab already shown does nothing.
     */
    int mCurrentTab;
    /**
     * These values are pager positions. They must stay 0 to 4, in the same order as the adapter's
     * pages. MainTabEvent types are read in helloEventBus.
     */
    private final int TAB_OPTIMIZE = 0;
    private final int TAB_FLOW = 1;
    private final int TAB_NETWORK = 2;
    private final int TAB_SPEED = 3;
    private final int TAB_KEY = 4;

    FragmentManager mFragmentManager;
    FragmentTransaction transaction;

    MainTabAdapter mMainTabAdapter;

    private HomeFragment homeFragment;
    private FlowFragment flowFragment;
    private NetworkFragment networkFragment;
    private SpeedFragment speedFragment;
    private KeyFragment keyFragment;

    /**
     * Set from the "notifytype" extra. A value of 1 sends the user to the optimize tab on the next
     * resume; any other value leaves the tab alone.
     */
    int mNotificationType;

    /**
     * Created by initHandler from initView; it handles only the network-loading completion
     * message.
     */
    private Handler mHandler;
    /**
     * The what code of the one message mHandler handles; the NetworkUpdateEvent subscriber posts
     * it and onDestroy removes it.
     */
    private final int MSG_NETWORK_LOADING_COMPLETE = 104;
    /**
     * Set by the NetworkUpdateEvent subscriber and set to null by the handler after stopping it,
     * so it is non-null from the event until that message runs.
     */
    AnimationDrawable mLoadingAnimation;

    boolean networkCacheHide = false;

    @Override
    protected int getLayoutId() {
        return R.layout.main_tab;
    }

    @Override
    protected void initPresenter() {

    }

    @Override
    protected void initView() {
        // The handler must exist before any NetworkUpdateEvent arrives, or the completion message
        // is not posted.
        initHandler();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the notification extra for a fresh start; onNewIntent reads it for an instance
        // already running, and onResume applies either one.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("notifytype")) {
                mNotificationType = bundle.getInt("notifytype");
            }
        }
        mFragmentManager = getSupportFragmentManager();
        // The adapter is given 5 pages, matching the positions TAB_OPTIMIZE through TAB_KEY.
        mMainTabAdapter = new MainTabAdapter(mFragmentManager, 5);
        mCurrentTab = 0;
        // Highlights the first tab before the adapter is set, so the bar matches the pager's
        // default page 0 from the start.
        selectTab(0);
        mCustomViewPager.setAdapter(mMainTabAdapter);
        // With paging turned off, the pager's page changes come from the setCurrentItem calls in
        // this class.
        mCustomViewPager.setPagingEnabled(false);
        // As in MainTabActivity_bd: with five pages, a limit of 4 keeps every page attached, so
        // home keeps the figures its receiver fills while another tab is shown.
        mCustomViewPager.setOffscreenPageLimit(4);
        EventBus.getDefault().register(this);
        // The three permission checks run one after another, each with its own code; each one is
        // skipped when that permission is already granted.
        requestLocationPermission();
        requestPhoneStatePermission();
        requestPhoneSdCardPermission();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent, so the extras read below come from it.
        // Android calls onResume after onNewIntent, and the type is applied there. When the new
        // intent lacks the extra, the type keeps its value, which onResume has already reset to 0.
        setIntent(intent);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("notifytype")) {
                mNotificationType = bundle.getInt("notifytype");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The type is cleared once applied, so a later resume keeps the tab the user picked since.
        switch (mNotificationType) {
            // Repaints the bar, then jumps the pager without a scroll animation, the same pairing
            // that every tab change here uses.
            case 1:
                selectTab(TAB_OPTIMIZE);
                mCustomViewPager.setCurrentItem(TAB_OPTIMIZE, false);
                break;
            default:
                break;
        }
        mNotificationType = 0;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The network icon's completion still due goes with the activity.
        mHandler.removeMessages(MSG_NETWORK_LOADING_COMPLETE);
    }

    @Override
    public void fitScreen() {
        super.fitScreen();
        // The bar spans the screen width and keeps a 720:159 shape. On a 1080-pixel-wide screen
        // the height is 1080 * 159 / 720 = 238 after integer division, and on a 720-pixel screen
        // it is 159.
        RelativeLayout.LayoutParams tabLp = (RelativeLayout.LayoutParams) layoutTab.getLayoutParams();
        tabLp.width = ScreenUtil.getScreenWidth(mContext);
        tabLp.height = tabLp.width * 159 / 720;
        layoutTab.setLayoutParams(tabLp);
    }

    @OnClick({R.id.layout_tab_optimize, R.id.layout_tab_flow,
            R.id.layout_tab_network, R.id.layout_tab_speed, R.id.layout_tab_key})
    public void onViewCLick(View view) {
        // Leaving for any tab other than optimize is refused with a toast while
        // HomeFragment.isProgressing is set, and the return skips the switch entirely. Moving to
        // optimize has no such check and also posts a StateUpdateEvent.
        switch (view.getId()) {
            case R.id.layout_tab_optimize:
                if (mCurrentTab != TAB_OPTIMIZE) {
                    selectTab(TAB_OPTIMIZE);
                    mCustomViewPager.setCurrentItem(TAB_OPTIMIZE, false);
                    // Posted only on an actual change to optimize, after the pager has moved.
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
                    mCustomViewPager.setCurrentItem(TAB_FLOW, false);
                }
                break;
            case R.id.layout_tab_network:
                if (mCurrentTab != TAB_NETWORK) {
                    if (HomeFragment.isProgressing) {
                        ToastUtil.toast(mContext, R.string.wifi_progressing);
                        return;
                    }
                    selectTab(TAB_NETWORK);
                    mCustomViewPager.setCurrentItem(TAB_NETWORK, false);
                }
                break;
            case R.id.layout_tab_speed:
                if (mCurrentTab != TAB_SPEED) {
                    if (HomeFragment.isProgressing) {
                        ToastUtil.toast(mContext, R.string.wifi_progressing);
                        return;
                    }
                    selectTab(TAB_SPEED);
                    mCustomViewPager.setCurrentItem(TAB_SPEED, false);
                }
                break;
            case R.id.layout_tab_key:
                if (mCurrentTab != TAB_KEY) {
                    if (HomeFragment.isProgressing) {
                        ToastUtil.toast(mContext, R.string.wifi_progressing);
                        return;
                    }
                    selectTab(TAB_KEY);
                    mCustomViewPager.setCurrentItem(TAB_KEY, false);
                }
                break;
            default:
                break;
        }
    }

    private void initHandler() {
        // The no-argument Handler binds to the looper of the thread that runs initHandler, so
        // handleMessage runs on that thread.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_NETWORK_LOADING_COMPLETE:
                        // Stops and releases the finished animation, then puts the plain network
                        // icon back in its place.
                        mLoadingAnimation.stop();
                        mLoadingAnimation = null;
                        imgNetwork.setImageResource(R.mipmap.ic_tab_network_n);
                        // The badge text is a number from Tools.getRandom called with bounds 8 and
                        // 12; showRedTips then reveals the badge with a grow animation.
                        int count = Tools.getRandom(8, 12);
                        tvRedTips.setText(String.valueOf(count));
                        showRedTips();
                        break;
                    default:
                        break;
                }
            }

        };
    }

    private void selectTab(int tab) {
        // Every icon and label is first reset to its normal look, and then only the chosen tab is
        // highlighted. A value outside 0 to 4 leaves all five normal while still being stored in
        // mCurrentTab.
        mCurrentTab = tab;
        imgOptimize.setImageResource(R.mipmap.ic_tab_optimize_n);
        imgFlow.setImageResource(R.mipmap.ic_tab_flow_n);
        imgNetwork.setImageResource(R.mipmap.ic_tab_network_n);
        imgSpeed.setImageResource(R.mipmap.ic_tab_speed_n);
        imgKey.setImageResource(R.mipmap.ic_tab_key_n);
        tvOptimize.setTextColor(getResources().getColor(R.color.tab_txt_normal));
        tvFlow.setTextColor(getResources().getColor(R.color.tab_txt_normal));
        tvNetwork.setTextColor(getResources().getColor(R.color.tab_txt_normal));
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
            case TAB_NETWORK:
                imgNetwork.setImageResource(R.mipmap.ic_tab_network_p);
                tvNetwork.setTextColor(getResources().getColor(R.color.tab_txt_select));
                // Selecting the network tab hides the red badge that the loading completion
                // showed.
                tvRedTips.setVisibility(View.GONE);
                break;
            case TAB_SPEED:
                imgSpeed.setImageResource(R.mipmap.ic_tab_speed_p);
                tvSpeed.setTextColor(getResources().getColor(R.color.tab_txt_select));
                break;
            case TAB_KEY:
                imgKey.setImageResource(R.mipmap.ic_tab_key_p);
                tvKey.setTextColor(getResources().getColor(R.color.tab_txt_select));
                break;
            default:
                break;
        }
    }

    private void selectTabFragment(int tab) {
        transaction = mFragmentManager.beginTransaction();
        hideFragments(transaction);
        switch (tab) {
            case TAB_OPTIMIZE:
                if (homeFragment == null) {
                    homeFragment = new HomeFragment();
                    transaction.add(R.id.tab_content, homeFragment);
                } else {
                    transaction.show(homeFragment);
                }
                break;

            case TAB_FLOW:
                if (flowFragment == null) {
                    flowFragment = new FlowFragment();
                    transaction.add(R.id.tab_content, flowFragment);
                } else {
                    transaction.show(flowFragment);
                }
                break;
            case TAB_NETWORK:
                if (networkFragment == null) {
                    networkFragment = new NetworkFragment();
                    transaction.add(R.id.tab_content, networkFragment);
                } else {
                    transaction.show(networkFragment);
                }
                break;
            case TAB_SPEED:
                if (speedFragment == null) {
                    speedFragment = new SpeedFragment();
                    transaction.add(R.id.tab_content, speedFragment);
                } else {
                    transaction.show(speedFragment);
                }
                break;
            case TAB_KEY:
                if (keyFragment == null) {
                    keyFragment = new KeyFragment();
                    transaction.add(R.id.tab_content, keyFragment);
                } else {

                    transaction.show(keyFragment);
                }
                break;
            default:
                break;
        }
        transaction.commitAllowingStateLoss();
    }

    private void hideFragments(FragmentTransaction transaction) {
        if (homeFragment != null) {
            transaction.hide(homeFragment);
        }
        if (flowFragment != null) {
            transaction.hide(flowFragment);
        }

        if (networkFragment != null) {
            transaction.hide(networkFragment);
        }

        if (speedFragment != null) {
            transaction.hide(speedFragment);
        }

        if (keyFragment != null) {
            transaction.hide(keyFragment);
        }
    }

    /**
     * Types as the posters and MainTabActivity_bd read them: 0 (apps) opens the traffic tab, 1
     * (Wi-Fi) the key tab, 2 (news) the network tab.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void helloEventBus(MainTabEvent mainTabEvent) {
        // Case labels are the TAB_ values used only as event type numbers; the tab actually opened
        // is the one passed to selectTab and setCurrentItem in each branch. Unlike onViewCLick,
        // these branches skip the isProgressing check and run even when the tab is already
        // current.
        switch (mainTabEvent.getType()) {
            case TAB_OPTIMIZE:
                selectTab(TAB_FLOW);
                mCustomViewPager.setCurrentItem(TAB_FLOW, false);
                break;
            case TAB_FLOW:
                selectTab(TAB_KEY);
                mCustomViewPager.setCurrentItem(TAB_KEY, false);
                break;
            case TAB_NETWORK:
                selectTab(TAB_NETWORK);
                mCustomViewPager.setCurrentItem(TAB_NETWORK, false);
                break;
            case TAB_SPEED:

                break;
            case TAB_KEY:

                break;
            default:
                break;
        }
    }

    // This method will be called when a NetworkUpdateEvent is posted
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void helloEventBus(NetworkUpdateEvent networkUpdateEvent) {
        // A fresh one-shot AnimationDrawable is built for each event from the drawables n_load_1
        // to n_load_24, each shown for 50 ms, 1200 ms in all.
        mLoadingAnimation = new AnimationDrawable();
        for (int i = 1; i < 25; i++) {
            // getIdentifier finds each frame by name at run time and returns 0 when no such
            // drawable exists; getDrawable then throws Resources.NotFoundException.
            int id = getResources().getIdentifier("n_load_" + i, "drawable", getPackageName());
            Drawable drawable = getResources().getDrawable(id);
            mLoadingAnimation.addFrame(drawable, 50);
        }
        // One-shot makes the animation hold its last frame instead of looping, until the handler
        // message replaces the icon.
        mLoadingAnimation.setOneShot(true);
        imgNetwork.setImageDrawable(mLoadingAnimation);
        mLoadingAnimation.start();
        if (mHandler != null) {
            // The delay is 1300 ms, 100 ms after the 24 frames finish. The message is skipped if
            // initHandler has not run, and the icon then stays on the animation. A pending message
            // of an earlier animation gives way, so one message ends the newest animation.
            mHandler.removeMessages(MSG_NETWORK_LOADING_COMPLETE);
            mHandler.sendEmptyMessageDelayed(MSG_NETWORK_LOADING_COMPLETE, 13 * 100);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void helloEventBus(NetworkCacheEvent networkCacheEvent) {
        // Skipped when the pager field is null, as it is after unbind. With five pages, a limit of
        // 5 keeps the same pages as 4, because no page is more than 4 positions from another.
        if (mCustomViewPager != null) {
            mCustomViewPager.setOffscreenPageLimit(5);
        }

    }

    private void showRedTips() {
        // Grows the badge from scale 0 to 1 over 500 ms. It is made visible when the animation
        // starts, so it appears at scale 0 and grows from there.
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // For an ofFloat animator, getAnimatedValue returns a boxed Float, and the cast
                // unboxes it.
                float value = (float) animation.getAnimatedValue();
                tvRedTips.setScaleX(value);
                tvRedTips.setScaleY(value);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                tvRedTips.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Once the badge finishes growing, the pager limit is raised to 5, as the
                // NetworkCacheEvent subscriber also does.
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
        // Location is requested whether or not a rationale is due; the rationale branch only adds
        // a toast before the same request.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION)) {

                // When a rationale is due, this toast gives it and the request follows, as the
                // Wi-Fi list needs the permission.
                ToastUtil.toast(mContext, "请开启定位权限以便去获取wifi列表");
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                        PERMISSION_ACCESS_COARSE_LOCATION);

            } else {

                // No explanation needed, we can request the permission.

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                        PERMISSION_ACCESS_COARSE_LOCATION);

            }
        }
    }

    private void requestPhoneStatePermission() {
        // Unlike location, phone state is requested only when no rationale is due; when one is
        // due, this method shows and asks nothing.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {

            // No explanation needed, we can request the permission.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.READ_PHONE_STATE)) {

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_PHONE_STATE},
                        PERMISSION_READ_PHONE_STATE);

            }
        }
    }

    /**
     * Storage follows the same rule as phone state: a request is made only when the permission is
     * missing and no rationale is due.
     */
    private void requestPhoneSdCardPermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // No explanation needed, we can request the permission.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE)) {

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        PERMISSION_READ_SD_STATE);

            }
        }
    }
}
