/*
 * Holds the paints, bitmaps and scaled dimensions a countdown watch face draws with, plus the math
 * for its indicator colors. The base class constructor calls initialize() once to build the paints
 * with fixed styles and colors. Each setScreenSize call then runs onScreenSizeChanged, which turns
 * 320-unit spec values into pixels through getScreenValue and sets stroke widths and lengths.
 * loadResources decodes the drawables and sizes an off-screen bitmap to the current screen, so it
 * belongs after setScreenSize. Renderers read the results through the getters and recolor the
 * shared interactive indicator paint with setIndicatorNormalHue or setIndicatorAnimateInHue.
 */
package com.lanvavik.watchfaces.timer.specs;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;

import com.lanvavik.watchfaces.timer.ColorUtil;
import com.lanvavik.watchfaces.timer.R;
import com.lanvavik.watchfaces.timer.util.TrigUtil;

/**
 * Countdown timer watch face: geometry, colors, and other specs.
 *
 * {@link #getIndicatorExpiredColor} pulses between black and red as a sine wave, phase shifted by
 * the position within the {@link #SOUND_LENGTH} of the expired sound.
 */
public class WatchFaceCountdownSpecs extends WatchFaceSpecs {

    /**
     * Colors are ARGB ints with alpha in the top byte, so 0x80 is 128 of 255 (about half opaque)
     * and 0x40 is a quarter.
     */
    private static final int COLOR_AMBIENT_INDICATOR_FILL = 0x80FFFFFF;

    /* Analog Hand and Indicator Color Configuration */
    private static final int COLOR_BACKGROUND = 0xFF000000;
    private static final int COLOR_CENTER_CIRCLE = 0xFFFFFFFF;
    private static final int COLOR_HAND_HOUR = 0xFFFFFFFF;
    private static final int COLOR_HAND_MINUTE = 0xFFFFFFFF;
    private static final int COLOR_HAND_SECOND = 0x80FFFFFF;
    private static final int COLOR_LOW_BIT_HIGHLIGHT = 0xFFFFFFFF;
    private static final int COLOR_LOW_BIT_SHADOW = 0xFF000000;
    private static final int COLOR_MARKERS_1MIN = 0x40FFFFFF;
    private static final int COLOR_RIPPLE = 0xFFFFFFFF;
    private static final int COLOR_TEXT = 0xFFFFFFFF;

    private static final int GEOMETRY_PAINT_FLAGS = Paint.ANTI_ALIAS_FLAG;
    private static final int TEXT_PAINT_FLAGS = Paint.ANTI_ALIAS_FLAG;

    // Length of the expired sound in milliseconds.
    public static final long SOUND_LENGTH = 1500L;
    /**
     * initialize() sets these paints, and the base constructor calls it before this class's field
     * initializers run. Giving any of these fields an initializer would overwrite the value set
     * there.
     */
    private Paint mAmbientIndicatorPaint;
    private Paint mCenterDotPaint;

    private Paint mCirclePaint;

    /* Analog Paints used for Hands, Markers, and Circle Indicator */
    private Paint mDialDigitsTextPaint;

    private Paint mHandHourPaint;
    private Paint mHandMinutePaint;
    private Paint mHandSecondPaint;
    private Paint mMarker1MinutePaint;
    private Paint mMarker5MinutePaint;
    private Paint mRippleAnimationPaint;
    private Paint mBackgroundPaint;
    private Paint mBitmapPaint;
    private Paint mBreatheBitmapPaint;
    private Paint mBreatheBitmapClearPaint;
    private Paint mInteractiveIndicatorPaint;
    /* Low-bit rendering */
    private Paint mLowBitHighlightPaint;
    private Paint mLowBitHighlightHandPaint;
    private Paint mLowBitMinuteMarkerPaint;
    private Paint mLowBitShadowFillPaint;
    private Paint mLowBitShadowHandPaint;
    private Paint mRippleAnimationMaskPaint;
    private Paint mShadowCenterDotPaint;
    private Paint mShadowCirclePaint;
    private Paint mShadowHandHourPaint;
    private Paint mShadowHandMinutePaint;
    private Paint mShadowMarker1MinutePaint;
    private Paint mShadowMarker5MinutePaint;
    /**
     * These are pixel values, recomputed in onScreenSizeChanged from spec units.
     */
    private float mHandLengthHour;
    private float mHandLengthMinute;

