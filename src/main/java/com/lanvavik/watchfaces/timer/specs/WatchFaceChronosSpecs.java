/*
 * Holds the drawing specification for the Chronos face: fixed colours, opacities and sizes, the
 * Paint objects built from them, and the screen-dependent lengths that drawing code reads through
 * getters. initialize creates and colours every paint. onScreenSizeChanged then passes each size
 * constant through the inherited getScreenValue and stores the results on those paints and fields,
 * so it relies on initialize having run first. configureTimerIndicatorPaints and updateAccentColor
 * swap or recolour paints in place. The getters hand out those same shared instances, so mode and
 * colour choices persist between frames until changed again.
 */
package com.lanvavik.watchfaces.timer.specs;

import android.graphics.Paint;
import android.graphics.Typeface;

import com.lanvavik.clockwise.common.WatchMode;
import com.lanvavik.watchfaces.common.wearable.paint.WatchFaceTextPaint;
import com.lanvavik.watchfaces.timer.ColorUtil;

/**
 * Subclass of WatchFaceSpecs that overrides only initialize and onScreenSizeChanged; everything
 * else is per-instance state, mode-dependent paint selection and getters.
 */
public class WatchFaceChronosSpecs extends WatchFaceSpecs {
    /**
     * Colours are ARGB ints with full alpha; any translucency comes from the separate opacity
     * values applied through setAlpha.
     */
    private static final int COLOR_TICK = 0xFFFFFFFF;
    private static final int COLOR_HOUR_CIRCLE = 0xFFFFFFFF;
    private static final int COLOR_QUARTER_HOUR_LINE = 0xFFFFFFFF;
    private static final int COLOR_HOUR_MINUTE_HAND = 0xFFFFFFFF;
    private static final int COLOR_HOUR_MINUTE_HAND_FILL = 0xFF000000;
    private static final int COLOR_TIMER_CANCEL_CIRCLE = 0xFFFFFFFF;
    private static final int COLOR_TIMER_CANCEL_X = 0xFF211E1D;
    private static final int COLOR_TIMER_INDICATOR_LOWBIT = 0xFFFFFFFF;
    private static final int COLOR_TIME_REMAINING_TEXT = 0xFFFFFFFF;
    private static final int COLOR_TICK_TEXT = 0xFFFFFFFF;
    private static final int COLOR_TIMER_EXPIRED = 0xFFFF1744;
    private static final int COLOR_TIMER_INDICATOR_AMBIENT = 0xFF808080;
    private static final int COLOR_BACKGROUND = 0xFF211E1D;
    private static final int COLOR_BACKGROUND_AMBIENT = 0xFF000000;
    private static final int COLOR_TAP_RIPPLE = 0xFFFFFFFF;
    private static final int COLOR_PROTECTION_HIGHLIGHT = 0xFF3B3B3B;

    /**
     * Protection opacities are already on the 0–255 alpha scale, while the float opacities below
     * are fractions that get multiplied by 255 and truncated to an int.
     */
    private static final int OPACITY_PROTECTION = 234;
    private static final int OPACITY_PROTECTION_LOW_BIT = 255;
    private static final float OPACITY_TICK_LARGE = 0.2f;
    private static final float OPACITY_TICK_SMALL = 0.4f;
    private static final float OPACITY_CIRCLE_QUARTER_HOUR = 0.12f;
    private static final float OPACITY_SQUARE_SECONDARY_MINUTE_TICK_TEXT = 0.5f;

