/*
 * Defines the two sides of the flow screen. The view receives the total traffic figure, the
 * per-app list and a close request for a row, while the presenter starts loading the total and,
 * given a Context, the app list.
 */
package com.fennotia.wifispeed.app.flow.presenter;

import android.content.Context;

import com.fennotia.wifispeed.BasePresenter;
import com.fennotia.wifispeed.BaseView;
import com.fennotia.wifispeed.entity.FlowsTotalEntity;
import com.fennotia.wifispeed.entity.InstallAppEntity;

import java.util.List;

/**
 * 功能：流量页面契约类，用于订阅View层和Presenter层的接口的定义
 */
public interface FlowContract {
    interface View extends BaseView {
        void showFlowsTotalCount(FlowsTotalEntity flowsTotalEntity);

        void updateFlowsAppListView(List<InstallAppEntity> list);

        void closeRunningApps(int position);
    }

    interface Presenter extends BasePresenter {
        void getFlowsTotalCount();

        void getFlowsAppList(Context context);
    }
}
