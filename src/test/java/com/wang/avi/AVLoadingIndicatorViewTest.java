package com.wang.avi;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The loading mark hides itself once faded out, and a show that follows a hide keeps it shown. */
@RunWith(RobolectricTestRunner.class)
public class AVLoadingIndicatorViewTest {

    @Test
    public void smoothToHideHidesAndSmoothToShowShows() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AVLoadingIndicatorView loading = new AVLoadingIndicatorView(activity);
        activity.setContentView(loading);

        loading.smoothToShow();
        loading.smoothToHide();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, loading.getVisibility());

        loading.smoothToShow();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals(1f, loading.getAlpha(), 0.001f);

        loading.smoothToHide();
        loading.smoothToShow();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, loading.getVisibility());
    }
}