    /**
     * Sizes are raw values that only become usable after onScreenSizeChanged passes them through
     * getScreenValue; SIZE_TICK_RADIUS_AMBIENT is the exception and is returned unchanged by
     * getTickRadiusAmbient.
     */
    private static final float SIZE_TICK_STROKE_WIDTH = 2f;
    private static final float SIZE_TICK_LARGE_LENGTH = 10f;
    private static final float SIZE_TICK_SMALL_LENGTH = 3f;
    private static final float SIZE_TEXT_MINUTE_TICK = 12f;
    private static final float SIZE_TEXT_HOUR_TICK = 24f;
    private static final float SIZE_HANDS_CENTER_CIRCLE_RADIUS = 5f;
    private static final float SIZE_HOUR_CIRCLE_RADIUS = 10f;
    private static final float SIZE_HOUR_CIRCLE_MARGIN_ROUND = 34f;
    private static final float SIZE_HOUR_CIRCLE_STROKE_WIDTH = 2f;
    private static final float SIZE_QUARTER_HOUR_LINE_STROKE_WIDTH = 2f;
    private static final float SIZE_QUARTER_HOUR_LINE_LENGTH = 10f;
    private static final float SIZE_QUARTER_HOUR_LINE_MARGIN = 14f;
    private static final float SIZE_QUARTER_HOUR_TEXT_MARGIN = 5f;
    private static final float SIZE_HOUR_TEXT_MARGIN_SQUARE = 3f;
    private static final float SIZE_HOUR_MINUTE_HAND_STROKE_WIDTH = 4f;
    private static final float SIZE_HOUR_MINUTE_HAND_WIDTH = 12f;
    private static final float SIZE_HOUR_HAND_LENGTH = 81f;
    private static final float SIZE_HOUR_HAND_STICK_LENGTH = 14f;
    private static final float SIZE_MINUTE_HAND_LENGTH = 115f;
    private static final float SIZE_MINUTE_HAND_STICK_LENGTH = 25f;
    private static final float SIZE_SECOND_HAND_LENGTH = 146f;
    private static final float SIZE_SECOND_HAND_STROKE_WIDTH = 2f;
    private static final float SIZE_SECOND_HAND_TRIANGLE_HEIGHT = 8f;
    private static final float SIZE_SECOND_HAND_TRIANGLE_WIDTH = 10f;
    private static final float SIZE_TICK_RADIUS_AMBIENT = 1f;
    private static final float SIZE_TIMER_CANCEL_CIRCLE_RADIUS = 13f;
    private static final float SIZE_TIMER_CANCEL_X_LINE_LENGTH = 14f;
    private static final float SIZE_TIMER_CANCEL_X_LINE_STROKE_WIDTH = 2f;
    private static final float SIZE_TIMER_INDICATOR_LOW_BIT_STROKE = 3f;
    private static final float SIZE_TIME_REMAINING_TEXT_MARGIN = 93f;
    private static final float SIZE_TEXT_TIME_REMAINING = 30f;
    private static final float SIZE_TAP_CANCEL_RADIUS = 52f;
    private static final float SIZE_TAP_RIPPLE_MAX_RADIUS = 21f;
    private static final float SIZE_PROTECTION_HORIZONTAL_PADDING = 13f;
    private static final float SIZE_PROTECTION_TOP_PADDING = 32f;
    private static final float SIZE_PROTECTION_BOTTOM_PADDING = 10f;
    private static final float SIZE_PROTECTION_CORNER_RADIUS = 16f;

    /**
     * The three accent arrays are parallel, with eight entries each: one index picks the
     * second-hand colour, the timer-indicator colour and the display name together, so adding a
     * pairing means extending all three in the same position.
     */
    public static final int[] ACCENT_COLORS_HAND = {
            0xFFFF0000, 0xFFFF3D00, 0xFFF7786B, 0xFFFFE082,
            0xFF00BCD4, 0xFF0091EA, 0xFF5C6BC0, 0xFFAA00FF
    };
    public static final int[] ACCENT_COLORS_TIMER_INDICATOR = {
            0xFF673AB7, 0xFFFDD835, 0xFF91A8D0, 0xFFFF6633,
            0xFF2979FF, 0xFF29CCA3, 0xFFF06292, 0xFFFF1744
    };
    public static final String[] ACCENT_COLOR_NAMES = {
            "Red and purple", "Orange and yellow", "Peach and lilac", "Yellow and orange",
            "Cyan and blue", "Blue and green", "Blue and pink", "Purple and red"
    };
    /**
     * Evaluates to 7, the last pairing; it is applied when the paints are created and whenever
     * updateAccentColor receives an out-of-range index.
     */
    private static final int DEFAULT_ACCENT_COLOR_INDEX = ACCENT_COLORS_HAND.length - 1;

    /**
     * One pulse cycle of getIndicatorExpiredColor, in milliseconds: it is the modulus for the
     * end-time phase there and matches the sine's 1.5 s period.
     */
    public static final long SOUND_LENGTH = 1500;
    /**
     * Exposed only through a static getter, so it can be read without a specs instance.
     */
    private static final float TIME_REMAINING_CANCEL_BUTTON_SCALE_RATIO = 0.65f;

