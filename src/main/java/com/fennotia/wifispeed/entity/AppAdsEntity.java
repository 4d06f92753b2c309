/*
 * A plain holder with public fields and getters. The ad mapping fills the name, text, icon URL and
 * landing URL.
 */
package com.fennotia.wifispeed.entity;

/**
 * A recommended app, taken from a native ad.
 */
public class AppAdsEntity {
    public String adName;
    /**
     * Not filled by OptimizeDeepMainPresenter's mapping, so it is null for apps taken from ads.
     */
    public String adSize;
    public String adtext;
    public String adIconUrl;
    public String adUrl;

    public String getAdName() {
        return adName;
    }

    public String getAdSize() {
        return adSize;
    }

    public String getAdtext() {
        return adtext;
    }

    public String getAdIconUrl() {
        return adIconUrl;
    }

    public String getAdUrl() {
        return adUrl;
    }
}
