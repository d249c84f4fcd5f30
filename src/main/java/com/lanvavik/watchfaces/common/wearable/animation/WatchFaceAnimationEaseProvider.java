package com.lanvavik.watchfaces.common.wearable.animation;

/**
 * An easing function in the (t, b, c, d) convention: time, start value, change and duration.
 */
public interface WatchFaceAnimationEaseProvider {
    float ease(float t, float b, float c, float d);
}