    /**
     * Paints are created in initialize; their stroke widths and text sizes stay unset until
     * onScreenSizeChanged runs.
     */
    private Paint mBackgroundPaint;
    private Paint mProtectionPaint;
    private Paint mTickLargePaint;
    private Paint mTickSmallPaint;
    private Paint mMinuteTickTextPaint;
    private Paint mSquareSecondaryMinuteTickTextPaint;
    private Paint mHourTickTextPaint;
    private Paint mHourCirclePaint;
    private Paint mQuarterHourCirclePaint;
    private Paint mQuarterHourLinePaint;
    private Paint mSecondHandPaint;
    private Paint mHourMinuteHandPaint;
    private Paint mHourMinuteHandFillPaint;
    private Paint mTickAmbientPaint;
    private Paint mTimerIndicatorPaint;
    private Paint mTimerIndicatorAmbientPaint;
    private Paint mTimerIndicatorLowBitBasePaint;
    private Paint mTimerIndicatorLowBitFillPaint;
    private Paint mTimerCancelCirclePaint;
    private Paint mTimerCancelXLinePaint;
    private Paint mTimeRemainingTextPaint;
    /**
     * Chosen by configureTimerIndicatorPaints and both null until its first call; the fill paint
     * also stays null outside the low-bit and burn-in modes.
     */
    private Paint mCurrentTimerIndicatorPaint;
    private Paint mCurrentTimerIndicatorFillPaint;
    private Paint mTapRipplePaint;

    /**
     * Screen-dependent lengths, all zero until onScreenSizeChanged fills them.
     */
    private float mHandsCenterCircleRadius;
    private float mHourCircleRadius;
    private float mHourCircleMarginRound;
    private float mQuarterHourLineLength;
    private float mQuarterHourLineMargin;
    private float mQuarterHourTextMargin;
    private float mHourTextMarginSquare;
    private float mTimeRemainingTextMargin;
    private float mLargeTickLength;
    private float mSmallTickLength;
    private float mHourHandLength;
    private float mHourHandStickLength;
    private float mMinuteHandLength;
    private float mMinuteHandStickLength;
    private float mSecondHandLength;
    private float mHourMinuteHandStrokeWidth;
    private float mHourMinuteHandWidth;
    private float mSecondHandTriangleHeight;
    private float mSecondHandTriangleWidth;
    private float mSecondHandStrokeWidth;
    private float mTimerCancelCircleRadius;
    private float mTimerCancelXLineLength;
    private float mTapCancelRadius;
    private float mTapRippleMaxRadius;
    /**
     * Derived from the screen size passed to onScreenSizeChanged rather than from a size constant.
     */
    private float mSecondHandTriangleAnimationOffset;
    private float mProtectionHorizontalPadding;
    private float mProtectionTopPadding;
    private float mProtectionBottomPadding;
    private float mProtectionCornerRadius;

