package com.lanvavik.watchfaces.common.wearable.animation.ui.keyframes;

/**
 * A value at a time in milliseconds on an animation's timeline.
 */
public class Keyframe {
    public final int time;
    public final float value;

    public Keyframe(int time, float value) {
        this.time = time;
        this.value = value;
    }
}
