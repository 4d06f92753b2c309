/*
 * Adapts the network view to WifiConnectContract.View. addTitleViews passes the titles on, while
 * showContentLayout and addAdsItems are dropped, so WifiConnectPresenter's content and ad steps
 * have no effect on this tab.
 */
package com.fennotia.wifispeed.app.network.presenter;

import com.fennotia.wifispeed.app.connect.presenter.WifiConnectContract;
import com.fennotia.wifispeed.app.connect.presenter.WifiConnectPresenter;
import com.fennotia.wifispeed.entity.NetworkTitleEntity;
import com.fennotia.wifispeed.entity.NewsEntity;

import java.util.List;

/**
 * The network tab loads its titles as the connect screen does: WifiConnectPresenter does the work
 * and hands the titles to the network view.
 */
public class NetworkPresenter extends WifiConnectPresenter implements NetworkContract.Presenter {

    public NetworkPresenter(final NetworkContract.View view) {
        // Built before super runs, so it captures only the final view parameter.
        super(new WifiConnectContract.View() {
            @Override
            public void showContentLayout() {
            }

            @Override
            public void addTitleViews(List<NetworkTitleEntity> list) {
                view.addTitleViews(list);
            }

            @Override
            public void addAdsItems(List<NewsEntity> list) {
            }
        });
    }
}
