/*
 * The network picker opens when the guide finds no connection. It lists scanned networks through
 * WifiSelectAdapter, fills them from the presenter's scan, then asks MxWifiManager which ones are
 * free and marks the matching rows. Tapping a row connects directly for open or non-free secured
 * networks, and through MxWifiManager for free ones. A direct success opens MainTabActivity and an
 * MxWifiManager success opens MainTabActivity_bd; both finish this screen. A receiver registered
 * in onCreate and removed in onDestroy rescans on Wi-Fi or connectivity changes while connected.
 */
package com.fennotia.wifispeed.app.user.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.fennotia.wifispeed.BaseActivity;
import com.fennotia.wifispeed.MainTabActivity;
import com.fennotia.wifispeed.MainTabActivity_bd;
import com.fennotia.wifispeed.R;
import com.fennotia.wifispeed.app.user.adapter.WifiSelectAdapter;
import com.fennotia.wifispeed.app.user.presenter.WifiGuideContract;
import com.fennotia.wifispeed.app.user.presenter.WifiGuidePresenter;
import com.fennotia.wifispeed.common.ToastUtil;
import com.fennotia.wifispeed.entity.WifiInfoEntity;
import com.fennotia.wifispeed.support.mx.MxWifiManager;
import com.fennotia.wifispeed.support.wifi.WifiBaseManager;
import com.lorleza.wlan.sdk.api.WifiSdkManager;

import java.util.ArrayList;
import java.util.List;

public class WifiGuideSelectActivity extends BaseActivity implements WifiGuideContract.View, MxWifiManager.MxWifiCallbackListener {
    @BindView(R.id.tv_wifi_guide_wifi_select_skip)
    TextView tvWifiSelectSkip;
    @BindView(R.id.lv_wifi_guide_select)
    ListView lvScanWifi;
    @BindView(R.id.tv_wifi_guide_count)
    TextView tvWifiCount;

