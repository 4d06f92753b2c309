/*
 * Links the view and presenter of the Wi-Fi connect screen: the presenter's two fetch methods load
 * news items and title entries, and the view takes each list through addAdsItems and
 * addTitleViews.
 */
package com.fennotia.wifispeed.app.connect.presenter;

import com.fennotia.wifispeed.BasePresenter;
import com.fennotia.wifispeed.BaseView;
import com.fennotia.wifispeed.entity.NetworkTitleEntity;
import com.fennotia.wifispeed.entity.NewsEntity;

import java.util.List;

public interface WifiConnectContract {

    interface View extends BaseView {
        void showContentLayout();
        void addTitleViews(List<NetworkTitleEntity> list);
        void addAdsItems(List<NewsEntity> list);
    }

    interface Presenter extends BasePresenter {
        void getAdsList();
        void getAdsTitleList();
    }
}