    /* Dimensions */
    private float mCenterDotRadius;
    private float mCancelButtonRadius;
    private float mCircleInnerRadius;
    private float mCircleOuterRadius;

    private float m12DigitVerticalAdjustment;
    private float mHandLengthSecond;

    private float mLowBitCenterDotShadowRadius;
    private float mLowBitShadowHandLengthHour;
    private float mLowBitShadowHandLengthMinute;
    private float mMaxTapRippleRadius;

    /* The interactive indicator colors, interpolated by hue */
    private int[] mIndicatorColors = new int[] { 0xFF673AB7, 0xFF2196F3, 0xFF00BCD4, 0xFF009688,
            0xFF4CAF50, 0xFF8BC34A, 0xFFCDDC39, 0xFFFFEB3B, 0xFFFFC107, 0xFFFF9800, 0xFFFF5722,
            0xFFF44336, };
    /**
     * Pixel offset of 2 spec units, set in onScreenSizeChanged and read through getShadowOffset.
     */
    private float mShadowOffset;
    /**
     * The first loadResources call decodes this, and later calls keep the existing bitmap.
     */
    private Bitmap mTimerCancelBitmap = null;
    private Bitmap mProgressBreatheBitmap = null;
    /**
     * loadResources recreates this screen-sized ARGB_8888 bitmap on every call and binds
     * mBreatheTargetBitmapCanvas to it.
     */
    private Bitmap mBreatheTargetBitmap = null;
    /**
     * The canvas starts unbound and has no target until loadResources calls setBitmap.
     */
    private Canvas mBreatheTargetBitmapCanvas = new Canvas();

    private Typeface mTypefaceCondensedLight;

    public Paint getBitmapPaint() {
        return mBitmapPaint;
    }

    public Paint getBreatheBitmapPaint() {
        return mBreatheBitmapPaint;
    }

    public Paint getBreatheBitmapClearPaint() {
        return mBreatheBitmapClearPaint;
    }

    public Bitmap getTimerCancelBitmap() {
        return mTimerCancelBitmap;
    }

    public Bitmap getProgressBreatheBitmap() {
        return mProgressBreatheBitmap;
    }

    public float getShadowOffset() {
        return mShadowOffset;
    }

    public Bitmap getBreatheTargetBitmap() {
        return mBreatheTargetBitmap;
    }

    public Canvas getBreatheTargetBitmapCanvas() {
        return mBreatheTargetBitmapCanvas;
    }

    public Paint getShadowCenterDotPaint() {
        return mShadowCenterDotPaint;
    }

    public Paint getShadowCirclePaint() {
        return mShadowCirclePaint;
    }

    public Paint getShadowHandHourPaint() {
        return mShadowHandHourPaint;
    }

    public Paint getShadowHandMinutePaint() {
        return mShadowHandMinutePaint;
    }

    public Paint getShadowMarker1MinutePaint() {
        return mShadowMarker1MinutePaint;
    }

    public Paint getShadowMarker5MinutePaint() {
        return mShadowMarker5MinutePaint;
    }

    public Paint getCenterDotPaint() {
        return mCenterDotPaint;
    }

    public Paint getRippleAnimationPaint() {
        return mRippleAnimationPaint;
    }

    public Paint getRippleAnimationMaskPaint() {
        return mRippleAnimationMaskPaint;
    }

    public float getCancelButtonRadius() {
        return mCancelButtonRadius;
    }

    public float getCenterDotRadius() {
        return mCenterDotRadius;
    }

    public float getCircleInnerRadius() {
        return mCircleInnerRadius;
    }

    public float getCircleOuterRadius() {
        return mCircleOuterRadius;
    }

    public Paint getCirclePaint() {
        return mCirclePaint;
    }

    public Paint getDialDigitsTextPaint() {
        return mDialDigitsTextPaint;
    }

    public Paint getHandHourPaint() {
        return mHandHourPaint;
    }

    public Paint getHandMinutePaint() {
        return mHandMinutePaint;
    }

    public Paint getHandSecondPaint() {
        return mHandSecondPaint;
    }

    public Paint getMarker1MinutePaint() {
        return mMarker1MinutePaint;
    }

    public Paint getMarker5MinutePaint() {
        return mMarker5MinutePaint;
    }

    public float getHandLengthHour() {
        return mHandLengthHour;
    }

    public float getHandLengthMinute() {
        return mHandLengthMinute;
    }

    public float getHandLengthSecond() {
        return mHandLengthSecond;
    }

