/*
 * Checks MKAdLoader's native ad path against ads listed in mkads.json in the app's files
 * directory. A load that asks for one ad for a slot delivers the first listed ad with its images
 * and texts. A slot with no ads fails with ERR204. Each load is followed by idling the main looper
 * so callbacks posted there run before the asserts.
 */
package com.mivemex.addex.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Job 18: native ads load for a slot through the loader MKAdLoader finds, as many as asked; none for an unknown slot. */
@RunWith(RobolectricTestRunner.class)
public class MKAdLoaderTest {

    @Test
    public void loadsTheSlotsAdsAndFailsForAnUnknownSlot() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), "mkads.json"))) {
            // Two ads are for splash and one is for other; only the first splash ad has images and
            // texts.
            out.write(("[{\"slot\":\"splash\",\"landingUrl\":\"http://127.0.0.1/a\",\"images\":[{\"url\":\"http://127.0.0.1/a.png\"}],"
                    + "\"texts\":[{\"name\":\"Ad A\",\"content\":\"first\"}]},"
                    + "{\"slot\":\"splash\",\"landingUrl\":\"http://127.0.0.1/b\"},"
                    + "{\"slot\":\"other\",\"landingUrl\":\"http://127.0.0.1/c\"}]").getBytes("UTF-8"));
        }
        MKAdLoader.init(app);
        final List<MKNativeAdInfo> got = new ArrayList<>();
        // A one-element array lets the anonymous listener record the failure, since Java requires
        // captured locals to stay final.
        final String[] failed = {null};
        MKNativeAdListener listener = new MKNativeAdListener() {
            @Override public void onSuccess(String slot, List<MKNativeAdInfo> ads) { got.addAll(ads); }
            @Override public void onFail(String slot, MKAdCommon.ErrCode code) { failed[0] = slot + ":" + code; }
        };
        MKNativeAd ad = new MKNativeAd();
        ad.setSlotId("splash");
        // With two splash ads listed, asking for one gives exactly the first, which the asserts
        // below identify by its landing URL.
        ad.setAdNum(1);
        ad.setListener(listener);
        MKAdLoader.loadAd(ad, 3500, app);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);

        assertEquals(1, got.size());
        assertNull(failed[0]);
        MKNativeAdInfo info = got.get(0);
        assertEquals("http://127.0.0.1/a", info.getLandingUrl());
        assertEquals("http://127.0.0.1/a.png", info.getImage().get(0).url);
        assertEquals("Ad A", info.getText().get(0).name);

        MKNativeAd unknown = new MKNativeAd();
        unknown.setSlotId("nowhere");
        unknown.setListener(listener);
        MKAdLoader.loadAd(unknown, 3500, app);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        // onFail joins the slot and the code with a colon, so here the code prints as ERR204.
        assertEquals("nowhere:ERR204", failed[0]);
    }
}
