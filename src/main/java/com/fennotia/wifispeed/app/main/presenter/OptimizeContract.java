/*
 * Declares the optimize screen's presenter–view pair. The presenter loads WiFi delay, speed and a
 * list of NewsEntity items, and the view shows them along with optimizing, result and animation
 * states.
 */
package com.fennotia.wifispeed.app.main.presenter;

import com.fennotia.wifispeed.BasePresenter;
import com.fennotia.wifispeed.BaseView;
import com.fennotia.wifispeed.entity.NetworkSpeedEntity;
import com.fennotia.wifispeed.entity.NewsEntity;

import java.util.List;

public interface OptimizeContract {

    interface Presenter extends BasePresenter {

        void getWifiDelays();

        void getWifiSpeedInfo();

        void getAdsList();
    }

    interface View extends BaseView {

        void updateWifiDelayView(String delays);

        void updateWifiSpeedView(NetworkSpeedEntity speedEntity);

        void addAdsViewItem(List<NewsEntity> ads);

        void addPicTopAd();

        void showOptimizingView();

        void showNetworkAndAdsView();

        void showOptimizedScoreView();

        void startItemProgressing(int position);

        /**
         * Takes an Android view, hence the fully qualified type beside this nested View interface.
         */
        void startProgressingCircleAnimation(android.view.View view);

        void startScoreAddAnimation();

        void changeOptimizeItem(int optimizeIndex,int itemIndex);
    }
}
