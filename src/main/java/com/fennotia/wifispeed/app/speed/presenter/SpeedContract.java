/*
 * Pairs the live speed-test view with its presenter: the presenter fetches Wi-Fi delay and speed,
 * and the view receives a delay string, a NetworkSpeedEntity, or single speed samples.
 */
package com.fennotia.wifispeed.app.speed.presenter;

import com.fennotia.wifispeed.BasePresenter;
import com.fennotia.wifispeed.BaseView;
import com.fennotia.wifispeed.entity.NetworkSpeedEntity;

public interface SpeedContract {

    interface View extends BaseView {

        void addSpeedToList(float speed);

        void updateWifiDelayView(String msg);

        void updateWifiSpeedView(NetworkSpeedEntity entity);
    }

    interface Presenter extends BasePresenter {

        void getWifiDelays();

        void getWifiSpeedInfo();
    }

}
