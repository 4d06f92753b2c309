// Stand-in for MPAndroidChart's Easing (no registry here serves the library); written from this app's calls.
package com.github.mikephil.charting.animation;

import android.animation.TimeInterpolator;

/** Easing curves for chart animations. */
public class Easing {

    /** The curves the app asks for; each maps elapsed time 0..1 to animation progress 0..1. */
    public enum EasingOption implements TimeInterpolator {
        /**
         * This stub has two curves; MPAndroidChart's EasingOption offers many more.
         */
        Linear {
            @Override
            public float getInterpolation(float t) {
                return t;
            }
        },
        EaseInOutQuad {
            @Override
            public float getInterpolation(float t) {
                return t < 0.5f ? 2f * t * t : 1f - 2f * (1f - t) * (1f - t);
            }
        }
    }
}
