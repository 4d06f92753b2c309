/*
 * Fetches the scan list off the UI thread and hands it to the view. getWifiScanList starts a new
 * thread that calls the service, then posts the list in a message to the handler built at
 * construction. That handler passes the list to the view unless onDestroy has cleared it. Each
 * call starts its own thread, so repeated calls can deliver several lists in turn.
 */
package com.fennotia.wifispeed.app.user.presenter;

import android.os.Handler;
import android.os.Message;

import com.fennotia.wifispeed.app.user.model.WifiGuideService;
import com.fennotia.wifispeed.app.user.model.WifiGuideServiceImpl;
import com.fennotia.wifispeed.entity.WifiInfoEntity;

import java.util.List;

public class WifiGuidePresenter implements WifiGuideContract.Presenter{
    private final int MSG_SCAN_LIST_OK = 0;
    private WifiGuideContract.View mWifiGuideView;
    private WifiGuideService mWifiGuideService;

    private Handler mHandler;

    public WifiGuidePresenter(WifiGuideContract.View mWifiGuideView) {
        mWifiGuideService = new WifiGuideServiceImpl();
        this.mWifiGuideView = mWifiGuideView;
        initHandler();
    }

    private void initHandler() {
        // A Handler built with no arguments attaches to the Looper of the thread that constructs
        // the presenter. For results to reach the views on the UI thread, the presenter has to be
        // created there.
        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case MSG_SCAN_LIST_OK:
                        // The cast matches what getWifiScanList puts in msg.obj, the service's
                        // list, which may be null if the service returns null.
                        List<WifiInfoEntity> listScanWifi = (List<WifiInfoEntity>) msg.obj;
                        if (mWifiGuideView != null) {
                            mWifiGuideView.getWifiScanListSuccess(listScanWifi);
                        }
                        break;
                }
            }
        };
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
        // The view is let go: a scan still running delivers to no one.
        mWifiGuideView = null;
    }

    @Override
    public void getWifiScanList() {
        // Scan on a worker thread, deliver the result on the handler's thread
        new Thread(){
            @Override
            public void run() {
                List<WifiInfoEntity> listScanWifi = mWifiGuideService.getWifiScanList();
                Message msg = new Message();
                msg.what =MSG_SCAN_LIST_OK;
                msg.obj =listScanWifi;
                mHandler.sendMessage(msg);
            }
        }.start();
    }
}
