package com.lanvavik.watchfaces.common.wearable.animation.ui.keyframes;

import com.lanvavik.watchfaces.common.wearable.animation.WatchFaceAnimationEaseProvider;

/**
 * Eases through keyframes given in time order: t / d is the fraction of the way along the
 * keyframes' timeline, and the result is the keyframe value, linear in between and held before
 * the first and after the last.
 */
public class KeyframeEaseProvider implements WatchFaceAnimationEaseProvider {
    private final Keyframe[] mKeyframes;

    public KeyframeEaseProvider(Keyframe[] keyframes) {
        mKeyframes = keyframes;
    }

    @Override
    public float ease(float t, float b, float c, float d) {
        final Keyframe first = mKeyframes[0];
        final Keyframe last = mKeyframes[mKeyframes.length - 1];
        final float time = first.time + (t / d) * (last.time - first.time);

        if (time <= first.time) {
            return first.value;
        }

        for (int i = 1; i < mKeyframes.length; i++) {
            final Keyframe from = mKeyframes[i - 1];
            final Keyframe to = mKeyframes[i];

            if (time <= to.time) {
                final float fraction = (time - from.time) / (to.time - from.time);
                return from.value + fraction * (to.value - from.value);
            }
        }

        return last.value;
    }
}
