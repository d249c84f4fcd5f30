package com.lanvavik.watchfaces.common.wearable.animation.ui;

import android.os.SystemClock;

import com.lanvavik.watchfaces.common.wearable.animation.WatchFaceAnimationEaseProvider;

/**
 * The RealtimeUIAnimation does not calculate everything in one go; it is driven by the system clock for time-bounded animations. It will return a ratio of where you are in the total animation duration.
 */
public class RealtimeUIAnimation implements WatchFaceAnimationEaseProvider {

    private long mAnimationStartTime = 0;
    private boolean mPendingAnimationStart = false;
    private int mFramesToSkipRemaining = 0;
    private float mMinValue = 0f;
    private float mValueChange = 1f;
    private float mEaseDuration = 1f;
    private long mActiveAnimationStartTime = -1;
    private UIAnimationListener mAnimationListener = null;
    protected WatchFaceAnimationEaseProvider mEaseProvider = null;
    private long mAnimationDuration;

    public RealtimeUIAnimation(long animationDuration, WatchFaceAnimationEaseProvider easeProvider) {
        mAnimationDuration = animationDuration;
        setEaseProvider(easeProvider);
    }

    public void setListener(UIAnimationListener listener) {
        mAnimationListener = listener;
    }

    public void setEaseProvider(WatchFaceAnimationEaseProvider easeProvider) {
        this.mEaseProvider = easeProvider;
    }

    public void setAnimationDuration(long duration) {
        mAnimationDuration = duration;
    }

    /**
     * True while a start is pending, otherwise only while now lies inside [start, start +
     * duration]; the range check may also fire onAnimationNotRunning.
     */
    public boolean isAnimating() {
        if (mPendingAnimationStart) {
            return true;
        } else {
            return isCurrentAnimationTimeInRange();
        }
    }

    private boolean isCurrentAnimationTimeInRange() {
        long currentTime = SystemClock.elapsedRealtime();
        boolean isInRange = currentTime >= mAnimationStartTime && currentTime <= mAnimationStartTime + mAnimationDuration;
        // Fires onAnimationNotRunning once per run: resetting mActiveAnimationStartTime to -1
        // stops the match on later calls, until a new start sets both times equal again.
        if (!isInRange && mActiveAnimationStartTime == mAnimationStartTime && mAnimationListener != null) {
            mActiveAnimationStartTime = -1;
            mAnimationListener.onAnimationNotRunning(this);
        }
        return isInRange;
    }

    public float getAnimationValue() {
        float timePercentage = 0;
        // If animation start requests are pending, skip frames to ensure layouts have updated during this transition, then start animating
        if (mFramesToSkipRemaining > 0) {
            // Use this time to run through any layout updates that need to happen, but don't count against animation
            mFramesToSkipRemaining--;
            if (mEaseProvider != null) {
                timePercentage = mEaseProvider.ease(0, mMinValue, mValueChange, mEaseDuration);
            }
        } else {
            long currentTime = SystemClock.elapsedRealtime();
            // The clock only starts once the skipped frames are used up, so layout frames do not
            // eat into the duration.
            if (mPendingAnimationStart) {
                // Checked before the start time is reset, so restarting a run that is still in
                // range does not send onAnimationStarted again.
                boolean wasAnimating = isCurrentAnimationTimeInRange();
                mPendingAnimationStart = false;
                mAnimationStartTime = currentTime;
                mActiveAnimationStartTime = currentTime;
                if (!wasAnimating && mAnimationListener != null) {
                    mAnimationListener.onAnimationStarted(this, mAnimationDuration);
                }
            }
            // The ratio is not clamped and passes 1 after the duration; e.g. 250 ms into 1000 ms
            // gives 0.25, which is scaled by mEaseDuration before easing.
            long timeDelta = (currentTime - mAnimationStartTime);
            timePercentage = (float) ((double) timeDelta / mAnimationDuration);
            if (mEaseProvider != null) {
                timePercentage = mEaseProvider.ease(timePercentage * mEaseDuration, mMinValue, mValueChange, mEaseDuration);
            }
        }

        return timePercentage;
    }

    public void startAnimating() {
        startAnimating(0);
    }

    public void startAnimating(int initialFramesToSkip) {
        startAnimating(initialFramesToSkip, 0f, 1f, 1f);
    }

    /**
     * The values follow the ease(t, b, c, d) convention: start value, change and ease-time length;
     * the defaults 0, 1, 1 give a 0..1 range.
     */
    public void startAnimating(int initialFramesToSkip, float minValue, float valueChange, float easeDuration) {
        mMinValue = minValue;
        mValueChange = valueChange;
        mEaseDuration = easeDuration;
        mFramesToSkipRemaining = initialFramesToSkip;
        mPendingAnimationStart = true;
    }

    /**
     * t is a 0..1 ratio scaled by mEaseDuration; with no ease provider it is returned unchanged.
     */
    public float getValueAtTime(float t) {
        float returnValue = t;
        if (mEaseProvider != null) {
            returnValue = mEaseProvider.ease(t * mEaseDuration, mMinValue, mValueChange, mEaseDuration);
        }
        return returnValue;
    }

    /**
     * Exponentially decaying sine with period p = 0.4 that starts at b and settles on b + c.
     */
    @Override
    public float ease(float t, float b, float c, float d) {
        float timeRatio;

        // The end points are returned exactly, so the first and last frames land on b and b + c
        // without the oscillation term.
        if (t == 0) {
            return b;
        }

        timeRatio = t / d;
        if (timeRatio == 1) {
            return b + c;
        }

        final float p = 0.4f;
        final float PI = (float) Math.PI;
        final float PI2 = PI * 2;
        float a = 1f;
        float s;
        // If |c| exceeds 1 the amplitude becomes c. Otherwise the phase comes from asin(c / a);
        // for c = 1 that is 0.4 / 2π * π/2 = 0.1, the same as p / 4.
        if (a < Math.abs(c)) {
            a = c;
            s = p / 4;
        } else {
            s = p / PI2 * (float) Math.asin(c / a);
        }

        return (a * (float) Math.pow(2, -10 * timeRatio) * (float) Math.sin((timeRatio * d - s) * PI2 / p) + c + b);
    }

    public long getAnimationDuration() {
        return mAnimationDuration;
    }

    /**
     * Places now at the inclusive end of the range, so from the next clock tick it is out of
     * range. Both start times are set equal so onAnimationNotRunning still fires.
     */
    public void stopAnimating() {
        long currentTime = SystemClock.elapsedRealtime();
        mPendingAnimationStart = false;
        mAnimationStartTime = currentTime - mAnimationDuration;
        mActiveAnimationStartTime = currentTime - mAnimationDuration;
    }
}
