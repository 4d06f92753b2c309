/*
 * Drives the home screen of the WiFi tool. It shows one of four top panels (progress, un-optimized
 * score, optimized result, not connected) above WiFi details, the top app traffic, a total-traffic
 * pie chart and nearby networks. A broadcast receiver reacts to WiFi and connectivity broadcasts.
 * On connection it asks HomePresenter for info, delay, speed and the scan list, whose callbacks
 * fill the views. It then shows either the optimized panel (stored flag 1) or a 5-second progress
 * run that fades into a counting score, clears isProgressing and posts NetworkUpdateEvent. The
 * flag, score and signal percent are kept in SharedPreferencesManager, and EventBus carries tab
 * switches out and optimize and state events in.
 */
package com.fennotia.wifispeed.app.main.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.fennotia.wifispeed.BaseFragment;
import com.fennotia.wifispeed.R;
import com.fennotia.wifispeed.app.main.presenter.HomeContract;
import com.fennotia.wifispeed.app.main.presenter.HomePresenter;
import com.fennotia.wifispeed.common.NetworkUtil;
import com.fennotia.wifispeed.common.ScreenUtil;
import com.fennotia.wifispeed.common.Tools;
import com.fennotia.wifispeed.common.TrafficUtil;
import com.fennotia.wifispeed.devicescan.DeviceScanManager;
import com.fennotia.wifispeed.devicescan.DeviceScanResult;
import com.fennotia.wifispeed.devicescan.IP_MAC;
import com.fennotia.wifispeed.entity.InstallAppEntity;
import com.fennotia.wifispeed.entity.NetworkSpeedEntity;
import com.fennotia.wifispeed.entity.TrafficEntity;
import com.fennotia.wifispeed.entity.WifiInfoEntity;
import com.fennotia.wifispeed.support.SharedPreferencesManager;
import com.fennotia.wifispeed.support.eventbus.MainTabEvent;
import com.fennotia.wifispeed.support.eventbus.NetworkUpdateEvent;
import com.fennotia.wifispeed.support.eventbus.OptimizeOkEvent;
import com.fennotia.wifispeed.support.eventbus.StateUpdateEvent;
import com.fennotia.wifispeed.support.notification.MyNotificationManager;
import com.fennotia.wifispeed.support.wifi.WifiBaseManager;
import com.fennotia.wifispeed.view.StarLevelView;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 首页
 */
public class HomeFragment extends BaseFragment implements HomeContract.View {

