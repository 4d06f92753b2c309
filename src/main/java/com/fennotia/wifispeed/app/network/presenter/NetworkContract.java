/*
 * Joins a presenter that fetches the tab titles with a view that receives them through
 * addTitleViews.
 */
package com.fennotia.wifispeed.app.network.presenter;

import com.fennotia.wifispeed.BasePresenter;
import com.fennotia.wifispeed.BaseView;
import com.fennotia.wifispeed.entity.NetworkTitleEntity;

import java.util.List;

public interface NetworkContract {

    interface Presenter extends BasePresenter{
        void getAdsTitleList();
    }

    interface View extends BaseView{
        void addTitleViews(List<NetworkTitleEntity> list);
    }

}
