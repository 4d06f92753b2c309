/*
 * Fetches home-screen data on short-lived worker threads and hands each result to the view on the
 * thread that built the presenter. Each getter starts a new Thread that calls WifiBaseManager,
 * RunningProcessManage or TrafficStats. The thread wraps the result in a Message tagged with an
 * MSG_ code and sends it to mHandler. handleMessage casts msg.obj back by that code and calls the
 * matching view update. Results arrive in the order the threads finish, not the order the calls
 * were made.
 */
package com.fennotia.wifispeed.app.main.presenter;

import android.content.Context;
import android.graphics.Color;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Message;

import com.fennotia.wifispeed.common.TrafficUtil;
import com.fennotia.wifispeed.entity.InstallAppEntity;
import com.fennotia.wifispeed.entity.NetworkSpeedEntity;
import com.fennotia.wifispeed.entity.TrafficEntity;
import com.fennotia.wifispeed.entity.WifiInfoEntity;
import com.fennotia.wifispeed.support.process.RunningProcessManage;
import com.fennotia.wifispeed.support.wifi.WifiBaseManager;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HomePresenter implements HomeContract.Presenter {

    /**
     * Each code pairs one kind of result with its cast in handleMessage, so the values must stay
     * distinct; a shared value would send an object to the wrong cast.
     */
    private final int MSG_WIFI_INFO_SUCCESS = 0;
    private final int MSG_WIFI_DELAYS_SUCCESS = 1;
    private final int MSG_WIFI_SPEED_SUCCESS = 2;
    private final int MSG_WIFI_SCAN_SUCCESS = 3;
    private final int MSG_WIFI_FLOWS_SUCCESS = 4;
    private final int MSG_WIFI_TOTAL_FLOWS_SUCCESS = 5;

    private HomeContract.View mHomeView;
    private Handler mHandler;

    /**
     * Must run on a thread with a Looper, normally the main thread, because the no-argument
     * Handler in initHandler binds to the current thread's Looper and throws otherwise.
     */
    public HomePresenter(HomeContract.View view) {
        this.mHomeView = view;
        initHandler();
    }

    private void initHandler() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // A code with no case is ignored; each cast relies on the sender having put the
                // matching type in msg.obj.
                switch (msg.what) {
                    case MSG_WIFI_INFO_SUCCESS:
                        WifiInfoEntity wifiInfoEntity = (WifiInfoEntity) msg.obj;
                        mHomeView.updateWifiInfoView(wifiInfoEntity);
                        break;
                    case MSG_WIFI_DELAYS_SUCCESS:
                        String delays = (String) msg.obj;
                        mHomeView.updateWifiDelayView(delays);
                        break;
                    case MSG_WIFI_SPEED_SUCCESS:
                        NetworkSpeedEntity speedEntity = (NetworkSpeedEntity) msg.obj;
                        mHomeView.updateWifiSpeedView(speedEntity);
                        break;
                    case MSG_WIFI_SCAN_SUCCESS:
                        List<WifiInfoEntity> wifiScanlist = (List<WifiInfoEntity>) msg.obj;
                        mHomeView.updateScanWifiListView(wifiScanlist);
                        break;
                    case MSG_WIFI_FLOWS_SUCCESS:
                        List<InstallAppEntity> appList = (List<InstallAppEntity>) msg.obj;
                        mHomeView.updateAppsFlowsView(appList);
                        break;
                    case MSG_WIFI_TOTAL_FLOWS_SUCCESS:
                        TrafficEntity trafficEntity = (TrafficEntity) msg.obj;
                        mHomeView.updateTotalFlowsView(trafficEntity);
                        break;
                }
            }
        };
    }

    /**
     * Fills every field on the worker thread before posting, so the view gets the complete entity
     * in one update.
     */
    public void getWifiInfo() {
        new Thread() {
            public void run() {
                WifiInfoEntity wifiInfoEntity = new WifiInfoEntity();
                WifiBaseManager wifiManager = WifiBaseManager.getInstance();
                wifiInfoEntity.setPercent(wifiManager.getWifiPercent());
                wifiInfoEntity.setSsid(wifiManager.getWifiSsid());
                wifiInfoEntity.setMaxSpeed(wifiManager.getLinkSpeed());
                wifiInfoEntity.setIpAddress(wifiManager.getIpAddress());
                wifiInfoEntity.setMacAddress(wifiManager.getMacAddress());
                wifiInfoEntity.setFacilitys(wifiManager.getfacilitysCount());
                Message msg = new Message();
                msg.what = MSG_WIFI_INFO_SUCCESS;
                msg.obj = wifiInfoEntity;
                mHandler.sendMessage(msg);
            }
        }.start();
    }

    public void getWifiDelays() {
        new Thread() {
            public void run() {
                String delays = WifiBaseManager.getInstance().getWifiDelays();
                Message msg = new Message();
                msg.what = MSG_WIFI_DELAYS_SUCCESS;
                msg.obj = delays;
                mHandler.sendMessage(msg);
            }
        }.start();
    }

    public void getWifiSpeedInfo() {
        new Thread() {
            public void run() {
                NetworkSpeedEntity speedEntity = WifiBaseManager.getInstance().getWifiNetworkSpeed();
                Message msg = new Message();
                msg.what = MSG_WIFI_SPEED_SUCCESS;
                msg.obj = speedEntity;
                mHandler.sendMessage(msg);
            }
        }.start();
    }

    @Override
    public void getAppsFlowsList(Context context) {
        new Thread() {
            public void run() {
                List<InstallAppEntity> appList = RunningProcessManage.getRunningProcessAppList(context);
                // Sorts in place by InstallAppEntity's natural ordering before posting; a null
                // list here would throw, and no message would be sent.
                Collections.sort(appList);
                Message msg = new Message();
                msg.what = MSG_WIFI_FLOWS_SUCCESS;
                msg.obj = appList;
                mHandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Splits the device's traffic counters into mobile and non-mobile shares, counting everything
     * that is not mobile as WiFi, and builds the pie chart the view shows.
     */
    @Override
    public void getTotalFlowsInfo(Context context) {
        new Thread() {
            public void run() {
                TrafficEntity trafficEntity = new TrafficEntity();
                // Both shares start at 0, so unsupported counters produce a chart with no slices,
                // and the entity's percent and usage fields stay unset.
                int wifiPercent = 0;
                int otherPercent = 0;
                long mobileRxBytes = TrafficStats.getMobileRxBytes();
                long mobileTxBytes = TrafficStats.getMobileTxBytes();
                long mobileBytes = mobileRxBytes + mobileTxBytes;
                long totalRxBytes = TrafficStats.getTotalRxBytes();
                long totalTxBytes = TrafficStats.getTotalTxBytes();
                long allBytes = totalRxBytes + totalTxBytes;
                // Negative values mean the counters are unsupported on this device
                if (mobileBytes >= 0L && allBytes >= 0L) {
                    // Guards the division; when there has been no traffic, mobile is 0 and WiFi
                    // becomes 100, giving a full WiFi slice.
                    if (allBytes == 0) {
                        otherPercent = 0;
                    } else {
                        // Multiplying before dividing keeps whole percents, and integer division
                        // truncates them. For example, 250 of 1000 bytes gives 25, and 333 of 1000
                        // gives 33.
                        otherPercent = (int) (mobileBytes * 100 / allBytes);
                    }
                    // WiFi takes the remainder, so the two shares sum to 100; with mobile at 33,
                    // WiFi is 67.
                    wifiPercent = 100 - otherPercent;
                    trafficEntity.setWifiPercent(wifiPercent);
                    // WiFi usage is total minus mobile, e.g. 1000 − 250 = 750 bytes, formatted to
                    // text by TrafficUtil.
                    trafficEntity.setWifiUseCount(TrafficUtil.FormatTraffic(allBytes - mobileBytes));
                    trafficEntity.setOtherPercent(otherPercent);
                    trafficEntity.setOtherUserCount(TrafficUtil.FormatTraffic(mobileBytes));
                }
                // A zero share gets no entry, so no empty slice is drawn; the mobile entry always
                // comes before the WiFi entry.
                ArrayList<PieEntry> vals1 = new ArrayList<>();
                if (otherPercent > 0) {
                    PieEntry oPie = new PieEntry(otherPercent, "3G/4G", null);
                    vals1.add(oPie);
                }
                if (wifiPercent > 0) {
                    PieEntry oPie = new PieEntry(wifiPercent, "WiFi", null);
                    vals1.add(oPie);
                }
                PieDataSet dataSet = new PieDataSet(vals1, "");
                dataSet.setSliceSpace(0f);
                // Colors are added under the same conditions and in the same order as the entries,
                // so each color's index matches its slice; changing one list without the other
                // would shift the colors.
                ArrayList<Integer> colors = new ArrayList<>();
                if (otherPercent > 0) {
                    colors.add(Color.rgb(100, 106, 220));
                }
                if (wifiPercent > 0) {
                    colors.add(Color.rgb(32, 234, 208));
                }
                dataSet.setColors(colors);
                dataSet.setValueTextSize(8);
                PieData data = new PieData(dataSet);
                // PercentFormatter appends a percent sign to each slice value, and here each value
                // is already a whole percent.
                data.setValueFormatter(new PercentFormatter());
                data.setValueTextSize(8);
                data.setValueTextColor(Color.WHITE);
                trafficEntity.setPieData(data);
                Message msg = new Message();
                msg.what = MSG_WIFI_TOTAL_FLOWS_SUCCESS;
                msg.obj = trafficEntity;
                mHandler.sendMessage(msg);
            }
        }.start();
    }

    @Override
    public void getScanWifiList() {
        new Thread() {
            public void run() {
                List<WifiInfoEntity> list = WifiBaseManager.getInstance().getWifiScanList();
                Message msg = new Message();
                msg.what = MSG_WIFI_SCAN_SUCCESS;
                msg.obj = list;
                mHandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * The lifecycle callbacks are empty, so lookups already started still finish and deliver to
     * the view whatever its state.
     */
    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {

    }
}
