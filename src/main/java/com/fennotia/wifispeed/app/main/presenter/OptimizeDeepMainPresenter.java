/*
 * getAppList asks the ad SDK for up to AD_NUM native ads and turns each one into an AppAdsEntity.
 * It then posts the list, or a failure, to the view through a main-looper Handler. The lifecycle
 * methods are empty.
 */
package com.fennotia.wifispeed.app.main.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fennotia.wifispeed.entity.AppAdsEntity;
import com.mivemex.addex.api.MKAdCommon;
import com.mivemex.addex.api.MKAdLoader;
import com.mivemex.addex.api.MKNativeAd;
import com.mivemex.addex.api.MKNativeAdInfo;
import com.mivemex.addex.api.MKNativeAdListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Recommended apps come from native ads (loaded like the app's other ads): the first text gives
 * the name and the slogan, the first image the icon, the landing URL the app's page. The result reaches the view on the main
 * thread.
 */
public class OptimizeDeepMainPresenter implements OptimizeDeepMainContract.Presenter {

    private static final int AD_NUM = 5;

    private OptimizeDeepMainContract.View mView;
    /**
     * Bound to the main looper, so the view's callbacks run on the UI thread whatever thread the
     * SDK calls back on.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public OptimizeDeepMainPresenter(OptimizeDeepMainContract.View view) {
        mView = view;
    }

    @Override
    public void getAppList(Context context) {
        MKNativeAd ad = new MKNativeAd();
        ad.setSlotId("YOUR_AD_SLOT_ID");
        ad.setAdNum(AD_NUM);
        ad.setListener(new MKNativeAdListener() {
            @Override
            public void onSuccess(String adSlotId, List<MKNativeAdInfo> ads) {
                final List<AppAdsEntity> list = new ArrayList<>();
                // A null list from the SDK becomes an empty list, so the view still gets
                // getAppListSuccess, only with no items.
                if (ads != null) {
                    for (MKNativeAdInfo info : ads) {
                        list.add(toApp(info));
                    }
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.getAppListSuccess(list);
                    }
                });
            }

            @Override
            public void onFail(String adSlotId, MKAdCommon.ErrCode errCode) {
                postFail();
            }
        });
        // A throw from loadAd reports failure in the same way as the listener's onFail.
        try {
            MKAdLoader.loadAd(ad, 3500, context);
        } catch (Exception e) {
            // the ad SDK was not initialised
            postFail();
        }
    }

    private void postFail() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mView.getAppListFail();
            }
        });
    }

    /**
     * Only the first text and the first image are read, and each field is filled only when the ad
     * has it. For example, an ad with no images leaves adIconUrl null.
     */
    private static AppAdsEntity toApp(MKNativeAdInfo info) {
        AppAdsEntity app = new AppAdsEntity();
        List<MKAdCommon.Text> texts = info.getText();
        if (texts != null && texts.size() > 0) {
            app.adName = texts.get(0).name;
            app.adtext = texts.get(0).content;
        }
        List<MKAdCommon.Image> images = info.getImage();
        if (images != null && images.size() > 0) {
            app.adIconUrl = images.get(0).url;
        }
        app.adUrl = info.getLandingUrl();
        return app;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onDestroy() {

    }
}
