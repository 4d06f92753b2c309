package com.fennotia.wifispeed.app.speed.presenter;

import android.os.Handler;
import android.os.Message;

import com.fennotia.wifispeed.entity.NetworkSpeedEntity;
import com.fennotia.wifispeed.support.wifi.WifiBaseManager;

public class SpeedPresenter implements SpeedContract.Presenter {

    private SpeedContract.View mSpeedView;

    private Handler mHandler;
    private final int MSG_WIFI_DELAYS_SUCCESS = 1;
    private final int MSG_WIFI_SPEED_SUCCESS = 2;

    public SpeedPresenter(SpeedContract.View v) {
        this.mSpeedView = v;
        initHandler();
    }

    private void initHandler() {

        // A Handler built with no Looper argument binds to the constructing thread's Looper.
        // Construct this presenter on the main thread so that handleMessage updates the view
        // there.
        mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {

                    case MSG_WIFI_DELAYS_SUCCESS:
                        // These casts must match what the worker puts in obj: a String for delays,
                        // a NetworkSpeedEntity for speed.
                        String delays = (String) msg.obj;
                        mSpeedView.updateWifiDelayView(delays);
                        break;

                    case MSG_WIFI_SPEED_SUCCESS:
                        NetworkSpeedEntity speedEntity = (NetworkSpeedEntity) msg.obj;
                        mSpeedView.updateWifiSpeedView(speedEntity);
                        break;

                }
            }
        };
    }

    @Override
    public void getWifiDelays() {

        Thread thread = new Thread() {

            @Override
            public void run() {
            }
        };
        thread.start();
    }

    @Override
    public void getWifiSpeedInfo() {

        Thread thread = new Thread() {

            @Override
            public void run() {

                // Both measurements run on this worker thread, and results reach the view only
                // through mHandler. The delay message is sent before the speed measurement starts,
                // so the delay view updates first.
                String delays = WifiBaseManager.getInstance().getWifiDelays();

                Message msg = new Message();
                msg.what = MSG_WIFI_DELAYS_SUCCESS;
                msg.obj = delays;
                mHandler.sendMessage(msg);

                NetworkSpeedEntity speedEntity = WifiBaseManager.getInstance().getWifiNetworkSpeed();
                Message msg2 = new Message();
                msg2.what = MSG_WIFI_SPEED_SUCCESS;
                msg2.obj = speedEntity;
                mHandler.sendMessage(msg2);
            }
        };
        thread.start();
    }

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