    public float get12DigitVerticalAdjustment() {
        return m12DigitVerticalAdjustment;
    }

    public Paint getInteractiveIndicatorPaint() {
        return mInteractiveIndicatorPaint;
    }

    public Paint getAmbientIndicatorPaint() {
        return mAmbientIndicatorPaint;
    }

    public Paint getBackgroundPaint() {
        return mBackgroundPaint;
    }

    public float getLowBitCenterDotShadowRadius() {
        return mLowBitCenterDotShadowRadius;
    }

    public Paint getLowBitHighlightPaint() {
        return mLowBitHighlightPaint;
    }

    public Paint getLowBitMinuteMarkerPaint() {
        return mLowBitMinuteMarkerPaint;
    }

    public Paint getLowBitShadowFillPaint() {
        return mLowBitShadowFillPaint;
    }

    public Paint getLowBitShadowHandPaint() {
        return mLowBitShadowHandPaint;
    }

    public Paint getLowBitHighlightHandPaint() {
        return mLowBitHighlightHandPaint;
    }

    public float getLowBitShadowHandLengthHour() {
        return mLowBitShadowHandLengthHour;
    }

    /**
     * This is static, so it returns the same constant for every instance, whatever the screen
     * size.
     */
    public static int getRippleColor() {
        return COLOR_RIPPLE;
    }

    public float getLowBitShadowHandLengthMinute() {
        return mLowBitShadowHandLengthMinute;
    }

    /**
     * Maps a 0-1 hue onto the color table and writes the result into the one indicator paint.
     * Every caller that holds that paint from getInteractiveIndicatorPaint sees the new color.
     */
    public void setIndicatorNormalHue(float hue) {
        int indicatorColor = getInterpolatedColor(hue);
        mInteractiveIndicatorPaint.setColor(indicatorColor);
    }

    /**
     * Returns a color that pulses from black to red once per SOUND_LENGTH. The wave is shifted by
     * where expireTimeMs falls within a sound cycle, so expiries at different times pulse at
     * different phases.
     */
    public int getIndicatorExpiredColor(long elapsedRealtimeMs, long expireTimeMs) {
        // Position of the phase start within the sound, normalized to 0-1.
        double waveSoundOffset = (expireTimeMs % SOUND_LENGTH) / ((double)SOUND_LENGTH);

        // waveSoundOffset runs from 0 up to just under 1, so this multiplier runs from 1 to just
        // under 5. The wave is therefore shifted by 0.375 s up to almost 1.875 s.
        double phaseMultiplier = waveSoundOffset * 4 + 1;

        // Sine frequency coefficient.
        double frequencyCoefficient = 4.0 * Math.PI / 3.0;

        // Time in seconds.
        double elapsedSeconds = elapsedRealtimeMs / 1000.0;

        // Phase offset unit of 0.375 seconds.
        double beepNudgeTime = SOUND_LENGTH / 4000.0;

        // 4π/3 rad/s gives a period of exactly 1.5 s, one SOUND_LENGTH. Example: expireTimeMs 3000
        // gives offset 0, multiplier 1 and a shift of 0.375 s. At elapsedSeconds 0.75 the argument
        // is π/2, the sine is 1 and the color is full red. At 1.5 the argument is 3π/2, the sine
        // is -1 and the color is black. The red used below is the same value as the last entry of
        // mIndicatorColors.
        double sineValue = Math.sin(frequencyCoefficient * (elapsedSeconds - (beepNudgeTime *
                phaseMultiplier)));

        // Map the -1 to 1 range of sine to 0 to 1.
        float brightnessFraction = (float)((sineValue / 2.0) + (1.0 / 2.0));

        // Pulse between black and red.
        return ColorUtil.interpolateColorRGB(COLOR_BACKGROUND, 0xFFF44336,
                brightnessFraction);
    }

    /**
     * Blends in RGB from the last indicator color (hue 0) to the first (hue 1).
     */
    public void setIndicatorAnimateInHue(float hue) {
        // The fraction is 1 - hue, so the blend runs opposite to the hue. Unlike
        // setIndicatorNormalHue, this is a straight RGB blend between the two ends of the table
        // and does not walk through the colors between them.
        int indicatorColor = ColorUtil.interpolateColorRGB(
                mIndicatorColors[mIndicatorColors.length-1],
                mIndicatorColors[0],
                1 - hue);
        mInteractiveIndicatorPaint.setColor(indicatorColor);
    }

