/*
 * Runs Wi-Fi measurements off the main thread and returns their results to the SpeedContract view
 * through a Handler. Worker threads call WifiBaseManager, wrap each result in a Message tagged
 * with a what code, and send it. handleMessage switches on that code, casts obj back to the
 * expected type and calls the matching view method. Each code must stay paired with its obj type,
 * or the cast fails.
 */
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

    public SpeedPresenter(SpeedContract.View view) {
        this.mSpeedView = view;
        initHandler();
    }

    private void initHandler() {

        // The no-argument Handler constructor binds to the current thread's Looper. The presenter
        // must therefore be built on a thread that has one, normally the main thread, and
        // handleMessage then runs there.
        mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {

                    case MSG_WIFI_DELAYS_SUCCESS:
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

        // Both measurements run on one new thread. The delay result is sent before the speed is
        // measured, so the view gets the delay update first.
        Thread thread = new Thread() {

            @Override
            public void run() {

                String delays = WifiBaseManager.getInstance().getWifiDelays();

                Message delaysMsg = new Message();
                delaysMsg.what = MSG_WIFI_DELAYS_SUCCESS;
                delaysMsg.obj = delays;
                mHandler.sendMessage(delaysMsg);

                NetworkSpeedEntity speedEntity = WifiBaseManager.getInstance().getWifiNetworkSpeed();
                Message speedMsg = new Message();
                speedMsg.what = MSG_WIFI_SPEED_SUCCESS;
                speedMsg.obj = speedEntity;
                mHandler.sendMessage(speedMsg);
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
