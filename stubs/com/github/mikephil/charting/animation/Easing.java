/*
 * Stand-in for MPAndroidChart's Easing (the library is not on Maven Central): easing curves that a
 * chart animation runs its phase through. Only the curve the app uses is provided.
 */
package com.github.mikephil.charting.animation;

import android.animation.TimeInterpolator;

public class Easing {

    /**
     * Maps the linear time fraction 0..1 of an animation to the eased phase 0..1.
     */
    public interface EasingFunction extends TimeInterpolator {
        @Override
        float getInterpolation(float input);
    }

    /**
     * Quadratic: accelerates through the first half and decelerates through the second.
     */
    public static final EasingFunction EaseInOutQuad = input -> {
        float t = input * 2f;
        if (t < 1f) {
            return 0.5f * t * t;
        }
        t -= 1f;
        return -0.5f * (t * (t - 2f) - 1f);
    };
}