    /**
     * Treats the table as equal hue bands. The integer part of hue × length picks a color, and the
     * fractional part blends that color in HSV toward the next one.
     */
    private int getInterpolatedColor(float hue) {
        // Dividing by 1/length is the same as multiplying by the table length. With 12 colors, hue
        // 0.5 gives 6.0 and hue 0.95 gives 11.4.
        float index = hue / (1.0f / mIndicatorColors.length);
        int currentHueIndex = (int)index;
        // Hue 1.0 gives index 12, which is clamped to the last entry, 11.
        if (currentHueIndex < 0) {
            currentHueIndex = 0;
        } else if (currentHueIndex >= mIndicatorColors.length) {
            currentHueIndex = mIndicatorColors.length - 1;
        }
        int indicatorColor = mIndicatorColors[currentHueIndex];
        int nextHueIndex = currentHueIndex + 1;
        // The last entry has no neighbor, so indexes of 11 and up return it unblended. Otherwise
        // the fraction, such as 0.4 for index 5.4, moves the color toward the next entry.
        if (nextHueIndex < mIndicatorColors.length) {
            int nextHueColor = mIndicatorColors[nextHueIndex];
            indicatorColor = ColorUtil.interpolateColorHSV(
                    indicatorColor,
                    nextHueColor,
                    index - currentHueIndex);
        }
        return indicatorColor;
    }

