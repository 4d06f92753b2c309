/*
 * Defines the view and presenter roles for the key screen: the presenter is asked for a Wi-Fi
 * scan, and the view accepts a scan list and a separate free-network list.
 */
package com.fennotia.wifispeed.app.key.presenter;

import com.fennotia.wifispeed.BasePresenter;
import com.fennotia.wifispeed.BaseView;
import com.fennotia.wifispeed.entity.WifiInfoEntity;

import java.util.List;

public interface KeyContract {


    interface View extends BaseView {

        /**
         * wifi 扫描结果返回成功
         * @param arrayList
         */
        void getWifiScanListSuccess(List<WifiInfoEntity> arrayList);

        /**
         * Mx免费wifi列表返回成功
         * @param arrayList
         */
        void getMxFreeWifiListSuccess(List<WifiInfoEntity> arrayList);


    }

    interface Presenter extends BasePresenter {
        /**
         * KeyFragment calls this from its broadcast handling only while Wi-Fi is enabled.
         */
        void getWifiScanList();
    }

}