    /**
     * Builds every paint that does not depend on screen size. On each translucent paint, setAlpha
     * comes after setColor because Paint.setColor replaces the alpha too; swapping the two calls
     * would leave the tick, quarter-hour and secondary text paints opaque.
     */
    @Override
    protected void initialize() {
        mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBackgroundPaint.setStyle(Paint.Style.FILL);
        mProtectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mProtectionPaint.setStyle(Paint.Style.FILL);
        mTickLargePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTickLargePaint.setStyle(Paint.Style.FILL);
        mTickLargePaint.setColor(COLOR_TICK);
        // 255 * 0.2 truncates to 51; the small-tick paint below gets 102 the same way.
        mTickLargePaint.setAlpha((int) (255 * OPACITY_TICK_LARGE));
        mTickSmallPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTickSmallPaint.setStyle(Paint.Style.FILL);
        mTickSmallPaint.setColor(COLOR_TICK);
        mTickSmallPaint.setAlpha((int) (255 * OPACITY_TICK_SMALL));
        mTickAmbientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTickAmbientPaint.setStyle(Paint.Style.FILL);
        mTickAmbientPaint.setColor(COLOR_TICK);
        // Each text paint is built from a font family, a style and centred alignment, so text is
        // centred horizontally on the x coordinate given to drawText.
        mMinuteTickTextPaint = new WatchFaceTextPaint(
                "sans-serif-condensed-light",
                Typeface.NORMAL,
                Paint.Align.CENTER
        );
        mMinuteTickTextPaint.setColor(COLOR_TICK_TEXT);
        mSquareSecondaryMinuteTickTextPaint = new WatchFaceTextPaint(
                "sans-serif-condensed-light",
                Typeface.NORMAL,
                Paint.Align.CENTER
        );
        mSquareSecondaryMinuteTickTextPaint.setColor(COLOR_TICK_TEXT);
        // 255 * 0.5 = 127.5, truncated to 127.
        mSquareSecondaryMinuteTickTextPaint.setAlpha(
                (int) (255 * OPACITY_SQUARE_SECONDARY_MINUTE_TICK_TEXT)
        );
        mHourTickTextPaint = new WatchFaceTextPaint(
                "sans-serif-condensed",
                Typeface.BOLD,
                Paint.Align.CENTER
        );
        mHourTickTextPaint.setColor(COLOR_TICK_TEXT);
        mHourCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mHourCirclePaint.setStyle(Paint.Style.STROKE);
        mHourCirclePaint.setColor(COLOR_HOUR_CIRCLE);
        mQuarterHourCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mQuarterHourCirclePaint.setStyle(Paint.Style.FILL);
        mQuarterHourCirclePaint.setColor(COLOR_HOUR_CIRCLE);
        // Goes through the public getter so the paint and any caller reading the alpha agree on
        // the same value, 30 (255 * 0.12 truncated).
        mQuarterHourCirclePaint.setAlpha(getQuarterHourCircleAlpha());
        mQuarterHourLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mQuarterHourLinePaint.setStyle(Paint.Style.STROKE);
        mQuarterHourLinePaint.setColor(COLOR_QUARTER_HOUR_LINE);
        mHourMinuteHandPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mHourMinuteHandPaint.setStyle(Paint.Style.STROKE);
        mHourMinuteHandPaint.setColor(COLOR_HOUR_MINUTE_HAND);
        mHourMinuteHandFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mHourMinuteHandFillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mHourMinuteHandFillPaint.setColor(COLOR_HOUR_MINUTE_HAND_FILL);
        mSecondHandPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mSecondHandPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // Starts with the default pairing; updateAccentColor later recolours this paint and
        // mTimerIndicatorPaint only.
        mSecondHandPaint.setColor(ACCENT_COLORS_HAND[DEFAULT_ACCENT_COLOR_INDEX]);
        mTimerIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTimerIndicatorPaint.setStyle(Paint.Style.STROKE);
        mTimerIndicatorPaint.setStrokeCap(Paint.Cap.ROUND);
        mTimerIndicatorPaint.setColor(ACCENT_COLORS_TIMER_INDICATOR[DEFAULT_ACCENT_COLOR_INDEX]);
        // The ambient indicator is grey and never takes the accent colour.
        mTimerIndicatorAmbientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTimerIndicatorAmbientPaint.setStyle(Paint.Style.STROKE);
        mTimerIndicatorAmbientPaint.setStrokeCap(Paint.Cap.ROUND);
        mTimerIndicatorAmbientPaint.setColor(COLOR_TIMER_INDICATOR_AMBIENT);
        // The low-bit indicator uses two paints: a white base stroke and a black fill stroke
        // narrower than it. Drawing the fill over the base along the same path leaves only a white
        // outline.
        mTimerIndicatorLowBitBasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTimerIndicatorLowBitBasePaint.setStyle(Paint.Style.STROKE);
        mTimerIndicatorLowBitBasePaint.setStrokeCap(Paint.Cap.ROUND);
        mTimerIndicatorLowBitBasePaint.setColor(COLOR_TIMER_INDICATOR_LOWBIT);
        mTimerIndicatorLowBitFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTimerIndicatorLowBitFillPaint.setStyle(Paint.Style.STROKE);
        mTimerIndicatorLowBitFillPaint.setStrokeCap(Paint.Cap.ROUND);
        mTimerIndicatorLowBitFillPaint.setColor(COLOR_BACKGROUND_AMBIENT);
        mTimerCancelCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTimerCancelCirclePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mTimerCancelCirclePaint.setColor(COLOR_TIMER_CANCEL_CIRCLE);
        mTimerCancelXLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTimerCancelXLinePaint.setStyle(Paint.Style.STROKE);
        mTimerCancelXLinePaint.setColor(COLOR_TIMER_CANCEL_X);
        mTimeRemainingTextPaint = new WatchFaceTextPaint(
                "sans-serif-condensed-light",
                Typeface.NORMAL,
                Paint.Align.CENTER
        );
        mTimeRemainingTextPaint.setColor(COLOR_TIME_REMAINING_TEXT);
        mTapRipplePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTapRipplePaint.setStyle(Paint.Style.FILL);
        mTapRipplePaint.setColor(COLOR_TAP_RIPPLE);
    }

