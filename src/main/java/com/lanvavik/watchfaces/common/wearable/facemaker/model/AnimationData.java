/*
 * Holds the animation state for a face: a time object whose first three fields are fixed when it
 * is built, an animation time and progress that both start at 1, and a running flag.
 */
package com.lanvavik.watchfaces.common.wearable.facemaker.model;

import com.lanvavik.clockwise.common.WatchFaceTime;

public class AnimationData {

    public static final float SECOND_HAND_TRAVEL_DEGREES = 60.0f;

    public final WatchFaceTime watchFaceTime = new WatchFaceTime();

    public float animationTime = 1.0f;

    public float animationProgress = 1.0f;

    public boolean isAnimating = false;

    public AnimationData() {
        // Only the first three time fields are replaced; the date fields are passed back as they
        // already are.
        watchFaceTime.set(30, 10, 10, watchFaceTime.monthDay, watchFaceTime.month, watchFaceTime.year);
    }


    // No offset is applied to the second hand.
    public float getSecondHandOffsetDegrees() {
        return 0;
    }
}
