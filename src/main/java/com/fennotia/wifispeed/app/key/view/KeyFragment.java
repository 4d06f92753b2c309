/*
 * Shows the current Wi-Fi connection, a switch for the Wi-Fi radio and a list of nearby networks,
 * and marks the entries that MxWifiManager reports as free. A receiver registered in
 * onActivityCreated reacts to Wi-Fi and connectivity broadcasts by refreshing the header and,
 * while Wi-Fi is on, asking the presenter for a scan. A scan result replaces the contents of
 * mListScanWifi, which the adapter renders, and then calls queryApData. Lists delivered to
 * freeWifiFound are matched against that list and flag entries in place. Tapping a row picks a
 * connect path from the entry's lock type and free flag.
 */
package com.fennotia.wifispeed.app.key.view;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.fennotia.wifispeed.BaseFragment;
import com.fennotia.wifispeed.R;
import com.fennotia.wifispeed.app.key.adapter.KeyWifiAdapter;
import com.fennotia.wifispeed.app.key.presenter.KeyContract;
import com.fennotia.wifispeed.app.key.presenter.KeyPresenter;
import com.fennotia.wifispeed.common.ScreenUtil;
import com.fennotia.wifispeed.common.ToastUtil;
import com.fennotia.wifispeed.entity.WifiInfoEntity;
import com.fennotia.wifispeed.support.mx.MxWifiManager;
import com.fennotia.wifispeed.support.wifi.WifiBaseManager;
import com.lorleza.wlan.sdk.api.WifiSdkManager;

import java.util.ArrayList;
import java.util.List;

public class KeyFragment extends BaseFragment implements KeyContract.View, MxWifiManager.MxWifiCallbackListener {

    @BindView(R.id.layout_top)
    LinearLayout layoutTop;
    @BindView(R.id.lv_key_wifi)
    ListView lvKeyWifi;
    @BindView(R.id.tv_key_wifi_tips)
    TextView tvKeyWifiTips;
    @BindView(R.id.img_key_wifi_percent)
    ImageView imgPercent;
    @BindView(R.id.tv_key_wifi_name)
    TextView tvKeyWifiName;
    @BindView(R.id.tv_key_wifi_connect_state)
    TextView tvWifiConnectState;
    @BindView(R.id.img_switch)
    ImageView imgSwitch;

    private KeyPresenter mKeyPresenter;
    /**
     * Handed to KeyWifiAdapter in initView and only ever changed in place (clear, addAll, set), so
     * the reference the adapter holds stays the one being updated.
     */
    List<WifiInfoEntity> mListScanWifi = new ArrayList<>();
    KeyWifiAdapter mKeyWifiAdapter;
    /**
     * Created once and reused; it is unregistered from the activity in onDestroy.
     */
    private WifiStateReceiver mWifiStateReceiver;