    /**
     * Recomputes every screen-dependent length and applies stroke widths and text sizes to the
     * paints from initialize; those paints must already exist or these calls throw a
     * NullPointerException.
     */
    @Override
    protected void onScreenSizeChanged(float screenSize) {
        float tickStrokeWidth = getScreenValue(SIZE_TICK_STROKE_WIDTH);
        mTickLargePaint.setStrokeWidth(tickStrokeWidth);
        mTickSmallPaint.setStrokeWidth(tickStrokeWidth);
        mTickAmbientPaint.setStrokeWidth(tickStrokeWidth);
        mLargeTickLength = getScreenValue(SIZE_TICK_LARGE_LENGTH);
        mSmallTickLength = getScreenValue(SIZE_TICK_SMALL_LENGTH);
        mMinuteTickTextPaint.setTextSize(getScreenValue(SIZE_TEXT_MINUTE_TICK));
        mSquareSecondaryMinuteTickTextPaint.setTextSize(getScreenValue(SIZE_TEXT_MINUTE_TICK));
        mHourTickTextPaint.setTextSize(getScreenValue(SIZE_TEXT_HOUR_TICK));
        mHandsCenterCircleRadius = getScreenValue(SIZE_HANDS_CENTER_CIRCLE_RADIUS);
        mHourCircleRadius = getScreenValue(SIZE_HOUR_CIRCLE_RADIUS);
        mHourCircleMarginRound = getScreenValue(SIZE_HOUR_CIRCLE_MARGIN_ROUND);
        mHourCirclePaint.setStrokeWidth(getScreenValue(SIZE_HOUR_CIRCLE_STROKE_WIDTH));
        mQuarterHourLinePaint.setStrokeWidth(getScreenValue(SIZE_QUARTER_HOUR_LINE_STROKE_WIDTH));
        mQuarterHourLineLength = getScreenValue(SIZE_QUARTER_HOUR_LINE_LENGTH);
        mQuarterHourLineMargin = getScreenValue(SIZE_QUARTER_HOUR_LINE_MARGIN);
        mQuarterHourTextMargin = getScreenValue(SIZE_QUARTER_HOUR_TEXT_MARGIN);
        mHourTextMarginSquare = getScreenValue(SIZE_HOUR_TEXT_MARGIN_SQUARE);
        mHourMinuteHandStrokeWidth = getScreenValue(SIZE_HOUR_MINUTE_HAND_STROKE_WIDTH);
        mHourMinuteHandPaint.setStrokeWidth(mHourMinuteHandStrokeWidth);
        mHourMinuteHandFillPaint.setStrokeWidth(mHourMinuteHandStrokeWidth);
        mHourHandLength = getScreenValue(SIZE_HOUR_HAND_LENGTH);
        mHourHandStickLength = getScreenValue(SIZE_HOUR_HAND_STICK_LENGTH);
        mHourMinuteHandWidth = getScreenValue(SIZE_HOUR_MINUTE_HAND_WIDTH);
        mMinuteHandLength = getScreenValue(SIZE_MINUTE_HAND_LENGTH);
        mMinuteHandStickLength = getScreenValue(SIZE_MINUTE_HAND_STICK_LENGTH);
        mSecondHandLength = getScreenValue(SIZE_SECOND_HAND_LENGTH);
        mSecondHandPaint.setStrokeWidth(getScreenValue(SIZE_SECOND_HAND_STROKE_WIDTH));
        mSecondHandStrokeWidth = getScreenValue(SIZE_SECOND_HAND_STROKE_WIDTH);
        mSecondHandPaint.setStrokeWidth(mSecondHandStrokeWidth);
        // The triangle sizes come from constants, but the animation offset computed next depends
        // on screenSize alone: for a screenSize of 400 it is sqrt(2 * 200 * 200), about 282.8.
        mSecondHandTriangleHeight = getScreenValue(SIZE_SECOND_HAND_TRIANGLE_HEIGHT);
        mSecondHandTriangleWidth = getScreenValue(SIZE_SECOND_HAND_TRIANGLE_WIDTH);
        // Half of the screen's diagonal
        mSecondHandTriangleAnimationOffset = (float)Math.sqrt(2 * (screenSize / 2 * (screenSize / 2)));
        // The indicator stroke is as thick as the hour circle's diameter. The low-bit fill is
        // narrower by twice the outline width: on the raw constants, 2 * 10 - 2 * 3 = 14, which
        // leaves a white band of 3 on each side of the black fill.
        float indicatorStrokeWidth = mHourCircleRadius * 2;
        mTimerIndicatorPaint.setStrokeWidth(indicatorStrokeWidth);
        mTimerIndicatorAmbientPaint.setStrokeWidth(indicatorStrokeWidth);
        mTimerIndicatorLowBitBasePaint.setStrokeWidth(indicatorStrokeWidth);
        float lowBitStrokeSize = getScreenValue(SIZE_TIMER_INDICATOR_LOW_BIT_STROKE);
        mTimerIndicatorLowBitFillPaint.setStrokeWidth(
                indicatorStrokeWidth - (2 * lowBitStrokeSize)
        );
        mTimerCancelXLinePaint.setStrokeWidth(
                getScreenValue(SIZE_TIMER_CANCEL_X_LINE_STROKE_WIDTH)
        );
        mTimerCancelCircleRadius = getScreenValue(SIZE_TIMER_CANCEL_CIRCLE_RADIUS);
        mTimerCancelXLineLength = getScreenValue(SIZE_TIMER_CANCEL_X_LINE_LENGTH);
        mTimeRemainingTextPaint.setTextSize(getScreenValue(SIZE_TEXT_TIME_REMAINING));
        mTimeRemainingTextMargin = getScreenValue(SIZE_TIME_REMAINING_TEXT_MARGIN);
        mTapCancelRadius = getScreenValue(SIZE_TAP_CANCEL_RADIUS);
        mTapRippleMaxRadius = getScreenValue(SIZE_TAP_RIPPLE_MAX_RADIUS);
        mProtectionHorizontalPadding = getScreenValue(SIZE_PROTECTION_HORIZONTAL_PADDING);
        mProtectionTopPadding = getScreenValue(SIZE_PROTECTION_TOP_PADDING);
        mProtectionBottomPadding = getScreenValue(SIZE_PROTECTION_BOTTOM_PADDING);
        mProtectionCornerRadius = getScreenValue(SIZE_PROTECTION_CORNER_RADIUS);
    }

