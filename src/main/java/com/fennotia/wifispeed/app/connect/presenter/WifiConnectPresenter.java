/*
 * Loads news items and network title entries for the Wi-Fi connect screen off the constructing
 * thread and hands them to the view. Each fetch method starts a new thread that calls ApiService,
 * wraps the result in a Message tagged with a what code, and sends it to a Handler built in the
 * constructor. The Handler routes each message by code to addAdsItems or addTitleViews. The
 * lifecycle callbacks do nothing, and the two fetches run independently, so their results can
 * arrive in either order.
 */
package com.fennotia.wifispeed.app.connect.presenter;

import android.os.Handler;
import android.os.Message;

import com.fennotia.wifispeed.entity.NetworkTitleEntity;
import com.fennotia.wifispeed.entity.NewsEntity;
import com.fennotia.wifispeed.support.api.ApiService;

import java.util.List;

public class WifiConnectPresenter implements WifiConnectContract.Presenter {
    /**
     * These what codes tell the handler which kind of list msg.obj holds.
     */
    private final int MSG_NEWS_SUCCESS = 0;
    private final int MSG_NETWORK_TITLE_SUCCESS = 1;

    private WifiConnectContract.View mView;
    private Handler mHandler;

    public WifiConnectPresenter(WifiConnectContract.View view){
        mView = view;
        initHandler();
    }

    private void initHandler() {
        // The no-argument Handler binds to the looper of the thread that runs the constructor, so
        // the presenter must be built on a thread with a looper, and the view callbacks run on
        // that thread.
        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case MSG_NEWS_SUCCESS:
                        // The cast depends on getAdsList being the only sender of this code.
                        List<NewsEntity> list = (List<NewsEntity>) msg.obj;
                        mView.addAdsItems(list);
                        break;
                    case MSG_NETWORK_TITLE_SUCCESS:
                        List<NetworkTitleEntity> titleList = (List<NetworkTitleEntity>) msg.obj;
                        mView.addTitleViews(titleList);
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

    }

    @Override
    public void getAdsList() {
        new Thread(){
            @Override
            public void run() {
                // A blocking call on the worker thread; its result is passed to the view
                // unchanged.
                List<NewsEntity> list = ApiService.getNewsContent();
                Message msg = new Message();
                msg.what = MSG_NEWS_SUCCESS;
                msg.obj = list;
                mHandler.sendMessage(msg);
            }
        }.start();
    }

    @Override
    public void getAdsTitleList() {
        new Thread(){
            @Override
            public void run() {
                List<NetworkTitleEntity> list = ApiService.getNetworkTitleList();
                Message msg = new Message();
                msg.what = MSG_NETWORK_TITLE_SUCCESS;
                msg.obj = list;
                mHandler.sendMessage(msg);
            }
        }.start();
    }
}
