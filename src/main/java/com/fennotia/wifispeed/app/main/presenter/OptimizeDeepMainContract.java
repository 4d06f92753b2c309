/*
 * Declares the presenter–view pair for loading apps: the presenter fetches the list using a
 * Context, and the view receives either the AppAdsEntity list or a failure call.
 */
package com.fennotia.wifispeed.app.main.presenter;

import android.content.Context;

import com.fennotia.wifispeed.BasePresenter;
import com.fennotia.wifispeed.BaseView;
import com.fennotia.wifispeed.entity.AppAdsEntity;

import java.util.List;

/**
 * 深度优化
 */
public interface OptimizeDeepMainContract {

    interface Presenter extends BasePresenter {

        void getAppList(Context context);
    }

    interface View extends BaseView {

        void getAppListSuccess(List<AppAdsEntity> appAdsEntities);

        void getAppListFail();

        void getAppObject(int position);
    }
}