    /**
     * Chooses which indicator paints the two current-indicator getters return. INTERACTIVE and
     * AMBIENT use a single stroke and set the fill to null, so drawing code must check the fill
     * paint. The three low-bit and burn-in modes share the base and fill pair, and any other mode
     * falls to default and keeps the earlier selection.
     */
    public void configureTimerIndicatorPaints(WatchMode watchMode) {
        switch (watchMode) {
        case INTERACTIVE:
            mCurrentTimerIndicatorPaint = mTimerIndicatorPaint;
            mCurrentTimerIndicatorFillPaint = null;
            break;
        case AMBIENT:
            mCurrentTimerIndicatorPaint = mTimerIndicatorAmbientPaint;
            mCurrentTimerIndicatorFillPaint = null;
            break;
        case LOW_BIT:
        case BURN_IN:
        case LOW_BIT_BURN_IN:
            mCurrentTimerIndicatorPaint = mTimerIndicatorLowBitBasePaint;
            mCurrentTimerIndicatorFillPaint = mTimerIndicatorLowBitFillPaint;
            break;
        default:
            break;
        }
    }

    /**
     * An index outside 0–7, such as -1 or 8, falls back to 7. Only the interactive paints change.
     * configureTimerIndicatorPaints stores a reference to mTimerIndicatorPaint rather than a copy,
     * so an interactive selection shows the new colour without being reconfigured.
     */
    public void updateAccentColor(int newAccentColorIndex) {
        if (newAccentColorIndex < 0 || newAccentColorIndex >= ACCENT_COLORS_HAND.length) {
            newAccentColorIndex = DEFAULT_ACCENT_COLOR_INDEX;
        }
        mSecondHandPaint.setColor(ACCENT_COLORS_HAND[newAccentColorIndex]);
        mTimerIndicatorPaint.setColor(ACCENT_COLORS_TIMER_INDICATOR[newAccentColorIndex]);
    }

