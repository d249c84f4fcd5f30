package com.lanvavik.watchfaces.common.wearable.facemaker;

import android.graphics.PointF;

/**
 * Defines specs for a watch face. See {@link #getScreenValue(float)} for more info.
 */
public abstract class WatchFaceSpecs480 {
    /**
     * The size from which all of the specs have been measured.
     */
    public static final float SPEC_SIZE = 480f;

    /**
     * Defaults of 2x2 with center (1, 1) give getScreenValue a nonzero scale before setScreenSize
     * is first called.
     */
    private float mScreenScaleSize = 2f;
    private int mScreenWidth = 2;
    private int mScreenHeight = 2;
    private PointF mScreenCenter = new PointF(1f, 1f);

    public PointF getScreenCenter() {
        // This is the live PointF that setScreenSize updates in place, so a held reference sees
        // later sizes.
        return mScreenCenter;
    }

    public int getScreenHeight() {
        return mScreenHeight;
    }

    public int getScreenWidth() {
        return mScreenWidth;
    }

    /**
     * For 480x480 screens, this will simply return the given dp value. Elsewhere, the given
     * value is assumed to be relative to a 480dp screen and will be scaled to the current screen
     * size.
     *
     * @param specValue A value measured relative to a 480dp screen.
     * @return The given value scaled to the current screen size.
     */
    public float getScreenValue(float specValue) {
        // Scales by the shorter side over 480. For example, 48 on a 400x400 screen gives 48 / 480
        // * 400 = 40.
        return (specValue / SPEC_SIZE) * mScreenScaleSize;
    }

    /**
     * Sets the screen's size.
     * @param width The new screen width.
     * @param height The new screen height.
     */
    public void setScreenSize(int width, int height) {
        // The shorter side sets the scale, so a scaled value never exceeds its share of either
        // dimension.
        mScreenScaleSize = Math.min(width, height);
        mScreenWidth = width;
        mScreenHeight = height;
        // Integer division drops halves, so a width of 321 gives a center x of 160.
        mScreenCenter.set(width / 2, height / 2);

        // Runs after every field is updated, so subclasses can read the new width, height and
        // center.
        onScreenSizeChanged(mScreenScaleSize);
    }

    /**
     * Called when the screen size changes.
     *
     * @param scaleSize The size to be used for any dynamic dimensions.
     */
    protected abstract void onScreenSizeChanged(float scaleSize);

    public float getScreenScaleSize() {
        return mScreenScaleSize;
    }
}
