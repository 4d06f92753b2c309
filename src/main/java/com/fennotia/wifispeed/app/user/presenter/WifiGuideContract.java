/*
 * Pairs the guide presenter, which is asked to fetch scan results, with the view that receives
 * them through getWifiScanListSuccess.
 */
package com.fennotia.wifispeed.app.user.presenter;

import com.fennotia.wifispeed.BasePresenter;
import com.fennotia.wifispeed.BaseView;
import com.fennotia.wifispeed.entity.WifiInfoEntity;

import java.util.List;

public interface WifiGuideContract {
    interface Presenter extends BasePresenter{
        void getWifiScanList();

    }

    interface View extends BaseView{
        void getWifiScanListSuccess(List<WifiInfoEntity> listScanWifi);
    }
}
