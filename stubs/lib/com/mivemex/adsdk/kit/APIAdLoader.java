package com.mivemex.adsdk.kit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mivemex.addex.api.MKAd;
import com.mivemex.addex.api.MKAdCommon;
import com.mivemex.addex.api.MKNativeAd;
import com.mivemex.addex.api.MKNativeAdInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ad service's loader, the class MKAdLoader loads by name. It answers each native
 * ad request from its slot id and ad count out of a local ad list it is given (the file ADS_FILE in
 * the app's files dir: [{slot, formatId, action, landingUrl, deepLink, images:[{url,w,h}],
 * texts:[{name,content}]}]), on the main thread within the caller's timeout; with no ad for the
 * slot it answers onFail(ERR204).
 */
public class APIAdLoader {

    public static final String ADS_FILE = "mkads.json";

    private final Handler main = new Handler(Looper.getMainLooper());

    public APIAdLoader(Context context) {
    }

    public void loadAd(List<MKAd> ads, int maxTimeout, Context context) {
        JSONArray list = read(new File(context.getFilesDir(), ADS_FILE));
        for (MKAd ad : ads) {
            if (!(ad instanceof MKNativeAd)) {
                continue;
            }
            final MKNativeAd nativeAd = (MKNativeAd) ad;
            final List<MKNativeAdInfo> found = new ArrayList<MKNativeAdInfo>();
            for (int i = 0; i < list.length() && found.size() < nativeAd.getAdNum(); i++) {
                JSONObject item = list.optJSONObject(i);
                if (item != null && item.optString("slot").equals(nativeAd.getSlotId())) {
                    found.add(new NativeAdInfo(item));
                }
            }
            main.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (nativeAd.getListener() == null) {
                        return;
                    }
                    if (found.isEmpty()) {
                        nativeAd.getListener().onFail(nativeAd.getSlotId(), MKAdCommon.ErrCode.ERR204);
                    } else {
                        nativeAd.getListener().onSuccess(nativeAd.getSlotId(), found);
                    }
                }
            }, Math.min(100, maxTimeout));
        }
    }

    private static JSONArray read(File file) {
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            byte[] data = new byte[(int) file.length()];
            in.readFully(data);
            return new JSONArray(new String(data, "UTF-8"));
        } catch (Exception e) {
            return new JSONArray();
        }
    }
}