    @Override
    public int getContentViewID() {
        return R.layout.fragment_key;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            if (mWifiStateReceiver == null) {
                mWifiStateReceiver = new WifiStateReceiver();
            }
            // RSSI_CHANGED_ACTION is included, but onReceive returns early for it, so only the
            // other three actions refresh the UI.
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);//监听wifi信号强度变化
            intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);//监听wifi状态
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            intentFilter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
            // Any failure here is caught and only printed, which leaves the screen without live
            // Wi-Fi updates.
            getActivity().registerReceiver(mWifiStateReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mWifiStateReceiver != null) {
            getActivity().unregisterReceiver(mWifiStateReceiver);
        }
        WifiSdkManager.release();
    }

    @Override
    public void initPresenter() {
        // The presenter receives this fragment as its KeyContract.View.
        mKeyPresenter = new KeyPresenter(this);
    }

    @Override
    public void initView() {
        mKeyWifiAdapter = new KeyWifiAdapter(mContext, mListScanWifi);
        lvKeyWifi.setAdapter(mKeyWifiAdapter);
        lvKeyWifi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mListScanWifi directly, the same list the adapter shows.
                WifiInfoEntity wifiInfoEntity = mListScanWifi.get(position);
                // A positive lock type with free flag 0 uses the connectWifi overload that takes
                // the activity. A positive lock type flagged free by getMxFreeWifiListSuccess goes
                // to freeWifiOnline. A lock type of 0 or less connects with an empty password
                // argument.
                if (wifiInfoEntity.getLockType() > 0){

                    if (wifiInfoEntity.getMxFreeFlag() == 0){
                        WifiBaseManager.getInstance().connectWifi(getActivity(), wifiInfoEntity.getSsid(), wifiInfoEntity.getLockType(), null);
                    }else {
                        ToastUtil.toast(mContext, R.string.wifi_connecting);
                        MxWifiManager.getInstance(getActivity().getApplicationContext()).freeWifiOnline(wifiInfoEntity);
                    }

                }else {
                    ToastUtil.toast(mContext, R.string.wifi_connecting);
                    WifiBaseManager.getInstance().connectWifi(wifiInfoEntity.getSsid(), "", wifiInfoEntity.getLockType(), null);
                }
            }
        });
        showWifiPercent();
        // The shared MxWifiManager is initialised, and this fragment is registered as its
        // listener, so freeWifiFound reaches getMxFreeWifiListSuccess.
        MxWifiManager.getInstance(getActivity().getApplicationContext()).initSDK();
        MxWifiManager.getInstance(getActivity().getApplicationContext()).setMxWifiCallbackListener(this);
    }

    @Override
    public void fitScreen() {
        super.fitScreen();
        // The top padding equals the status bar height, so the header content sits below the bar.
        layoutTop.setPadding(0, ScreenUtil.getStatusBarHeight(mContext), 0, 0);
    }

    /**
     * 更新连接的wifiInfo信息
     */
    public void showWifiPercent() {
        tvKeyWifiName.setText(WifiBaseManager.getInstance().getWifiSsid());
        // The bounds are exclusive: 80 gives four bars, exactly 75 gives three, 30 gives two, and
        // 25 or less (zero and negatives included) gives one.
        int percent = WifiBaseManager.getInstance().getWifiPercent();
        if (percent > 75) {
            imgPercent.setImageResource(R.mipmap.ic_wifi_key_single_four);
        } else if (percent > 50) {
            imgPercent.setImageResource(R.mipmap.ic_wifi_key_single_three);
        } else if (percent > 25) {
            imgPercent.setImageResource(R.mipmap.ic_wifi_key_single_two);
        } else {
            imgPercent.setImageResource(R.mipmap.ic_wifi_key_single_one);
        }
    }

    @OnClick({R.id.img_switch})
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.img_switch:
                // Requests the opposite of the current state and sets the icon at once.
                // updateWifiState later sets the icon again from the real state when a broadcast
                // arrives.
                if (WifiBaseManager.getInstance().isWifiEnabled()) {
                    WifiBaseManager.getInstance().setWifiEnabled(false);
                    ToastUtil.toast(mContext, "正在关闭WiFi");
                    imgSwitch.setImageResource(R.mipmap.ic_wifi_key_switch_off);
                } else {
                    WifiBaseManager.getInstance().setWifiEnabled(true);
                    ToastUtil.toast(mContext, "正在打开WiFi");
                    imgSwitch.setImageResource(R.mipmap.ic_wifi_key_switch_on);
                }
                break;
        }
    }

    @Override
    public void getWifiScanListSuccess(List<WifiInfoEntity> arrayList) {
        // Clearing and then adding replaces the old entries, including any free flags they
        // carried.
        mListScanWifi.clear();
        mListScanWifi.addAll(arrayList);
        mKeyWifiAdapter.notifyDataSetChanged();
        // The count comes from the new list: 7 networks shows "附近有7个Wifi热点".
        tvKeyWifiTips.setText("附近有" + arrayList.size() + "个Wifi热点");

        // Every scan result triggers a free-network query, so free flags are applied on top of the
        // fresh list.
        MxWifiManager.getInstance(getActivity().getApplicationContext()).queryApData();
    }

    @Override
    public void getMxFreeWifiListSuccess(List<WifiInfoEntity> arrayList) {
        // A null or empty list leaves the entries and the adapter untouched.
        if (arrayList != null && arrayList.size() > 0){
            for (int j = 0; j < arrayList.size(); j++){

                for (int i = 0; i < mListScanWifi.size(); i++) {
                    WifiInfoEntity wifiInfoEntity  = mListScanWifi.get(i);
                    // Both SSID and BSSID must match. A free entry with the same SSID but a
                    // different BSSID flags nothing, and every scan entry that matches gets
                    // flagged.
                    if (wifiInfoEntity.getSsid().equals(arrayList.get(j).getSsid()) && wifiInfoEntity.getbSsid().equals(arrayList.get(j).getbSsid())) {
                        wifiInfoEntity.setMxFreeFlag(1);
                        mListScanWifi.set(i, wifiInfoEntity);
                    }
                }
            }
            // The adapter is refreshed once, after all matches are applied.
            mKeyWifiAdapter.notifyDataSetChanged();
        }

    }

    /**
     * 更新链接 显示
     */
    private void updateConnected() {
        // When connected, the header shows the SSID, "已连接" and the bar icon. Otherwise it shows a
        // placeholder name, "未连接" and the no-signal icon.
        if (WifiBaseManager.getInstance().isWifiConnect()) {
            tvKeyWifiName.setText(WifiBaseManager.getInstance().getWifiSsid());
            tvWifiConnectState.setText("已连接");
            showWifiPercent();
        } else {
            tvKeyWifiName.setText("WiFi");
            tvWifiConnectState.setText("未连接");
            imgPercent.setImageResource(R.mipmap.ic_wifi_key_single_none);
        }
    }


    private void updateWifiState() {
        if (WifiBaseManager.getInstance().isWifiEnabled()) {
            // While Wi-Fi is on, each broadcast requests a fresh scan.
            mKeyPresenter.getWifiScanList();
            imgSwitch.setImageResource(R.mipmap.ic_wifi_key_switch_on);
        } else {
            // When Wi-Fi is off, the list is emptied and the count reads zero to match.
            mListScanWifi.clear();
            mKeyWifiAdapter.notifyDataSetChanged();

            tvKeyWifiTips.setText("附近有0个Wifi热点");
            imgSwitch.setImageResource(R.mipmap.ic_wifi_key_switch_off);
        }
    }


    @Override
    public void onConnectSuccess() {

    }

    @Override
    public void freeWifiFound(List<WifiInfoEntity> arrayList) {
        // Forwards to the same matching logic that the contract method uses.
        getMxFreeWifiListSuccess(arrayList);
    }

    /**
     * wifi 监听类
     */
    private class WifiStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Intents without an action are ignored.
            if (action == null) {
                return;
            }
            if (action.equals(WifiManager.RSSI_CHANGED_ACTION)) {
                return;
            } else {
                //wifi连接状态监听
                updateWifiState();
                updateConnected();
            }
        }
    }

}