    /**
     * ButterKnife injects the fields below from ids in the fragment_home layout. Each of the four
     * show paths makes one of the progress, un-optimized, optimized and unconnected panels visible
     * and hides the others.
     */
    @BindView(R.id.home_traffic_piechart)
    PieChart mPieChart;
    @BindView(R.id.layout_wifi_progress)
    RelativeLayout layoutWifiProgress;
    @BindView(R.id.layout_wifi_unoptimize)
    LinearLayout layoutWifiUnOptimize;
    @BindView(R.id.layout_wifi_optimized)
    LinearLayout layoutWifiOptimized;
    @BindView(R.id.layout_wifi_unconnect)
    LinearLayout layoutWifiUnConnect;
    @BindView(R.id.img_wifi_progress_icon)
    ImageView imgProgressIcon;
    @BindView(R.id.layout_wifi_progress_bar)
    RelativeLayout layoutWifiProgressBar;
    @BindView(R.id.tv_wifi_progress_percent)
    TextView tvWifiProgressPercent;
    @BindView(R.id.tv_home_optimize_title)
    TextView tvOptimizeTitle;
    @BindView(R.id.layout_home_wifi_scan)
    LinearLayout layoutWifiScan;
    @BindView(R.id.layout_home_app_flows)
    LinearLayout layoutWifiAppFlows;
    @BindView(R.id.tv_home_score)
    TextView tvWifiScore;
    @BindView(R.id.starlevelview)
    StarLevelView mStarLevelView;
    @BindView(R.id.tv_home_safe_level)
    TextView tvSafeLevel;
    @BindView(R.id.tv_home_optimized_xn_percent)
    TextView tvOptimizedXnPercent;
    @BindView(R.id.tv_home_optimized_score)
    TextView tvOptimizedScore;
    @BindView(R.id.tv_home_wifi_single)
    TextView tvSinglePercent;
    @BindView(R.id.tv_home_wifi_single_percent)
    TextView tvSinglePercentUnit;
    @BindView(R.id.tv_home_wifi_phone_count)
    TextView tvWifiPhones;
    @BindView(R.id.tv_home_wifi_net_avg)
    TextView tvNetAvg;
    @BindView(R.id.tv_home_wifi_net_avg_unit)
    TextView tvNetAvgUnit;
    @BindView(R.id.tv_home_wifi_net_max)
    TextView tvNetMax;
    @BindView(R.id.tv_home_wifi_net_unit)
    TextView tvNetMaxUnit;
    @BindView(R.id.tv_home_wifi_traffic_percent)
    TextView tvWifiTrafficPercent;
    @BindView(R.id.tv_home_wifi_traffic_use)
    TextView tvWifiTrafficUse;
    @BindView(R.id.tv_home_other_traffic_percent)
    TextView tvOtherTrafficPercent;
    @BindView(R.id.tv_home_other_traffic_use)
    TextView tvOtherTrafficUse;
    @BindView(R.id.layout_wifi_info)
    LinearLayout layoutWifiInfos;
    @BindView(R.id.layout_apps)
    LinearLayout layoutApps;
    @BindView(R.id.layout_flows)
    LinearLayout layoutFlows;
    @BindView(R.id.layout_wifi)
    LinearLayout layoutWifis;
    @BindView(R.id.tv_home_wifi_name)
    TextView tvHomeWifiName;
    @BindView(R.id.tv_home_wifi_net_delay)
    TextView tvNetDelays;
    @BindView(R.id.tv_home_wifi_net_delay_unit)
    TextView tvNetDelaysUnit;
    @BindView(R.id.tv_home_wifi)
    TextView tvWifiName;
    @BindView(R.id.tv_home_wifi_max_speed)
    TextView tvHomeWifiMaxSpeed;
    @BindView(R.id.tv_home_wifi_jmfs)
    TextView tvHomeWifiJm;
    @BindView(R.id.tv_home_wifi_ip_address)
    TextView tvHomeWifiIpAddress;
    @BindView(R.id.tv_home_wifi_mac_address)
    TextView tvHomeWifiMacAddress;


    /**
     * Registered in onActivityCreated and unregistered in onDestroy, both against getActivity().
     */
    private WifiStateReceiver mWifiStateReceiver;

    /**
     * Created in initPresenter. The receiver, the EventBus handlers and initView all call into it,
     * and its results come back through the HomeContract.View methods below.
     */
    HomePresenter mHomePresenter;
    /**
     * Set on the first connected broadcast so the presenter fetches and the panel choice run once
     * per connection. Later connectivity broadcasts skip that block, and only a disconnect resets
     * it to false.
     */
    private boolean isProgressed = false;
    /**
     * Titles shown during a progress run; the index used matches progressStage, from 0 at the
     * start up to 3 at 75 percent.
     */
    private String[] optimizeItems = {"WiFi安全性", "信号强度", "在线设备", "网速速度"};
    /**
     * Static, so every instance shares it. showProgressView sets it true; initView and the end of
     * the score count set it false. The receiver and updateWifiSingle start a new run only while
     * it is false.
     */
    public static boolean isProgressing = false;
    /**
     * How many of the progress run's three stage changes have been made, so each is made once.
     */
    private int progressStage;
    /**
     * Devices reported by the scan so far. contains() skips repeats, so the count shown is the
     * list size.
     */
    private List<IP_MAC> mDeviceList = new ArrayList<>();