    // Pulses between the background and the expired colour once per sound length,
    // phase-aligned with the moment the timer ended.
    public int getIndicatorExpiredColor(long currentTime, long timerEndedTime) {
        // timerEndedPhase is the end time's position within a 1500 ms cycle, in [0, 1) for a
        // non-negative time. Multiplying it by 4 * 3/8 below turns it back into seconds, so the
        // sine is shifted by 0.375 s plus (timerEndedTime mod 1500) / 1000 s.
        double timerEndedPhase = (timerEndedTime % SOUND_LENGTH) / ((float)SOUND_LENGTH);
        double t = currentTime / 1000.0;
        // An angular frequency of 4π/3 per second gives a 1.5 s period. Example: timerEndedTime =
        // 3000 gives phase 0 and a shift of 0.375 s. At currentTime 3000, t = 3 and the angle is
        // (4π/3)(2.625) = 3.5π, whose sine is -1, so the factor is 0. 750 ms later the angle is
        // 4.5π and the factor is 1. The factor always stays within [0, 1].
        float expiredColorFactor = (float) ((Math.sin((4f * Math.PI / 3f) * (t - (3f / 8f) * (1 + 4 * timerEndedPhase))) + 1) / 2f);
        return ColorUtil.interpolateColorRGB(
                COLOR_BACKGROUND,
                COLOR_TIMER_EXPIRED,
                expiredColorFactor
        );
    }

    /**
     * Recolours and returns one shared paint: INTERACTIVE gets the dark background and every other
     * mode gets black. A caller still holding the paint sees whatever colour the last call set.
     */
    public Paint getBackgroundPaint(WatchMode watchMode) {
        mBackgroundPaint.setColor(watchMode == WatchMode.INTERACTIVE
                ? COLOR_BACKGROUND
                : COLOR_BACKGROUND_AMBIENT);
        return mBackgroundPaint;
    }

    /**
     * animationFactor matters only in INTERACTIVE mode, where it is the blend weight from the
     * background toward the highlight grey; other modes use black. Alpha is set after the colour
     * because setColor also replaces it. INTERACTIVE and AMBIENT get 234, and every other mode,
     * including the low-bit and burn-in ones, gets a full 255.
     */
    public Paint getProtectionPaint(WatchMode watchMode, float animationFactor) {
        if (watchMode == WatchMode.INTERACTIVE) {
            int protectionColor = ColorUtil.interpolateColorRGB(
                    COLOR_BACKGROUND,
                    COLOR_PROTECTION_HIGHLIGHT,
                    animationFactor
            );
            mProtectionPaint.setColor(protectionColor);
        } else {
            mProtectionPaint.setColor(COLOR_BACKGROUND_AMBIENT);
        }
        if (watchMode == WatchMode.INTERACTIVE || watchMode == WatchMode.AMBIENT) {
            mProtectionPaint.setAlpha(OPACITY_PROTECTION);
        } else {
            mProtectionPaint.setAlpha(OPACITY_PROTECTION_LOW_BIT);
        }
        return mProtectionPaint;
    }

    /**
     * The getters return the live Paint fields, so a caller that changes one alters it for every
     * later draw that uses it.
     */
    public Paint getTickLargePaint() {
        return mTickLargePaint;
    }

    public Paint getTickSmallPaint() {
        return mTickSmallPaint;
    }

    public Paint getTickAmbientPaint() {
        return mTickAmbientPaint;
    }

    public Paint getMinuteTickTextPaint() {
        return mMinuteTickTextPaint;
    }

    public Paint getSquareSecondaryMinuteTickTextPaint() {
        return mSquareSecondaryMinuteTickTextPaint;
    }

    public Paint getHourTickTextPaint() {
        return mHourTickTextPaint;
    }

    /**
     * Lengths read zero until onScreenSizeChanged has run.
     */
    public float getLargeTickLength() {
        return mLargeTickLength;
    }

    public float getSmallTickLength() {
        return mSmallTickLength;
    }

    public Paint getHourCirclePaint() {
        return mHourCirclePaint;
    }

    public Paint getQuarterHourCirclePaint() {
        return mQuarterHourCirclePaint;
    }

    public float getHandsCenterCircleRadius() {
        return mHandsCenterCircleRadius;
    }

    public float getHourCircleRadius() {
        return mHourCircleRadius;
    }

    public float getHourCircleMarginRound() {
        return mHourCircleMarginRound;
    }

    public Paint getQuarterHourLinePaint() {
        return mQuarterHourLinePaint;
    }

    public float getQuarterHourLineLength() {
        return mQuarterHourLineLength;
    }

    public float getQuarterHourLineMargin() {
        return mQuarterHourLineMargin;
    }

    public float getQuarterHourTextMargin() {
        return mQuarterHourTextMargin;
    }

    public float getHourTextMarginSquare() {
        return mHourTextMarginSquare;
    }

    public Paint getHourMinuteHandPaint() {
        return mHourMinuteHandPaint;
    }