    /**
     * The base constructor calls this, so it runs before this class's field initializers.
     * mIndicatorColors and mBreatheTargetBitmapCanvas are still null here and must not be used.
     */
    @Override protected void initialize() {
        mTypefaceCondensedLight = Typeface.create("sans-serif-condensed-light",
                Typeface.NORMAL);

        mDialDigitsTextPaint = new Paint(TEXT_PAINT_FLAGS);
        mDialDigitsTextPaint.setTypeface(mTypefaceCondensedLight);
        mDialDigitsTextPaint.setTextAlign(Paint.Align.CENTER);
        mDialDigitsTextPaint.setColor(COLOR_TEXT);

        mHandHourPaint = new Paint(GEOMETRY_PAINT_FLAGS);
        mHandHourPaint.setStyle(Paint.Style.STROKE);
        mHandHourPaint.setColor(COLOR_HAND_HOUR);

        mHandMinutePaint = new Paint(GEOMETRY_PAINT_FLAGS);
        mHandMinutePaint.setStyle(Paint.Style.STROKE);
        mHandMinutePaint.setColor(COLOR_HAND_MINUTE);

        mHandSecondPaint = new Paint(GEOMETRY_PAINT_FLAGS);
        mHandSecondPaint.setStyle(Paint.Style.STROKE);
        mHandSecondPaint.setColor(COLOR_HAND_SECOND);

        mMarker1MinutePaint = new Paint(GEOMETRY_PAINT_FLAGS);
        mMarker1MinutePaint.setStyle(Paint.Style.STROKE);
        mMarker1MinutePaint.setColor(COLOR_MARKERS_1MIN);

        mCenterDotPaint = new Paint(GEOMETRY_PAINT_FLAGS);
        mCenterDotPaint.setStyle(Paint.Style.FILL);
        mCenterDotPaint.setColor(COLOR_CENTER_CIRCLE);

        mRippleAnimationPaint = new Paint(GEOMETRY_PAINT_FLAGS);
        mRippleAnimationPaint.setStyle(Paint.Style.FILL);
        mRippleAnimationPaint.setColor(COLOR_RIPPLE);

        mRippleAnimationMaskPaint = new Paint(GEOMETRY_PAINT_FLAGS);
        mRippleAnimationMaskPaint.setStyle(Paint.Style.FILL);
        // CLEAR zeroes destination pixels wherever this paint draws, cutting the shape out of the
        // layer or bitmap it targets.
        mRippleAnimationMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mRippleAnimationMaskPaint.setColor(0); // Value doesn't matter, it's used as a mask

        mBackgroundPaint = new Paint(GEOMETRY_PAINT_FLAGS);
        mBackgroundPaint.setStyle(Paint.Style.FILL);
        mBackgroundPaint.setColor(COLOR_BACKGROUND);

        mInteractiveIndicatorPaint = new Paint(GEOMETRY_PAINT_FLAGS);
        mInteractiveIndicatorPaint.setStyle(Paint.Style.FILL);
        // The indicator stays black until setIndicatorNormalHue or setIndicatorAnimateInHue
        // recolors it.
        mInteractiveIndicatorPaint.setColor(Color.BLACK);

        mAmbientIndicatorPaint = new Paint(GEOMETRY_PAINT_FLAGS);
        mAmbientIndicatorPaint.setStyle(Paint.Style.FILL);
        mAmbientIndicatorPaint.setColor(COLOR_AMBIENT_INDICATOR_FILL);

        mLowBitShadowFillPaint = new Paint(GEOMETRY_PAINT_FLAGS);
        mLowBitShadowFillPaint.setStyle(Paint.Style.FILL);
        mLowBitShadowFillPaint.setColor(COLOR_LOW_BIT_SHADOW);

        mLowBitHighlightPaint = new Paint(GEOMETRY_PAINT_FLAGS);
        mLowBitHighlightPaint.setStyle(Paint.Style.STROKE);
        mLowBitHighlightPaint.setColor(COLOR_LOW_BIT_HIGHLIGHT);

        mLowBitMinuteMarkerPaint = new Paint(GEOMETRY_PAINT_FLAGS);
        mLowBitMinuteMarkerPaint.setStyle(Paint.Style.STROKE);
        mLowBitMinuteMarkerPaint.setColor(COLOR_LOW_BIT_HIGHLIGHT);

        mLowBitShadowHandPaint = new Paint(GEOMETRY_PAINT_FLAGS);
        mLowBitShadowHandPaint.setStyle(Paint.Style.STROKE);
        mLowBitShadowHandPaint.setColor(COLOR_LOW_BIT_SHADOW);

        mLowBitHighlightHandPaint = new Paint(GEOMETRY_PAINT_FLAGS);
        mLowBitHighlightHandPaint.setStyle(Paint.Style.STROKE);
        mLowBitHighlightHandPaint.setColor(COLOR_LOW_BIT_HIGHLIGHT);

        mBreatheBitmapClearPaint = new Paint(GEOMETRY_PAINT_FLAGS);
        // This is used to erase the off-screen breathe bitmap, and CLEAR ignores color, so none is
        // set.
        mBreatheBitmapClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        mBreatheBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // Alpha 64 of 255 draws the bitmap at about a quarter opacity.
        mBreatheBitmapPaint.setAlpha(64);

        // Both fields hold the mHandSecondPaint object itself, not copies. The stroke width set on
        // it in onScreenSizeChanged applies to all three, and any change through one field changes
        // the others.
        mCirclePaint = mHandSecondPaint;          // Shares the semi-transparent second hand paint
        mMarker5MinutePaint = mHandSecondPaint;   // Shares the semi-transparent second hand paint

        // The copy constructor takes the style and stroke settings as they are now, but the copies
        // do not follow later changes, so onScreenSizeChanged copies stroke widths across.
        // mShadowCenterDotPaint is copied before mCenterDotPaint gets its shadow layer, so the
        // copy has none.
        mShadowHandHourPaint = new Paint(mHandHourPaint);
        mShadowHandMinutePaint = new Paint(mHandMinutePaint);
        mShadowCenterDotPaint = new Paint(mCenterDotPaint);
        mShadowCirclePaint = new Paint(mCirclePaint);
        mShadowMarker1MinutePaint = new Paint(mMarker1MinutePaint);
        mShadowMarker5MinutePaint = new Paint(mMarker5MinutePaint);

        // The hand, dot and circle shadows get alpha 128 (half), and the thinner markers get 64 (a
        // quarter).
        applyShadow(mShadowHandHourPaint, 128);
        applyShadow(mShadowHandMinutePaint, 128);
        applyShadow(mShadowCenterDotPaint, 128);
        applyShadow(mShadowCirclePaint, 128);
        applyShadow(mShadowMarker1MinutePaint, 64);
        applyShadow(mShadowMarker5MinutePaint, 64);
    }

    /**
     * Replaces only the color with translucent black, keeping the style and stroke copied from the
     * source paint.
     */
    private void applyShadow(Paint paint, int alpha) {
        paint.setColor(Color.argb(alpha, 0, 0, 0));
    }

