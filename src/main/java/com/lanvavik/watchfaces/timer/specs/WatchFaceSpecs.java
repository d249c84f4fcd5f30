package com.lanvavik.watchfaces.timer.specs;

import android.graphics.PointF;

/**
 * Base implementation for converting watch face specifications to the current screen size.
 *
 * Our layout is based on a 320px screen (known as {@link #SPEC_SIZE}). We use
 * {@link #getScreenValue specification distances} to describe our watch face, and resolve these
 * to actual pixels when the screen size changes.
 */
public abstract class WatchFaceSpecs {

    private static final float SPEC_SIZE = 320f;

    private PointF mScreenCenter;

    private int mScreenHeight;

    private float mScreenScaleSize;

    private int mScreenWidth;

    public WatchFaceSpecs() {
        // A 2×2 screen centered at (1, 1) is assumed until setScreenSize runs.
        mScreenScaleSize = 2;
        mScreenWidth = 2;
        mScreenHeight = 2;
        mScreenCenter = new PointF(1f, 1f);

        // Runs inside the superclass constructor, before subclass field initializers. Subclasses
        // must not read fields with initializers here, and such fields would overwrite values
        // assigned here.
        initialize();
    }

    public PointF getScreenCenter() {
        return mScreenCenter;
    }

    public int getScreenHeight() {
        return mScreenHeight;
    }

    public int getScreenWidth() {
        return mScreenWidth;
    }

    /**
     * Calculate a dimension relative to {@link #getScreenScaleSize}
     *
     * @param specValue Spec distance to scale up to the screen size
     * @return Value ready for Canvas drawing use
     */
    public float getScreenValue(float specValue) {
        // Example: spec 106 on a 400 px screen gives 106 / 320 × 400 = 132.5 px.
        return specValue / SPEC_SIZE * mScreenScaleSize;
    }

    /**
     * Set the screen size to figure proper scaling.
     *
     * The scale size is the smaller of width and height, so spec dimensions are not distorted.
     *
     * @param width  size of the watch face horizontally
     * @param height size of the watch face vertically
     */
    public void setScreenSize(int width, int height) {
        mScreenScaleSize = Math.min(width, height);
        mScreenWidth = width;
        mScreenHeight = height;

        // Integer division: a 401 px width gives a center x of 200.
        mScreenCenter.set(width / 2, height / 2);

        // Called after all size fields are updated, so subclasses can read getScreenWidth and
        // getScreenHeight here.
        onScreenSizeChanged(mScreenScaleSize);
    }

    public float getScreenScaleSize() {
        return mScreenScaleSize;
    }

    /**
     * Preset paint styles. These attributes do not change or depend on the current screen size.
     */
    protected abstract void initialize();

    /**
     * Calculated values based on our screen size.
     */
    protected abstract void onScreenSizeChanged(float screenSize);

}
