/*
 * Declares the view–presenter pair for the finished-test screen: the presenter loads a list of
 * AppAdsEntity items for a Context and returns it through getAppListSuccess.
 */
package com.fennotia.wifispeed.app.speed.presenter;

import android.content.Context;

import com.fennotia.wifispeed.BasePresenter;
import com.fennotia.wifispeed.BaseView;
import com.fennotia.wifispeed.entity.AppAdsEntity;

import java.util.List;

public interface SpeedCompleteContract {

    interface View extends BaseView {

        void getAppListSuccess(List<AppAdsEntity> list);
    }

    interface Presenter extends BasePresenter {

        void getAppList(Context context);
    }

}
