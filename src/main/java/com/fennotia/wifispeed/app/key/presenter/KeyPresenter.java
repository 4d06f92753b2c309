/*
 * Wraps the key view in an anonymous WifiGuideContract.View whose only callback passes the scanned
 * list straight on. All loading is inherited from WifiGuidePresenter.
 */
package com.fennotia.wifispeed.app.key.presenter;

import com.fennotia.wifispeed.app.user.presenter.WifiGuideContract;
import com.fennotia.wifispeed.app.user.presenter.WifiGuidePresenter;
import com.fennotia.wifispeed.entity.WifiInfoEntity;

import java.util.List;

/**
 * The key tab scans as the guide does: WifiGuidePresenter does the work and hands the list to the
 * key view.
 */
public class KeyPresenter extends WifiGuidePresenter implements KeyContract.Presenter {

    public KeyPresenter(final KeyContract.View view) {
        // The adapter is built before super runs, so it can capture only the final constructor
        // parameter and not fields.
        super(new WifiGuideContract.View() {
            @Override
            public void getWifiScanListSuccess(List<WifiInfoEntity> listScanWifi) {
                view.getWifiScanListSuccess(listScanWifi);
            }
        });
    }
}
