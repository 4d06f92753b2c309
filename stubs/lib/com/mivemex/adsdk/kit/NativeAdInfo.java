package com.mivemex.adsdk.kit;

import android.util.Log;
import android.view.View;

import com.mivemex.addex.api.MKAdCommon;
import com.mivemex.addex.api.MKNativeAdInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ad service's native ad: one entry of APIAdLoader's ad list. It reports each
 * show (onView) and click to the log and counts them.
 */
public class NativeAdInfo implements MKNativeAdInfo {

    private final JSONObject ad;
    public int shows;
    public int clicks;

    NativeAdInfo(JSONObject ad) {
        this.ad = ad;
    }

    @Override
    public List<MKAdCommon.Image> getImage() {
        List<MKAdCommon.Image> images = new ArrayList<MKAdCommon.Image>();
        JSONArray list = ad.optJSONArray("images");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject o = list.optJSONObject(i);
            MKAdCommon.Image image = new MKAdCommon.Image();
            image.name = o.optString("name");
            image.url = o.optString("url");
            image.w = o.optInt("w");
            image.h = o.optInt("h");
            image.mime = o.optString("mime", "image/png");
            images.add(image);
        }
        return images;
    }

    @Override
    public MKAdCommon.Image getImage(String key) {
        for (MKAdCommon.Image image : getImage()) {
            if (image.name.equals(key)) {
                return image;
            }
        }
        return null;
    }

    @Override
    public List<MKAdCommon.Video> getVideo() {
        return new ArrayList<MKAdCommon.Video>();
    }

    @Override
    public MKAdCommon.Video getVideo(String key) {
        return null;
    }

    @Override
    public List<MKAdCommon.Text> getText() {
        List<MKAdCommon.Text> texts = new ArrayList<MKAdCommon.Text>();
        JSONArray list = ad.optJSONArray("texts");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject o = list.optJSONObject(i);
            MKAdCommon.Text text = new MKAdCommon.Text();
            text.name = o.optString("name");
            text.content = o.optString("content");
            texts.add(text);
        }
        return texts;
    }

    @Override
    public MKAdCommon.Text getText(String key) {
        for (MKAdCommon.Text text : getText()) {
            if (text.name.equals(key)) {
                return text;
            }
        }
        return null;
    }

    @Override
    public void onClick(boolean followAction) {
        clicks++;
        Log.i("APIAdLoader", "click " + ad.optString("slot") + " " + getLandingUrl());
    }

    @Override
    public void onView(View targetView) {
        shows++;
        Log.i("APIAdLoader", "show " + ad.optString("slot") + " " + getLandingUrl());
    }

    @Override
    public int getFormatId() {
        return ad.optInt("formatId");
    }

    @Override
    public List<String> getStrmat() {
        return new ArrayList<String>();
    }

    @Override
    public int getAction() {
        return ad.optInt("action", 1);
    }

    @Override
    public String getLandingUrl() {
        return ad.optString("landingUrl");
    }

    @Override
    public String getDeepLink() {
        return ad.optString("deepLink");
    }
}
