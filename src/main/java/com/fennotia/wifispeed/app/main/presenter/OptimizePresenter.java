/*
 * Loads optimize-screen data on worker threads and delivers it to the view on the thread that
 * constructed the presenter. Each getter starts a Thread that calls WifiBaseManager or ApiService,
 * tags the result with an MSG_ code and sends it to mHandler. handleMessage casts msg.obj by that
 * code and calls the matching view method. Results arrive in the order the threads finish.
 */
package com.fennotia.wifispeed.app.main.presenter;

import android.os.Handler;
import android.os.Message;

import com.fennotia.wifispeed.entity.NetworkSpeedEntity;
import com.fennotia.wifispeed.entity.NewsEntity;
import com.fennotia.wifispeed.support.api.ApiService;
import com.fennotia.wifispeed.support.wifi.WifiBaseManager;

import java.util.List;

public class OptimizePresenter implements OptimizeContract.Presenter {

    /**
     * These values overlap HomePresenter's codes without conflict, because each presenter owns a
     * separate Handler.
     */
    private final int MSG_WIFI_DELAYS_SUCCESS = 0;
    private final int MSG_WIFI_SPEED_SUCCESS = 1;
    private final int MSG_WIFI_ADS_SUCCESS = 2;

    private OptimizeContract.View mOptimizeView;
    private Handler mHandler;

    /**
     * Must be constructed on a thread with a Looper, because the no-argument Handler binds to the
     * current thread's Looper.
     */
    public OptimizePresenter(OptimizeContract.View view) {
        this.mOptimizeView = view;
        initHandler();
    }

    private void initHandler() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_WIFI_DELAYS_SUCCESS:
                        String delays = (String) msg.obj;
                        mOptimizeView.updateWifiDelayView(delays);
                        break;
                    case MSG_WIFI_SPEED_SUCCESS:
                        NetworkSpeedEntity speedEntity = (NetworkSpeedEntity) msg.obj;
                        mOptimizeView.updateWifiSpeedView(speedEntity);
                        break;
                    case MSG_WIFI_ADS_SUCCESS:
                        List<NewsEntity> list = (List<NewsEntity>) msg.obj;
                        mOptimizeView.addAdsViewItem(list);
                        break;
                }
            }
        };
    }

    @Override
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

    @Override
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
    public void getAdsList() {
        new Thread() {
            public void run() {
                List<NewsEntity> list = ApiService.getNewsContent();
                Message msg = new Message();
                msg.what = MSG_WIFI_ADS_SUCCESS;
                msg.obj = list;
                mHandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * The lifecycle callbacks are empty, so requests already started still deliver after pause or
     * destroy.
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