    WifiGuidePresenter mWifiGuidePresenter;
    WifiSelectAdapter mWifiSelectAdapter;
    /**
     * The adapter holds this same list by reference, so it is refilled in place with clear and
     * addAll. Assigning a new list here would leave the adapter showing the old one.
     */
    List<WifiInfoEntity> mListScanWifi = new ArrayList<>();
    private WifiStateReceiver mWifiStateReceiver;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (WifiBaseManager.getInstance().isWifiEnabled()) {
            // With Wi-Fi off, no scan starts and only a toast shows. The receiver below still
            // registers, so a later state change can start a scan once a connection exists.
            mWifiGuidePresenter.getWifiScanList();
        } else {
            ToastUtil.toast(mContext, "WiFi模块未开启");
        }
        // Registration errors are printed and swallowed, so the screen keeps working without
        // rescans instead of crashing.
        try {
            if (mWifiStateReceiver == null) {
                mWifiStateReceiver = new WifiStateReceiver();
            }
            IntentFilter filter = new IntentFilter();
            filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);// 监听wifi是开关变化的状态
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);// 监听wifi连接状态广播,是否连接了一个有效路由
            filter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);

            registerReceiver(mWifiStateReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWifiStateReceiver != null) {
            try {
                // Unregistering throws when the receiver was never registered, for example if
                // registration failed in onCreate, so the call is wrapped.
                unregisterReceiver(mWifiStateReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mWifiStateReceiver = null;
        }
        WifiSdkManager.release();
        mWifiGuidePresenter.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_guide_wifi_select;
    }

    @Override
    protected void initPresenter() {
        mWifiGuidePresenter = new WifiGuidePresenter(this);
    }

    @Override
    protected void initView() {
        mWifiSelectAdapter = new WifiSelectAdapter(mContext, mListScanWifi);
        lvScanWifi.setAdapter(mWifiSelectAdapter);
        lvScanWifi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows map one to one onto mListScanWifi, so the clicked position indexes it
                // directly.
                final WifiInfoEntity wifiInfoEntity = mListScanWifi.get(position);
                // A secured network with free flag 0 uses the context overload of connectWifi. A
                // secured one with flag 1 goes through MxWifiManager, which reports back through
                // onConnectSuccess. Networks with lock type 0 or below connect with an empty
                // password.
                if (wifiInfoEntity.getLockType() > 0) {
                    if (wifiInfoEntity.getMxFreeFlag() == 0) {
                        WifiBaseManager.getInstance().connectWifi(mContext, wifiInfoEntity.getSsid(), wifiInfoEntity.getLockType(), new WifiBaseManager.WifiConnectListener() {
                            @Override
                            public void connectSuccess() {
                                Intent intent = new Intent(mContext, MainTabActivity.class);
                                startActivity(intent);
                                finish();
                            }

                            @Override
                            public void connectFail() {

                            }
                        });
                    } else {
                        ToastUtil.toast(mContext, R.string.wifi_connecting);
                        MxWifiManager.getInstance(getApplicationContext()).freeWifiOnline(wifiInfoEntity);
                    }
                } else {
                    WifiBaseManager.getInstance().connectWifi(wifiInfoEntity.getSsid(), "", wifiInfoEntity.getLockType(), new WifiBaseManager.WifiConnectListener() {
                        @Override
                        public void connectSuccess() {
                            Intent intent = new Intent(mContext, MainTabActivity.class);
                            startActivity(intent);
                            finish();
                        }

                        @Override
                        public void connectFail() {

                        }
                    });
                }
            }
        });
        // The SDK is started and this activity is registered as its listener only after the
        // adapter exists, because freeWifiFound refreshes that adapter.
        MxWifiManager.getInstance(getApplicationContext()).initSDK();
        MxWifiManager.getInstance(getApplicationContext()).setMxWifiCallbackListener(this);
    }

    @OnClick({R.id.tv_wifi_guide_wifi_select_skip})
    public void onViewClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.tv_wifi_guide_wifi_select_skip:
                // Skip opens the main tab screen without finishing this one, so Back returns here.
                intent = new Intent(mContext, MainTabActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void getWifiScanListSuccess(List<WifiInfoEntity> listScanWifi) {
        // Called from the presenter's handler with a fresh scan, which replaces the rows.
        mListScanWifi.clear();
        mListScanWifi.addAll(listScanWifi);
        mWifiSelectAdapter.notifyDataSetChanged();
        // The count uses the incoming list's size. For example, 7 entries show "附近有7个Wifi热点",
        // meaning 7 Wi-Fi hotspots nearby.
        tvWifiCount.setText("附近有" + listScanWifi.size() + "个Wifi热点");
        // The free-network lookup starts only once the rows exist, since freeWifiFound can mark
        // only entries already in mListScanWifi.
        MxWifiManager.getInstance(getApplicationContext()).queryApData();
    }

    @Override
    public void freeWifiFound(List<WifiInfoEntity> list) {
        // A null or empty result changes nothing and skips the refresh.
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                for (int j = 0; j < mListScanWifi.size(); j++) {
                    WifiInfoEntity wifiInfoEntity = mListScanWifi.get(j);
                    // A row counts as free only when both SSID and BSSID match, which keeps apart
                    // access points that share a name. Each match sets flag 1 in place and one
                    // refresh follows. For example, 3 results against 20 rows take 60 comparisons.
                    if (wifiInfoEntity.getSsid().equals(list.get(i).getSsid()) && wifiInfoEntity.getbSsid().equals(list.get(i).getbSsid())) {
                        wifiInfoEntity.setMxFreeFlag(1);
                        mListScanWifi.set(j, wifiInfoEntity);
                    }
                }
            }
            mWifiSelectAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onConnectSuccess() {
        Intent intent = new Intent(mContext, MainTabActivity_bd.class);
        startActivity(intent);
        finish();
    }

    /**
     * An inner class, so that it can reach the activity's presenter to start rescans.
     */
    private class WifiStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts that carry no action are ignored.
            if (action == null) {
                return;
            }
            if (action.equals(WifiManager.RSSI_CHANGED_ACTION)) {
                // signal strength changes do not trigger a rescan
            } else {
                // Each of the other three registered actions starts a rescan, but only while
                // connected. Each rescan runs on its own thread, so a burst of broadcasts can
                // deliver several lists in turn.
                if (WifiBaseManager.getInstance().isWifiConnect()) {
                    mWifiGuidePresenter.getWifiScanList();
                }
            }
        }
    }

}
