/*
 * Declares the home screen's presenter–view pair. The presenter starts WiFi info, latency, speed,
 * scan and traffic lookups, and the view receives each result through a matching update method,
 * along with state and animation calls.
 */
package com.fennotia.wifispeed.app.main.presenter;

import android.content.Context;

import com.fennotia.wifispeed.BasePresenter;
import com.fennotia.wifispeed.BaseView;
import com.fennotia.wifispeed.entity.InstallAppEntity;
import com.fennotia.wifispeed.entity.NetworkSpeedEntity;
import com.fennotia.wifispeed.entity.TrafficEntity;
import com.fennotia.wifispeed.entity.WifiInfoEntity;

import java.util.List;

/**
 * Home页面
 */
public interface HomeContract {

    interface Presenter extends BasePresenter {

        void getWifiInfo();

        void getWifiDelays();

        void getWifiSpeedInfo();

        void getScanWifiList();

        /**
         * A Context is passed on each call rather than held by the presenter; HomePresenter uses
         * it to read the running-process app list.
         */
        void getAppsFlowsList(Context context);

        void getTotalFlowsInfo(Context context);
    }

    interface View extends BaseView {

        void updateWifiInfoView(WifiInfoEntity wifiInfo);

        void updateWifiDelayView(String delays);

        void updateWifiSpeedView(NetworkSpeedEntity speedInfo);

        void updateAppsFlowsView(List<InstallAppEntity> apsFlows);

        void updateTotalFlowsView(TrafficEntity totalFlows);

        void updateScanWifiListView(List<WifiInfoEntity> scanList);

        void showWifiUnConnectView();

        void showProgressView();

        void showOptimizedView();

        void showUnOptimizeScoreAndLevel(int score,int level);

        /**
         * Takes Android views, so the type is fully qualified to avoid a clash with this nested
         * View interface.
         */
        void startViewChangeAnimation(android.view.View hideView, android.view.View showView);

        void startProgressAnimation();

        void startProgressIconAnimation(int drawId);

    }
}
