/*
 * Reuses OptimizeDeepMainPresenter's loading by handing it an adapter view. The app list goes on
 * to the speed view, while failures and getAppObject calls are ignored, so a failed load leaves
 * the speed view with no callback.
 */
package com.fennotia.wifispeed.app.speed.presenter;

import com.fennotia.wifispeed.app.main.presenter.OptimizeDeepMainContract;
import com.fennotia.wifispeed.app.main.presenter.OptimizeDeepMainPresenter;
import com.fennotia.wifispeed.entity.AppAdsEntity;

import java.util.List;

/**
 * The speed result loads the same recommended apps as the deep-optimize gate.
 */
public class SpeedCompletePresenter extends OptimizeDeepMainPresenter implements SpeedCompleteContract.Presenter {

    public SpeedCompletePresenter(final SpeedCompleteContract.View view) {
        // Built before super runs, so it may capture only the final view parameter.
        super(new OptimizeDeepMainContract.View() {
            @Override
            public void getAppListSuccess(List<AppAdsEntity> appAdsEntities) {
                view.getAppListSuccess(appAdsEntities);
            }

            @Override
            public void getAppListFail() {
            }

            @Override
            public void getAppObject(int position) {
            }
        });
    }
}