    public Paint getHourMinuteHandFillPaint() {
        return mHourMinuteHandFillPaint;
    }

    public float getHourHandLength() {
        return mHourHandLength;
    }

    public float getHourHandStickLength() {
        return mHourHandStickLength;
    }

    public float getHourMinuteHandWidth() {
        return mHourMinuteHandWidth;
    }

    public float getHourMinuteHandStrokeWidth() {
        return mHourMinuteHandStrokeWidth;
    }

    public float getMinuteHandLength() {
        return mMinuteHandLength;
    }

    public float getMinuteHandStickLength() {
        return mMinuteHandStickLength;
    }

    public Paint getSecondHandPaint() {
        return mSecondHandPaint;
    }

    public float getSecondHandStrokeWidth() {
        return mSecondHandStrokeWidth;
    }

    public float getSecondHandTriangleHeight() {
        return mSecondHandTriangleHeight;
    }

    public float getSecondHandTriangleWidth() {
        return mSecondHandTriangleWidth;
    }

    public float getSecondHandLength() {
        return mSecondHandLength;
    }

    /**
     * Null in INTERACTIVE and AMBIENT modes, and before configureTimerIndicatorPaints is first
     * called.
     */
    public Paint getCurrentTimerIndicatorFillPaint() {
        return mCurrentTimerIndicatorFillPaint;
    }

    /**
     * Null until configureTimerIndicatorPaints is first called.
     */
    public Paint getCurrentTimerIndicatorPaint() {
        return mCurrentTimerIndicatorPaint;
    }

    public Paint getTimerCancelCirclePaint() {
        return mTimerCancelCirclePaint;
    }

    public Paint getTimerCancelXLinePaint() {
        return mTimerCancelXLinePaint;
    }

    public float getTimerCancelCircleRadius() {
        return mTimerCancelCircleRadius;
    }

    public float getTimerCancelXLineLength() {
        return mTimerCancelXLineLength;
    }

    public Paint getTimeRemainingTextPaint() {
        return mTimeRemainingTextPaint;
    }

    public float getTimeRemainingTextMargin() {
        return mTimeRemainingTextMargin;
    }

    /**
     * Unlike the other sizes, returns the raw constant 1 without passing it through
     * getScreenValue.
     */
    public float getTickRadiusAmbient() {
        return SIZE_TICK_RADIUS_AMBIENT;
    }

    /**
     * Returns the constant rather than reading mTimeRemainingTextPaint, so a colour a caller sets
     * on that paint is not reflected here.
     */
    public int getTimeRemainingTextColor() {
        return COLOR_TIME_REMAINING_TEXT;
    }

    public int getHourCircleColor() {
        return COLOR_HOUR_CIRCLE;
    }

    public int getQuarterHourLineColor() {
        return COLOR_QUARTER_HOUR_LINE;
    }

    /**
     * Same colour as the hour circle; the quarter-hour circle differs only by the alpha from the
     * next getter.
     */
    public int getQuarterHourCircleColor() {
        return COLOR_HOUR_CIRCLE;
    }

    /**
     * 255 * 0.12 truncates to 30; initialize applies this same value to the quarter-hour circle
     * paint.
     */
    public int getQuarterHourCircleAlpha() {
        return (int) (255 * OPACITY_CIRCLE_QUARTER_HOUR);
    }

    public float getTapCancelRadius() {
        return mTapCancelRadius;
    }

    public float getTapRippleMaxRadius() {
        return mTapRippleMaxRadius;
    }

    public Paint getTapRipplePaint() {
        return mTapRipplePaint;
    }

    /**
     * About 0.707 times screenSize, stored by onScreenSizeChanged and zero before its first call.
     */
    public float getSecondHandTriangleAnimationOffset() {
        return mSecondHandTriangleAnimationOffset;
    }

    public static float getTimeRemainingCancelButtonScaleRatio() {
        return TIME_REMAINING_CANCEL_BUTTON_SCALE_RATIO;
    }

    /**
     * The protection paddings and corner radius below stay zero until onScreenSizeChanged has run.
     */
    public float getProtectionHorizontalPadding() {
        return mProtectionHorizontalPadding;
    }

    public float getProtectionTopPadding() {
        return mProtectionTopPadding;
    }

    public float getProtectionBottomPadding() {
        return mProtectionBottomPadding;
    }

    public float getProtectionCornerRadius() {
        return mProtectionCornerRadius;
    }
}