    /**
     * setScreenSize calls this after it stores the width, height and scale size. Example:
     * getScreenValue(24) is 30 px on a 400×400 screen and 27 px on 400×360, because the smaller
     * side is used.
     */
    @Override protected void onScreenSizeChanged(float scaleSize) {
        /* Paint settings */
        mDialDigitsTextPaint.setTextSize(getScreenValue(24));

        mHandHourPaint.setStrokeWidth(getScreenValue(6));
        mHandMinutePaint.setStrokeWidth(getScreenValue(4));
        mHandSecondPaint.setStrokeWidth(getScreenValue(2));

        /* Dimensions */
        mCenterDotRadius = getScreenValue(8);
        mCancelButtonRadius = getScreenValue(14);
        mCircleOuterRadius = getScreenValue(106);
        mCircleInnerRadius = getScreenValue(52);

        // This is a raw 2 pixels, not passed through getScreenValue, so it stays 2 px at any
        // screen size.
        mMarker1MinutePaint.setStrokeWidth(2.0f);

        mHandLengthHour = getScreenValue(63);
        mHandLengthMinute = getScreenValue(97);

        mMaxTapRippleRadius = getScreenValue(70);

        // Built from half the real width and height through TrigUtil.getLength plus one pixel. It
        // does not use spec units, so it follows the screen's actual shape, not the scale size.
        mHandLengthSecond = TrigUtil.getLength(getScreenWidth() / 2.0f, getScreenHeight() / 2.0f) + 1.0f;

        mLowBitCenterDotShadowRadius = getScreenValue(11);
        mLowBitHighlightPaint.setStrokeWidth(getScreenValue(2));
        mLowBitHighlightHandPaint.setStrokeWidth(getScreenValue(6));
        mLowBitShadowHandPaint.setStrokeWidth(getScreenValue(2));
        mLowBitShadowHandLengthHour = getScreenValue(61);
        mLowBitShadowHandLengthMinute = getScreenValue(95);

        m12DigitVerticalAdjustment = getScreenValue(1);

        // A black shadow with a blur radius of 1 spec unit and no offset, so it surrounds the dot
        // evenly.
        mCenterDotPaint.setShadowLayer(getScreenValue(1), 0, 0, Color.BLACK);

        mShadowOffset = getScreenValue(2);

        // These lines must come after the source stroke widths are set above. The shadow copies
        // were made in initialize() and keep the widths they had then until this step runs.
        mShadowHandHourPaint.setStrokeWidth(mHandHourPaint.getStrokeWidth());
        mShadowHandMinutePaint.setStrokeWidth(mHandMinutePaint.getStrokeWidth());
        mShadowCirclePaint.setStrokeWidth(mCirclePaint.getStrokeWidth());
        mShadowMarker1MinutePaint.setStrokeWidth(mMarker1MinutePaint.getStrokeWidth());
        mShadowMarker5MinutePaint.setStrokeWidth(mMarker5MinutePaint.getStrokeWidth());

        // Dash length and gap shall match
        float dashLength = getScreenValue(2.0f);
        // The stroke width, dash length and gap are all equal, so each dash is drawn as a square
        // dot. On a 400 px screen each is 2.5 px.
        mLowBitMinuteMarkerPaint.setStrokeWidth(dashLength);
        mLowBitMinuteMarkerPaint.setPathEffect(
                new DashPathEffect(new float[] { dashLength, dashLength }, 0));
    }

    /**
     * Call this after setScreenSize: the drawables are decoded only once, but the target bitmap is
     * rebuilt at the current size on every call.
     */
    public void loadResources(Resources resources) {
        if (mTimerCancelBitmap == null) {
            mTimerCancelBitmap = BitmapFactory.decodeResource(resources, R.drawable.btn_clear);
        }

        if (mProgressBreatheBitmap == null) {
            mProgressBreatheBitmap = BitmapFactory.decodeResource(resources,
                    R.drawable.countdown_pizza_gradient);
        }

        // Before any setScreenSize call, the width and height are the base defaults of 2 by 2,
        // giving a tiny bitmap.
        mBreatheTargetBitmap = Bitmap.createBitmap(getScreenWidth(), getScreenHeight(), Bitmap
                .Config.ARGB_8888);
        mBreatheTargetBitmapCanvas.setBitmap(mBreatheTargetBitmap);
    }

    public float getMaxTapRippleRadius() {
        return mMaxTapRippleRadius;
    }

    /**
     * The next onScreenSizeChanged overwrites this value with 70 spec units scaled to the screen.
     */
    public void setMaxTapRippleRadius(float maxTapRippleRadius) {
        this.mMaxTapRippleRadius = maxTapRippleRadius;
    }

}