    private DeviceScanManager manager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // Reuses the existing receiver object if there is one, so onDestroy unregisters the
            // same instance that was registered.
            if (mWifiStateReceiver == null) {
                mWifiStateReceiver = new WifiStateReceiver();
            }
            IntentFilter filter = new IntentFilter();
            // RSSI changes only refresh the signal text. The other three actions all lead to the
            // connection check in onReceive.
            filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
            // CONNECTIVITY_ACTION and WIFI_STATE_CHANGED_ACTION are sticky broadcasts, so
            // registering delivers their current intent at once and onReceive sets up the screen
            // without waiting for a change.
            getActivity().registerReceiver(mWifiStateReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Runs after onDestroyView, which has already unregistered from EventBus. The receiver is
     * removed from the activity it was registered with.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (mWifiStateReceiver != null) {
            getActivity().unregisterReceiver(mWifiStateReceiver);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in initView, so handlers stop once the view and its bound
        // fields go away.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Turns system WiFi broadcasts into screen changes. Signal changes update one text; any other
     * action re-decides between the unconnected view and a fresh data load.
     */
    private class WifiStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // An intent without an action cannot be matched to any case, so it is ignored.
            if (action == null) {
                return;
            }
            if (action.equals(WifiManager.RSSI_CHANGED_ACTION)) {
                updateWifiSingle();
            } else {
                // On disconnect, the flag and score are reset to 0. The next connection then runs
                // the progress view again, and startViewChangeAnimation draws a new score because
                // the stored one is not above 0.
                if (!WifiBaseManager.getInstance().isWifiConnect()) {
                    showWifiUnConnectView();
                    SharedPreferencesManager.saveOptimizeFlag(mContext, 0);
                    SharedPreferencesManager.saveOptimizeCurrentScore(mContext, 0);
                    isProgressed = false;
                } else {
                    // Example: connect, then a second CONNECTIVITY_ACTION for the same network.
                    // The first sets isProgressed and loads everything; the second does nothing
                    // here until a disconnect clears it.
                    if (!isProgressed) {
                        isProgressed = true;
                        tvWifiName.setText(WifiBaseManager.getInstance().getWifiSsid());
                        mHomePresenter.getWifiInfo();
                        mHomePresenter.getWifiDelays();
                        mHomePresenter.getWifiSpeedInfo();
                        mHomePresenter.getScanWifiList();
                        // A flag of 1 means an optimize run was already completed for this
                        // connection, so the result panel is shown instead of a new progress run.
                        if (SharedPreferencesManager.getOptimizeFlag(mContext) == 1) {
                            showOptimizedView();
                        } else {
                            // Skips the run if one is already animating; a second start would run
                            // two animators on the same views.
                            if (!isProgressing) {
                                layoutWifiProgress.setVisibility(View.VISIBLE);
                                showProgressView();
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public int getContentViewID() {
        return R.layout.fragment_home;
    }

    @Override
    public void initPresenter() {
        mHomePresenter = new HomePresenter(this);
    }

    /**
     * Pads each top panel by the status bar height so content sits below it. The progress panel is
     * sized to 200 dp converted to pixels plus that height, full width.
     */
    @Override
    public void fitScreen() {
        super.fitScreen();
        layoutWifiUnConnect.setPadding(0, ScreenUtil.getStatusBarHeight(mContext), 0, 0);
        FrameLayout.LayoutParams progressLp = (FrameLayout.LayoutParams) layoutWifiProgress.getLayoutParams();
        progressLp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        progressLp.height = ScreenUtil.dipTopx(mContext, 200) + ScreenUtil.getStatusBarHeight(mContext);
        layoutWifiProgress.setLayoutParams(progressLp);
        layoutWifiUnOptimize.setPadding(0, ScreenUtil.getStatusBarHeight(mContext), 0, 0);
        layoutWifiOptimized.setPadding(0, ScreenUtil.getStatusBarHeight(mContext), 0, 0);
    }

    /**
     * The WiFi entries post a MainTabEvent of type 1 and the app entries type 0, for a listener
     * elsewhere to switch tabs. The optimize button opens OptimizeActivity.
     */
    @OnClick({R.id.tv_home_optimize, R.id.tv_home_app_more, R.id.ic_home_app_arrow, R.id.tv_home_wifi_more,
            R.id.ic_home_wifi_arrow, R.id.tv_home_go_to_wifi})
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.tv_home_go_to_wifi:
            case R.id.ic_home_wifi_arrow:
            case R.id.tv_home_wifi_more:
                MainTabEvent wifiEvent = new MainTabEvent();
                wifiEvent.setType(1);
                EventBus.getDefault().post(wifiEvent);
                break;
            case R.id.tv_home_app_more:
            case R.id.ic_home_app_arrow:
                MainTabEvent appEvent = new MainTabEvent();
                appEvent.setType(0);
                EventBus.getDefault().post(appEvent);
                break;
            case R.id.tv_home_optimize:
                Intent optimizeIntent = new Intent(mContext, OptimizeActivity.class);
                startActivity(optimizeIntent);
                break;
        }
    }

    /**
     * Runs on each view creation. It resets the shared isProgressing flag, requests app and total
     * traffic, and starts the device scan that fills the device count.
     */
    @Override
    public void initView() {
        EventBus.getDefault().register(this);
        isProgressing = false;
        mHomePresenter.getAppsFlowsList(mContext);
        mHomePresenter.getTotalFlowsInfo(mContext);
        layoutWifiInfos.setVisibility(View.VISIBLE);
        getWifiPhones();
    }

    //无网络
    @Override
    public void showWifiUnConnectView() {
        layoutWifiProgress.setVisibility(View.GONE);
        layoutWifiUnOptimize.setVisibility(View.GONE);
        layoutWifiOptimized.setVisibility(View.GONE);
        layoutWifiUnConnect.setVisibility(View.VISIBLE);
        // 清空数据
        layoutWifiScan.removeAllViews();
        tvSafeLevel.setText("--");
        tvSinglePercent.setText("--");
        tvSinglePercentUnit.setVisibility(View.GONE);
        tvWifiPhones.setText("--");
        tvNetDelays.setText("--");
        tvNetDelaysUnit.setVisibility(View.GONE);
        tvNetAvg.setText("--");
        tvNetAvgUnit.setVisibility(View.GONE);
        tvNetMax.setText("--");
        tvNetMaxUnit.setVisibility(View.GONE);
        // 清除通知
        MyNotificationManager.getInstance(mContext).cleatNotification();
    }

    //进度UI
    @Override
    public void showProgressView() {
        ViewHelper.setAlpha(layoutWifiProgress, 1f);
        layoutWifiProgress.setVisibility(View.VISIBLE);
        layoutWifiUnOptimize.setVisibility(View.GONE);
        layoutWifiOptimized.setVisibility(View.GONE);
        layoutWifiUnConnect.setVisibility(View.GONE);
        isProgressing = true;
        startProgressAnimation();
    }

    //优化后UI
    @Override
    public void showOptimizedView() {
        layoutWifiProgress.setVisibility(View.GONE);
        layoutWifiUnOptimize.setVisibility(View.GONE);
        layoutWifiOptimized.setVisibility(View.VISIBLE);
        layoutWifiUnConnect.setVisibility(View.GONE);

        layoutApps.setVisibility(View.VISIBLE);
        layoutFlows.setVisibility(View.VISIBLE);
        layoutWifis.setVisibility(View.VISIBLE);
        layoutWifiInfos.setVisibility(View.VISIBLE);

        // 显示优化后分数、等级
        if (SharedPreferencesManager.getOptimizeFlag(mContext) == 1) {
            int currentScore = SharedPreferencesManager.getCurrentOptimizeScore(mContext);
            tvOptimizedScore.setText(String.valueOf(currentScore));
            int xnPercent = SharedPreferencesManager.getCurrentOptimizeXn(mContext);
            tvOptimizedXnPercent.setText(String.valueOf(xnPercent));
            tvSafeLevel.setText(WifiBaseManager.getInstance().getWifiSafeLevel(currentScore));
            tvSinglePercent.setText(String.valueOf(SharedPreferencesManager.getCurrentWifiPercent(mContext)));
        }
        MyNotificationManager.getInstance(mContext).sendNotification(WifiBaseManager.getInstance().getWifiSsid());

    }

    //ping 延时
    @Override
    public void updateWifiDelayView(String delays) {
        tvNetDelays.setText(delays);
        tvNetDelaysUnit.setVisibility(View.VISIBLE);
    }

    //网速显示
    @Override
    public void updateWifiSpeedView(NetworkSpeedEntity networkSpeedEntity) {
        tvNetAvg.setText(NetworkUtil.formatNetSpeed(networkSpeedEntity.getAvgSpeed()));
        tvNetAvgUnit.setVisibility(View.VISIBLE);
        tvNetAvgUnit.setText(NetworkUtil.formatNetSpeedUnit(networkSpeedEntity.getAvgSpeed()));
        tvNetMax.setText(NetworkUtil.formatNetSpeed(networkSpeedEntity.getMaxSpeed()));
        tvNetMaxUnit.setVisibility(View.VISIBLE);
        tvNetMaxUnit.setText(NetworkUtil.formatNetSpeedUnit(networkSpeedEntity.getMaxSpeed()));
    }

    //显示wifi信号和信息
    @Override
    public void updateWifiInfoView(WifiInfoEntity wifiInfoEntity) {
        if (SharedPreferencesManager.getOptimizeFlag(mContext) == 1) {
            int percent = SharedPreferencesManager.getCurrentWifiPercent(mContext);
            tvSinglePercent.setText(String.valueOf(percent));
        } else {
            // Before optimizing, the shown signal is the reading minus a span from
            // Tools.getRandom(5, 10), not below 0. For example, 80 with a span of 7 shows and saves
            // 73. Once the flag is 1, that saved value is shown instead of a new reading.
            int lowSpan = Tools.getRandom(5, 10);
            int percent = Math.max(0, wifiInfoEntity.getPercent() - lowSpan);
            SharedPreferencesManager.saveCurrentWifiPercent(mContext, percent);
            tvSinglePercent.setText(String.valueOf(percent));
        }
        tvSinglePercentUnit.setVisibility(View.VISIBLE);
        tvHomeWifiName.setText(wifiInfoEntity.getSsid());
        tvHomeWifiMaxSpeed.setText(String.valueOf(wifiInfoEntity.getMaxSpeed()));
        tvHomeWifiIpAddress.setText(wifiInfoEntity.getIpAddress());
        tvHomeWifiMacAddress.setText(wifiInfoEntity.getMacAddress());
        // The encryption text is a fixed string and is not read from wifiInfoEntity.
        tvHomeWifiJm.setText("WPA/WPA2");
    }


    /**
     * Starts a scan with the application context. The callback runs once per device found and
     * refreshes the count each time.
     */
    private void getWifiPhones() {
        manager = new DeviceScanManager();
        manager.startScan(getActivity().getApplicationContext(), new DeviceScanResult() {
            @Override
            public void deviceScanResult(IP_MAC ip_mac) {
                if (!mDeviceList.contains(ip_mac)) {
                    mDeviceList.add(ip_mac);
                }
                // The count is rewritten on every callback, including for a device already in the
                // list.
                tvWifiPhones.setText("" + mDeviceList.size());
            }
        });
    }


    @Override
    public void updateAppsFlowsView(List<InstallAppEntity> list) {
        if (list != null && list.size() > 0) {
            layoutWifiAppFlows.removeAllViews();
            for (int i = 0; i < list.size() && i < 3; i++) {
                final InstallAppEntity installAppEntity = list.get(i);
                View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_home_app, null);
                ImageView imgIcon = itemView.findViewById(R.id.img_item_home_app_icon);
                TextView tvName = itemView.findViewById(R.id.tv_item_home_app_name);
                TextView tvTraffic = itemView.findViewById(R.id.tv_item_home_app_traffic);
                // The icon and label come from each app's ApplicationInfo through the package
                // manager; traffic is formatted by TrafficUtil.
                imgIcon.setImageDrawable(installAppEntity.getApplicationInfo().loadIcon(mContext.getPackageManager()));
                tvName.setText(installAppEntity.getApplicationInfo().loadLabel(mContext.getPackageManager()));
                tvTraffic.setText("使用流量：" + TrafficUtil.FormatTraffic(installAppEntity.getTraffic()));
                layoutWifiAppFlows.addView(itemView);
            }
        }
    }

    /**
     * Writes the WiFi and other traffic percentages and usage into text views. It then sets up the
     * pie chart with a transparent hole, no legend or description, and a 1400 ms Y animation of
     * the entity's PieData.
     */
    @Override
    public void updateTotalFlowsView(TrafficEntity trafficEntity) {

        tvWifiTrafficPercent.setText(trafficEntity.getWifiPercent() + "%");
        tvOtherTrafficPercent.setText(trafficEntity.getOtherPercent() + "%");
        tvWifiTrafficUse.setText("使用量：" + trafficEntity.getWifiUseCount());
        tvOtherTrafficUse.setText("使用量：" + trafficEntity.getOtherUserCount());

        mPieChart.setDrawHoleEnabled(true);
        mPieChart.setHoleColor(getResources().getColor(R.color.transparent));
        mPieChart.setDrawEntryLabels(true);
        mPieChart.setEntryLabelTextSize(8f);
        mPieChart.setRotationAngle(0);
        // enable rotation of the chart by touch
        mPieChart.setRotationEnabled(true);
        mPieChart.setNoDataText("暂无数据");
        mPieChart.setDrawCenterText(false);
        mPieChart.getDescription().setEnabled(false);
        Legend legend = mPieChart.getLegend();
        legend.setEnabled(false);
        // setData replaces any earlier data, so repeated calls redraw with the latest totals
        // instead of adding to them.
        mPieChart.setData(trafficEntity.getPieData());
        mPieChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);
    }

    @Override
    public void updateScanWifiListView(List<WifiInfoEntity> list) {
        if (list != null && list.size() > 0) {
            layoutWifiScan.removeAllViews();
            for (int i = 0; i < list.size() && i < 3; i++) {
                final WifiInfoEntity wifiInfoEntity = list.get(i);
                View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_home_wifi, null);
                RelativeLayout layoutMain = itemView.findViewById(R.id.layout_main);
                layoutMain.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a row asks WifiBaseManager to connect to that SSID with its lock
                        // type, passing null as the last argument.
                        WifiBaseManager.getInstance().connectWifi(mContext, wifiInfoEntity.getSsid(), wifiInfoEntity.getLockType(), null);
                    }
                });
                ImageView imgSingle = itemView.findViewById(R.id.img_item_home_wifi_icon);
                WifiBaseManager.getInstance().showWifiPercentImgage(imgSingle, wifiInfoEntity.getPercent());
                TextView tvName = itemView.findViewById(R.id.tv_item_home_wifi_name);
                TextView tvSingle = itemView.findViewById(R.id.tv_item_home_wifi_single);
                tvName.setText(wifiInfoEntity.getSsid());
                tvSingle.setText(wifiInfoEntity.getPercent() + "%");
                layoutWifiScan.addView(itemView);
            }
        }
    }

    @Override
    public void startProgressIconAnimation(final int res) {
        ObjectAnimator anim = ObjectAnimator.ofFloat(imgProgressIcon, "zhy", 1.0f, 0.10f);
        anim.setDuration(200);
        anim.setInterpolator(new AccelerateInterpolator());
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float cVal = (Float) animation.getAnimatedValue();
                imgProgressIcon.setScaleX(cVal);
                imgProgressIcon.setScaleY(cVal);
            }
        });
        anim.addListener(new Animator.AnimatorListener() {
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
                imgProgressIcon.setImageResource(res);
            }
        });
        // One repeat in REVERSE mode is what makes the icon grow back after the swap.
        anim.setRepeatCount(1);
        anim.setRepeatMode(ValueAnimator.REVERSE);
        anim.start();
    }

    @Override
    public void startProgressAnimation() {
        tvOptimizeTitle.setText(optimizeItems[0]);
        // Reset so a new run fires all three stage changes again instead of keeping the last run's
        // count.
        progressStage = 0;
        // Counts 0 to 100 linearly over 5000 ms. The stage changes at 25, 50 and 75 fall at about
        // 1.25 s, 2.5 s and 3.75 s, and each swaps the icon and title and fades in one section,
        // once, on the first frame at or past its value (a value lasts several frames, and a late
        // frame may pass one by).
        ValueAnimator anim = ValueAnimator.ofInt(0, 100);
        anim.setDuration(5000);
        anim.setInterpolator(new LinearInterpolator());
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                // The else-if chain makes at most one stage change per frame. For example, if the
                // first frame past 25 reads 55, it sets stage 1, and the next frame, still at 50
                // or more, sets stage 2.
                if (value >= 25 && progressStage < 1) {
                    progressStage = 1;
                    startProgressIconAnimation(R.mipmap.ic_wifi_progress_two);
                    tvOptimizeTitle.setText(optimizeItems[1]);
                    showLayoutView(layoutWifis);
                } else if (value >= 50 && progressStage < 2) {
                    progressStage = 2;
                    startProgressIconAnimation(R.mipmap.ic_wifi_progress_three);
                    tvOptimizeTitle.setText(optimizeItems[2]);
                    showLayoutView(layoutFlows);
                } else if (value >= 75 && progressStage < 3) {
                    progressStage = 3;
                    startProgressIconAnimation(R.mipmap.ic_wifi_progress_four);
                    tvOptimizeTitle.setText(optimizeItems[3]);
                    showLayoutView(layoutApps);
                }

                // The percent text follows every frame, including the frames that change stage.
                tvWifiProgressPercent.setText(String.valueOf(value));
            }
        });
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Each run starts from the first icon, since earlier runs end on the fourth.
                imgProgressIcon.setImageResource(R.mipmap.ic_wifi_progress_one);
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
        anim.start();

        // Slides the bar in from one screen width to the left to 0 over the same 5000 ms, so it
        // keeps pace with the count. This animator's end, not the count's, starts the switch to
        // the un-optimized panel.
        ObjectAnimator progressAnim = ObjectAnimator.ofFloat(layoutWifiProgressBar, "translationX", -ScreenUtil.getScreenWidth(mContext), 0);
        progressAnim.setDuration(5000);
        progressAnim.setInterpolator(new LinearInterpolator());
        progressAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                layoutWifiProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Hands off to the crossfade, which then draws the score and finally clears
                // isProgressing.
                startViewChangeAnimation(layoutWifiProgress, layoutWifiUnOptimize);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        progressAnim.start();
    }

    //进度显示，切入到优化结果
    @Override
    public void startViewChangeAnimation(final View hideView, final View showView) {
        ObjectAnimator anim = ObjectAnimator.ofFloat(imgProgressIcon, "zhy", 1.0f, 0.0f);
        anim.setDuration(500);
        anim.setInterpolator(new AccelerateInterpolator());
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float cVal = (Float) animation.getAnimatedValue();
                ViewHelper.setAlpha(hideView, cVal);
                ViewHelper.setAlpha(showView, 1.0f - cVal);
            }
        });
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // showView is made visible before the first frame so its fade-in can be seen.
                showView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A stored score above 0 is shown again. Otherwise a score from
                // Tools.getRandom(63, 72) is stored and shown, so later runs on the same
                // connection repeat it until a reset. The star level passed is always 3.
                if (SharedPreferencesManager.getCurrentOptimizeScore(mContext) > 0) {
                    showUnOptimizeScoreAndLevel(SharedPreferencesManager.getCurrentOptimizeScore(mContext), 3);
                } else {
                    int score = Tools.getRandom(63, 72);
                    SharedPreferencesManager.saveOptimizeCurrentScore(mContext, score);
                    showUnOptimizeScoreAndLevel(score, 3);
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

    //显示未优化的分数和等级
    @Override
    public void showUnOptimizeScoreAndLevel(final int score, final int level) {
        ValueAnimator anim = ValueAnimator.ofInt(0, score);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setDuration(2000);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                tvWifiScore.setText(String.valueOf(value));
            }
        });
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mStarLevelView.setStartLevel(level);
                tvSafeLevel.setText(WifiBaseManager.getInstance().getWifiSafeLevel(score));
                // Clearing this here, after the whole chain, lets the receiver or a weak signal
                // start the next run.
                isProgressing = false;
                MyNotificationManager.getInstance(mContext).sendNotification(WifiBaseManager.getInstance().getWifiSsid());
                EventBus.getDefault().post(new NetworkUpdateEvent());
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

    /**
     * Fades a lower section in from alpha 0 to 1 over 500 ms, decelerating; the progress run calls
     * it once per stage.
     */
    private void showLayoutView(final View view) {
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1.0f);
        animator.setDuration(500);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                ViewHelper.setAlpha(view, value);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Made visible as the animation starts, so the view appears at the first frame's
                // near-zero alpha rather than fully opaque.
                view.setVisibility(View.VISIBLE);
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
        animator.start();
    }

    //EventBus post接收
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void helloEventBus(OptimizeOkEvent optimizeOkEvent) {
        showOptimizedView();
    }

    //EventBus post接收
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void helloEventBus(StateUpdateEvent stateUpdateEvent) {
        mHomePresenter.getWifiDelays();
        mHomePresenter.getWifiSpeedInfo();
    }

    /**
     * Shows the live signal only when no run is in progress and the unconnected panel is hidden,
     * so the progress and unconnected placeholders are not overwritten.
     */
    private void updateWifiSingle() {
        int percent = WifiBaseManager.getInstance().getWifiPercent();
        if (!isProgressing && layoutWifiUnConnect.getVisibility() == View.GONE) {
            tvSinglePercent.setText(String.valueOf(percent));
        }
        // 信号变弱时取消优化状态并重新检测
        if (percent < 65 && SharedPreferencesManager.getOptimizeFlag(mContext) == 1) {
            SharedPreferencesManager.saveOptimizeFlag(mContext, 0);
            int score = Tools.getRandom(63, 72);
            SharedPreferencesManager.saveOptimizeCurrentScore(mContext, score);
            if (!isProgressing) {
                layoutWifiProgress.setVisibility(View.VISIBLE);
                showProgressView();
            }
        }
    }
}
