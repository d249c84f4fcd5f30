package com.lanvavik.watchfaces.timer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.support.wearable.watchface.WatchFaceService;
import android.support.wearable.watchface.WatchFaceStyle;
import android.view.Gravity;
import android.view.WindowInsets;

import com.lanvavik.clockwise.common.WatchFaceTime;
import com.lanvavik.clockwise.common.WatchMode;
import com.lanvavik.clockwise.common.WatchShape;
import com.lanvavik.clockwise.common.util.GeometryUtil;
import com.lanvavik.clockwise.common.util.TimeUtil;
import com.lanvavik.watchfaces.common.wearable.animation.WatchFaceAnimationEaseProvider;
import com.lanvavik.watchfaces.common.wearable.animation.ui.RealtimeUIAnimation;
import com.lanvavik.watchfaces.common.wearable.animation.ui.UIAnimationListener;
import com.lanvavik.watchfaces.common.wearable.animation.ui.keyframes.Keyframe;
import com.lanvavik.watchfaces.common.wearable.animation.ui.keyframes.KeyframeEaseProvider;
import com.lanvavik.watchfaces.common.wearable.legacy.UpdateRate;
import com.lanvavik.watchfaces.timer.specs.WatchFaceCountdownSpecs;
import com.lanvavik.watchfaces.timer.usage.TimerUsageMetricsUtil;
import com.lanvavik.watchfaces.timer.util.TrigUtil;

/**
 * Countdown watch face. Tapping one of the twelve 5-minute sections around the dial starts a timer
 * of that length, and repeat taps on the same section take off a minute each. A tap inside the
 * inner circle cancels. The remaining time is drawn as a pie slice at six degrees per minute.
 */
public class WatchFaceCountdown extends WatchFaceBaseTimer implements UIAnimationListener {

    /*
     * --------------------------------------------------------------------------------------------
     * Constants
     * --------------------------------------------------------------------------------------------
     */

    /**
     * The delay in milliseconds after a breathe animation before the next one may start.
     */
    private static final long BREATHE_DELAY = 300;

    /**
     * The duration of the breathe animation.
     */
    private static final int BREATHE_DURATION = 1962;

    /**
     * The duration of the cancel button intro animation.
     */
    private static final int CLEAR_IN_DURATION = 924;

    /**
     * The length of one minute in milliseconds.
     */
    private static final long MINUTE_IN_MILLIS = 60000L;

    /*
     * --------------------------------------------------------------------------------------------
     * Members
     * --------------------------------------------------------------------------------------------
     */

    /**
     * The ending point of the hour hand, calculated as a point on the circle of the hand length.
     */
    private PointF mHandEndHour;

    /**
     * See {@link #mHandEndHour}.
     */
    private PointF mHandEndMinute;

    /**
     * See {@link #mHandEndHour}.
     */
    private PointF mHandEndSecond;

    /**
     * See {@link #mHandEndHour}.
     *
     * Used in low-bit ambient mode.
     */
    private PointF mHandShadowEndHour;

    /**
     * See {@link #mHandEndHour}.
     * <p>
     * Used in low-bit ambient mode
     */
    private PointF mHandShadowEndMinute;

    /**
     * All graphics specifications are contained in this single object.
     */
    private WatchFaceCountdownSpecs mSpecs;

    /**
     * This is the base bitmap for all of the non-animation graphics on the watch face.
     */
    private Bitmap mBackgroundBitmap;

    /**
     * This is the base bitmap for the ripple animation that occurs when the user taps on one of the
     * twelve 5-minute increments.
     */
    private Bitmap mTapAnimationBitmap;
    private Canvas mTapAnimationBitmapCanvas;

    /**
     * This is the arc representation of the timer remaining.
     */
    private Path mTimerIndicatorPath;

    private RectF mTimerIndicatorArcBounds;

    /**
     * Synchronization lock for the path.
     */
    private final Object mTimerIndicatorPathLock;

    /**
     * The time in {@link SystemClock#elapsedRealtime()} of the last vibration after timer expiration.
     * This is used to flash the screen color while the timer is expired.
     */
    private long mVibrationStartTime;

    /**
     * The current path/indicator degrees. This is the value of the current degrees of the end
     * of the indicator pie-slice. This variable is set each update during the draw method.
     * <p>
     * This measurement is used to transition between animations.
     */
    private float mCurrentIndicatorDegrees;

    /**
     * The next time in {@link SystemClock#elapsedRealtime()} a path breath should occur. When the
     * timer is active and this time is reached, a breath will occur.
     * <p>
     * Until this time is reached, no breathing will occur.
     */
    private long mNextBreatheStartTime;

    /**
     * The last time a breath occurred.
     * <p>
     * This is set to 0 until {@link #startBreathe(int)} starts a breath.
     */
    private long mLastBreatheStartTime;

    /**
     * Ignore taps outside of the inner circle radius until the timer has been stopped.
     */
    private boolean mPreventCircumferenceTaps;

    /**
     * The section (1 to 12) that was last selected or 0 if none has been selected.
     * <p>
     * When this section is selected again, the time is subtracted.
     */
    private long mSelectedSegment;

    /**
     * In conjunction with {@link #mSelectedSegment}, the minutes subtracted from the
     * selected section.
     */
    private int mCurrentSubtraction;

    /**
     * The ripple center of the last tapped section.
     */
    private PointF mTapLocation;

    /**
     * Used to calculate the bitmap offset for the tap animation.
     */
    private PointF mTapAnimationBitmapOffset;

    /**
     * Used to mask the ripple to the tapped section.
     */
    private Path mTapAnimationMaskPath;
    private RectF mTapAnimationArcBounds;


    /**
     * The number of timer commit taps. This is tracked for metrics.
     */
    private int mMetricsNumberOfTimerTapsBeforeCommit;

    /**
     * The number of timers that have been committed for this watch face instance. This
     * instance is only used to track for metrics.
     */
    private int mMetricsSessionNumberOfTimersCommitted;

    /**
     * The number of timers that have naturally expired for this watch face instance. This
     * instance is only used to track for metrics.
     */
    private int mMetricsSessionNumberOfTimersExpired;

    /**
     * The number of timers that have been canceled
     * for this watch face instance. This instance is only used to track for metrics.
     */
    private int mMetricsSessionNumberOfTimersCanceled;

    /**
     * The summation of all completed timer durations for this watch face instance. This
     * instance is only used to track for metrics.
     */
    private long mMetricsSessionTotalExpiredTimerDuration;

    /**
     * The animation for the tap ripple to go in (alpha).
     */
    private RealtimeUIAnimation mTapCircleAlphaAnimation;

    /**
     * The animation for the tap ripple to scale to full-size.
     */
    private RealtimeUIAnimation mTapCircleScaleAnimation;

    /**
     * The cancel button expand effect animation with bounce at the end.
     */
    private RealtimeUIAnimation mClearTimerBounceAnimation;

    /**
     * The cancel button intro scale animation with bounce at the end.
     */
    private RealtimeUIAnimation mClearTimerInAnimation;

    /**
     * Animates from 0 degrees to the full indicator path.
     */
    private RealtimeUIAnimation mPathInAnimation;

    /**
     * The animation for the breathe effect.
     * <p>
     * This animation runs from the value 1.0 to the value 0.0.
     * <p>
     * This animation runs {@link #BREATHE_DURATION} then waits at least {@link #BREATHE_DELAY}
     * milliseconds before running again.
     */
    private RealtimeUIAnimation mPathBreatheLoopAnimation;

    /**
     * The indicator degrees value when a tap occurs.
     * @see #mPathTapAnimation
     */
    private float mPathTapIndicatorStartDegrees;

    /**
     * Animates between the current indicator arc degrees and the newly tapped degrees.
     * @see #mPathTapIndicatorStartDegrees
     */
    private RealtimeUIAnimation mPathTapAnimation;

    /*
     * --------------------------------------------------------------------------------------------
     * Static Methods
     * --------------------------------------------------------------------------------------------
     */

    /**
     * @see Color#argb(int, int, int, int)
     */
    private static int modifyAlpha(int sourceColor, int alpha) {
        return Color.argb(alpha, Color.red(sourceColor), Color.green(sourceColor),
                Color.blue(sourceColor));
    }

    /*
     * --------------------------------------------------------------------------------------------
     * Constructors
     * --------------------------------------------------------------------------------------------
     */

    public WatchFaceCountdown() {
        super();
        mHandEndHour = new PointF();
        mHandEndMinute = new PointF();
        mHandEndSecond = new PointF();
        mHandShadowEndHour = new PointF();
        mHandShadowEndMinute = new PointF();
        mSpecs = new WatchFaceCountdownSpecs();
        mBackgroundBitmap = null;
        mTapAnimationBitmap = null;
        mTapAnimationBitmapCanvas = null;
        mTimerIndicatorPath = new Path();
        mTimerIndicatorArcBounds = new RectF();
        mTimerIndicatorPathLock = new Object();
        mVibrationStartTime = 0;
        mCurrentIndicatorDegrees = 0;
        mNextBreatheStartTime = 0;
        mLastBreatheStartTime = 0;
        mPreventCircumferenceTaps = false;
        mSelectedSegment = 0;
        mCurrentSubtraction = 0;
        mTapLocation = new PointF(0, 0);
        mTapAnimationBitmapOffset = new PointF(0, 0);
        mTapAnimationMaskPath = new Path();
        mTapAnimationArcBounds = new RectF();
        mMetricsNumberOfTimerTapsBeforeCommit = 0;
        mMetricsSessionNumberOfTimersCommitted = 0;
        mMetricsSessionNumberOfTimersExpired = 0;
        mMetricsSessionNumberOfTimersCanceled = 0;
        mMetricsSessionTotalExpiredTimerDuration = 0;
        // Ripple alpha peaks at 153 at 156 ms, then fades to 0 by 520 ms.
        mTapCircleAlphaAnimation = new RealtimeUIAnimation(520, new KeyframeEaseProvider(new Keyframe[]{
                new Keyframe(0, 0.0f),
                new Keyframe(156, 153.0f),
                new Keyframe(520, 0.0f)
        }));
        mTapCircleScaleAnimation = new RealtimeUIAnimation(520, new WatchFaceAnimationEaseProvider() {
            @Override
            public float ease(float t, float b, float c, float d) {
                // Quadratic ease-out: fast at first, slowing to the end; halfway through the
                // duration it has covered 0.75 of the change.
                t /= d;
                return -c * t * (t - 2) + b;
            }
        });
        // Swells to 1.2, dips to 0.92, then settles at 1 over 500 ms.
        mClearTimerBounceAnimation = new RealtimeUIAnimation(500, new KeyframeEaseProvider(new Keyframe[]{
                new Keyframe(0, 1f),
                new Keyframe(180, 1.2f),
                new Keyframe(300, 0.92f),
                new Keyframe(500, 1f)
        }));
        // Grows from 0.2, overshoots to 1.1, dips to 0.95 and settles at 1.0 by 924 ms.
        mClearTimerInAnimation = new RealtimeUIAnimation(CLEAR_IN_DURATION, new KeyframeEaseProvider(new Keyframe[]{
                new Keyframe(0, 0.2f),
                new Keyframe(462, 1.1f),
                new Keyframe(726, 0.95f),
                new Keyframe(CLEAR_IN_DURATION, 1.0f)
        }));
        mPathInAnimation = new RealtimeUIAnimation(462, new KeyframeEaseProvider(new Keyframe[]{
                new Keyframe(0, 0f),
                new Keyframe(462, 1f)
        }));
        // Runs from 1 down to 0; drawTimerIndicatorPath scales the breathe rotation and split by
        // this value.
        mPathBreatheLoopAnimation = new RealtimeUIAnimation(BREATHE_DURATION, new KeyframeEaseProvider(new Keyframe[]{
                new Keyframe(0, 1f),
                new Keyframe(BREATHE_DURATION, 0f)
        }));
        mPathTapIndicatorStartDegrees = 0;
        mPathTapAnimation = new RealtimeUIAnimation(362, new KeyframeEaseProvider(new Keyframe[]{
                new Keyframe(0, 0f),
                new Keyframe(362, 1f)
        }));
    }

    /*
     * --------------------------------------------------------------------------------------------
     * Animation Methods & Implementation
     * --------------------------------------------------------------------------------------------
     */

    /**
     * Start the breathe animation based on the current timer status.
     *
     * @param frameCountAdjustment The number of frames of the breathe animation to skip.
     */
    private void startBreathe(int frameCountAdjustment) {
        // Do not allow the breathing effect unless the timer is running
        if (mTimeKeeper.getCurrentState() == TimerKeeperState.RUNNING
                && !mPathBreatheLoopAnimation.isAnimating()
                && !mPathTapAnimation.isAnimating() && !mPathInAnimation.isAnimating()) {

            // The strict comparison and the scheduled next time keep breaths at least 1962 + 300 =
            // 2262 ms apart, measured from start to start.
            final long currentTime = SystemClock.elapsedRealtime();
            if (currentTime > mNextBreatheStartTime) {
                mLastBreatheStartTime = currentTime;
                mNextBreatheStartTime = mLastBreatheStartTime + BREATHE_DURATION + BREATHE_DELAY;

                mPathBreatheLoopAnimation.startAnimating(frameCountAdjustment);
            }
        }
    }

    @Override
    public void onAnimationStarted(RealtimeUIAnimation sender, long animationDurationMilliseconds) {
        // no-op
    }

    @Override
    public void onAnimationNotRunning(RealtimeUIAnimation sender) {
        // Only the ends of the path-in and tap transitions start a breath here. The breathe loop's
        // own end is picked up by onTimeChanged once mNextBreatheStartTime has passed.
        if (sender == mPathInAnimation || sender == mPathTapAnimation) {
            startBreathe(0);
        }
    }


    /*
     * --------------------------------------------------------------------------------------------
     * Override Methods
     * --------------------------------------------------------------------------------------------
     */

    @Override
    public void onCreate() {
        super.onCreate();

        configureSound(R.raw.expire_sound_countdown, true, WatchFaceCountdownSpecs.SOUND_LENGTH);

        TimerUsageMetricsUtil.getInstance().setWatchFaceName("countdown");
    }

    @Override
    protected void onLayout(WatchShape shape, Rect screenBounds, WindowInsets screenInsets) {
        super.onLayout(shape, screenBounds, screenInsets);

        // The screen size must be set before generateBackgroundBitmap, which sizes the bitmap from
        // it.
        mSpecs.setScreenSize(screenBounds.width(), screenBounds.height());

        mBackgroundBitmap = generateBackgroundBitmap();

        // A quarter-screen bitmap; 320x320 gives 160x160. The ripple is always confined to one
        // quadrant.
        mTapAnimationBitmap = Bitmap.createBitmap(mSpecs.getScreenWidth() / 2,
                mSpecs.getScreenHeight() / 2, Bitmap.Config.ARGB_8888);
        mTapAnimationBitmapCanvas = new Canvas(mTapAnimationBitmap);

        mSpecs.loadResources(getResources());

        // Registered so onAnimationNotRunning learns when the path-in and tap transitions end.
        mPathBreatheLoopAnimation.setListener(this);
        mPathInAnimation.setListener(this);
        mPathTapAnimation.setListener(this);
    }

    @Override
    public void onTimerCanceled() {
        super.onTimerCanceled();
        // Unlock ring taps so a new timer can be chosen.
        mPreventCircumferenceTaps = false;
        mMetricsSessionNumberOfTimersCanceled++;
    }

    @Override
    public void onTimerExpired() {
        super.onTimerExpired();
        mPreventCircumferenceTaps = false;
        // Adds the full configured length of the timer, not the time it was watched.
        mMetricsSessionTotalExpiredTimerDuration += mTimeKeeper.getTimerTotalMillis();
        mMetricsSessionNumberOfTimersExpired++;
    }

    @Override
    public void onTimerStarted() {
        super.onTimerStarted();
    }

    /**
     * Generate the background bitmap for the watch face base.
     * <p>
     * This includes the center circle and drawing all of the tick marks and digits.
     */
    private Bitmap generateBackgroundBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(
                mSpecs.getScreenWidth(),
                mSpecs.getScreenHeight(),
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);

        canvas.drawColor(0, PorterDuff.Mode.CLEAR);

        // draw the shadow layer first, then the main layer on top
        drawBackground(canvas, true);
        // Drawn second so the main layer overlaps its own shadow.
        drawBackground(canvas, false);

        return bitmap;
    }

    /**
     * Draw a single section in a continuous smooth pie-slice.
     */
    private void drawIndicatorPathSection(Canvas canvas, Paint paint, float startDegrees,
                                          float sweepDegrees) {

        mTimerIndicatorPath.reset();
        // Starting at the screen center and letting arcTo line in to the arc start (forceMoveTo
        // false) makes the closed path a pie slice rather than an arc.
        mTimerIndicatorPath.moveTo(mSpecs.getScreenWidth() * 0.5f, mSpecs.getScreenHeight() * 0.5f);
        mTimerIndicatorPath.arcTo(mTimerIndicatorArcBounds, startDegrees, sweepDegrees, false);
        mTimerIndicatorPath.close();

        canvas.drawPath(mTimerIndicatorPath, paint);
    }

    /**
     * Draw the thick arc indicator of the remaining timer. The arc length is dependent on the number
     * of sections (minutes). Each minute is represented by six degrees and the timer indicator angle
     * is used to represent the amount of time remaining in the timer.
     */
    private void drawTimerIndicatorPath(Canvas canvas, Paint paint) {
        // mTimerIndicatorPath and mTimerIndicatorArcBounds are reused for every section drawn, so
        // building and drawing happen together under the lock.
        synchronized (mTimerIndicatorPathLock) {

            // The remaining fraction: 1 at start and 0 at expiry. For example, 10 minutes left of
            // 25 gives 0.4.
            final float timeRemainingFraction = (float) mTimeKeeper.getTimerRemainingMillis() / mTimeKeeper.getTimerTotalMillis();

            float timerIndicatorPathSweepDegrees;

            final long timerTotalMinutes = mTimeKeeper.getTimerTotalMillis() / MINUTE_IN_MILLIS;
            // Six degrees per whole minute, so 25 minutes gives 150 degrees and 60 minutes a full
            // 360.
            float timerTotalDegreeSections = timerTotalMinutes * 6;

            if (mPathInAnimation.isAnimating()) {
                // During the path-in animation the slice grows from 0 to its real size. With
                // fraction 0.4, 150 degrees and an animation value of 0.5, the sweep is 30.
                final float animRemainingFraction = timeRemainingFraction * mPathInAnimation.getAnimationValue();
                timerIndicatorPathSweepDegrees = animRemainingFraction * timerTotalDegreeSections;

                mSpecs.setIndicatorAnimateInHue(1.0f - animRemainingFraction);

            } else if (mPathTapAnimation.isAnimating()) {
                final float timerIndicatorRealSweepDegrees = timeRemainingFraction * timerTotalDegreeSections;

                float degreesRemaining = timerIndicatorRealSweepDegrees - mPathTapIndicatorStartDegrees;
                // Interpolates from the degrees captured at the tap to the real sweep. From 150
                // toward 60, an animation value of 0.5 gives 105. The hue is not updated while
                // this runs.
                timerIndicatorPathSweepDegrees = degreesRemaining * mPathTapAnimation.getAnimationValue() + mPathTapIndicatorStartDegrees;
            } else {
                timerIndicatorPathSweepDegrees = timeRemainingFraction * timerTotalDegreeSections;

                // The hue follows the elapsed fraction, from 0 at start toward 1 at expiry.
                mSpecs.setIndicatorNormalHue(1.0f - timeRemainingFraction);
            }

            // Rebuilt each draw so the arc radius is half the screen diagonal and the slice edge
            // reaches past the screen corners.
            setScreenRect(mTimerIndicatorArcBounds);

            final Paint bitmapPaint = mSpecs.getBitmapPaint();
            final boolean drawBreathing = mPathBreatheLoopAnimation.isAnimating();
            final float breatheAnimationValue = mPathBreatheLoopAnimation.getAnimationValue();

            if (drawBreathing) {
                final float splitSweepDegrees = breatheAnimationValue * timerIndicatorPathSweepDegrees;
                final float extraPaddingDegrees = 180f + timerIndicatorPathSweepDegrees;
                final float splitExtraPaddingDegrees = extraPaddingDegrees * breatheAnimationValue;

                // Across the breathe animation the rotation moves through 180 plus the sweep
                // degrees. With a 150-degree sweep it goes from 105 (value 1) to -225 (value 0).
                final float rotationDegrees = splitExtraPaddingDegrees - 90 - 180 + 45;
                final Bitmap bitmap = mSpecs.getProgressBreatheBitmap();
                final Canvas targetBitmapCanvas = mSpecs.getBreatheTargetBitmapCanvas();

                // clear the target bitmap
                targetBitmapCanvas.drawColor(0, PorterDuff.Mode.CLEAR);

                targetBitmapCanvas.save();
                targetBitmapCanvas.translate(mSpecs.getScreenWidth() * 0.5f, mSpecs.getScreenHeight() * 0.5f);
                targetBitmapCanvas.rotate(rotationDegrees, 0, 0);

                // Draw the rotated breathe bitmap directly to the target.
                targetBitmapCanvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
                targetBitmapCanvas.restore();

                // Clear the part of the target bitmap outside of the indicator arc.
                if (splitSweepDegrees > 220) {
                    // Clears 180 degrees starting at the arc end; with a 250-degree sweep that is
                    // 160 to 340 in Path angles.
                    drawIndicatorPathSection(targetBitmapCanvas, mSpecs.getBreatheBitmapClearPaint(),
                            timerIndicatorPathSweepDegrees - 90,
                            180);

                } else if (splitSweepDegrees < 90 && timerIndicatorPathSweepDegrees > 180) {
                    // Clears the half from six o'clock clockwise round to twelve o'clock (Path
                    // angles 90 to 270).
                    drawIndicatorPathSection(targetBitmapCanvas, mSpecs.getBreatheBitmapClearPaint(),
                            90,
                            180);

                }else {
                    // Clears everything from the arc end clockwise back to twelve o'clock; a
                    // 150-degree sweep clears 60 to 270.
                    drawIndicatorPathSection(targetBitmapCanvas, mSpecs.getBreatheBitmapClearPaint(),
                            timerIndicatorPathSweepDegrees - 90,
                            360 - timerIndicatorPathSweepDegrees);

                }

                // Draw the path to the canvas underneath the newly cleared bitmap.
                // This sets the underlying base, but the bitmap will alpha blend over it.
                drawIndicatorPathSection(canvas, paint, -90, timerIndicatorPathSweepDegrees);

                // Draw the breathe bitmap on top
                canvas.drawBitmap(mSpecs.getBreatheTargetBitmap(), 0, 0, mSpecs.getBreatheBitmapPaint());
            } else {
                drawIndicatorPathSection(canvas, paint, -90, timerIndicatorPathSweepDegrees);
            }

            // Read by onTapCommand as the start of the tap transition.
            mCurrentIndicatorDegrees = timerIndicatorPathSweepDegrees;
        }
    }

    /**
     * Draw the center circle background and all of the tick marks and digits.
     */
    private void drawBackground(Canvas canvas, boolean isShadowLayer) {

        final PointF screenCenterPoint = mSpecs.getScreenCenter();
        final PointF shadowCenterPoint = new PointF(screenCenterPoint.x, screenCenterPoint.y);
        final float shadowOffset = mSpecs.getShadowOffset();
        final Paint circlePaint = mSpecs.getCirclePaint();

        if (isShadowLayer) {
            // The shadow layer is only shifted downward.
            shadowCenterPoint.y += shadowOffset;
        }

        // The circles are drawn only on the main layer; the ticks are drawn on both.
        if (!isShadowLayer) {
            // draw the center circle
            canvas.drawCircle(shadowCenterPoint.x, shadowCenterPoint.y,
                    mSpecs.getCircleOuterRadius(), mSpecs.getBackgroundPaint());
            canvas.drawCircle(shadowCenterPoint.x, shadowCenterPoint.y,
                    mSpecs.getCircleOuterRadius(), circlePaint);
            canvas.drawCircle(shadowCenterPoint.x, shadowCenterPoint.y,
                    mSpecs.getCircleInnerRadius(), circlePaint);
        }

        // draw all of the 1-minute and 5-minute ticks
        // the ticks start at the outer edge of the circle stroke

        float tickInnerRadius = mSpecs.getCircleOuterRadius() + circlePaint.getStrokeWidth() / 2;
        // Half the screen diagonal, so ticks run out to the corners and are cut by the screen
        // edge; a 320x320 screen gives about 226.3.
        float tickOuterRadius = TrigUtil.getLength(screenCenterPoint.x, screenCenterPoint.y);

        final PointF pointTickInner = new PointF(0, 0);
        final PointF pointTickOuter = new PointF(0, 0);

        // draw all 60 minute marks
        final int totalMinutesInCircle = 60;
        for (int minute = 0; minute <= totalMinutesInCircle - 1; minute++) {
            float tickDegrees = TimeUtil.getMinuteDegrees(minute);

            GeometryUtil.updatePointOnCircle(pointTickInner, tickInnerRadius, tickDegrees, shadowCenterPoint);
            GeometryUtil.updatePointOnCircle(pointTickOuter, tickOuterRadius, tickDegrees, shadowCenterPoint);

            Paint paint;
            if (minute % 5 == 0) {
                paint = isShadowLayer ? mSpecs.getShadowMarker5MinutePaint() :
                        mSpecs.getMarker5MinutePaint();

            } else {
                paint = isShadowLayer ? mSpecs.getShadowMarker1MinutePaint() :
                        mSpecs.getMarker1MinutePaint();
            }

            canvas.drawLine(pointTickInner.x, pointTickInner.y, pointTickOuter.x, pointTickOuter.y, paint);
        }

        if (!isShadowLayer) {

            // Reuses pointTickOuter, which the tick loop no longer needs.
            final PointF pointHourDigitCenter = pointTickOuter;

            float centerRadius = (mSpecs.getCircleInnerRadius() + mSpecs.getCircleOuterRadius()) * 0.5f;
            Paint digitsPaint = mSpecs.getDialDigitsTextPaint();

            // Ascent is negative and descent positive, so subtracting their average centers the
            // glyphs vertically on the point.
            final float textDistanceBaselineToCenter = (digitsPaint.descent() + digitsPaint.ascent()) / 2;

            final int totalHoursInCircle = 12;
            for (int hour = 1; hour <= totalHoursInCircle; hour++) {

                GeometryUtil.updatePointOnCircle(pointHourDigitCenter, centerRadius, TimeUtil.getHourDegrees(hour), screenCenterPoint);
                pointHourDigitCenter.y -= textDistanceBaselineToCenter;

                if (hour == 12) {
                    pointHourDigitCenter.y += mSpecs.get12DigitVerticalAdjustment();
                }

                canvas.drawText(String.format("%d", hour), pointHourDigitCenter.x, pointHourDigitCenter.y, digitsPaint);
            }
        }
    }

    /**
     * Draw the 1-minute and 5-minute indicators around the screen when in Ambient-Low-Bit mode.
     * <p>
     * Only the lines up to the remaining minutes of the timer are drawn.
     */
    private void drawLowBitIndicators(Canvas canvas, long totalMinutes, long remainingMinutes) {
        // Nothing is drawn for a zero total or when the remaining time exceeds the total.
        if (totalMinutes > 0 && remainingMinutes <= totalMinutes) {
            final PointF screenCenterPoint = mSpecs.getScreenCenter();

            // draw all of the 1-minute and 5-minute ticks
            // the ticks start at the outer edge of the circle stroke

            float tickInnerRadius = mSpecs.getCircleOuterRadius() + mSpecs.getCirclePaint().getStrokeWidth() / 2;
            float tickOuterRadius = TrigUtil.getLength(screenCenterPoint.x, screenCenterPoint.y);

            final PointF pointTickInner = new PointF(0, 0);
            final PointF pointTickOuter = new PointF(0, 0);

            // Draws ticks from minute 0 up to the remaining whole minutes inclusive, never past
            // the total. Every fifth tick is highlighted; at 0:45 left only tick 0 remains.
            for (int minute = 0; minute <= totalMinutes && minute <= remainingMinutes; minute++) {
                float tickDegrees = TimeUtil.getMinuteDegrees(minute);

                GeometryUtil.updatePointOnCircle(pointTickInner, tickInnerRadius, tickDegrees, screenCenterPoint);
                GeometryUtil.updatePointOnCircle(pointTickOuter, tickOuterRadius, tickDegrees, screenCenterPoint);

                Paint paint;
                if (minute % 5 == 0) {
                    paint = mSpecs.getLowBitHighlightPaint();

                } else {
                    paint = mSpecs.getLowBitMinuteMarkerPaint();
                }

                canvas.drawLine(pointTickInner.x, pointTickInner.y, pointTickOuter.x, pointTickOuter.y, paint);
            }
        }
    }

    @Override
    protected void onWatchModeChanged(WatchMode watchMode) {
        super.onWatchModeChanged(watchMode);

        if (watchMode == WatchMode.INTERACTIVE) {
            // On entering interactive mode with a running timer, ring taps are locked until the
            // timer is cancelled, expires or the inner circle is tapped. Taps made while still
            // interactive stay unlocked, so the length can be adjusted until the mode changes.
            mPreventCircumferenceTaps = mTimeKeeper.getCurrentState() == TimerKeeperState.RUNNING;
            startBreathe(5);
        } else {

            // When the timer is still running, leaving interactive mode is a timer commit.
            // The full timer is used for reporting for metrics.
            if (mMetricsNumberOfTimerTapsBeforeCommit > 0
                    && mTimeKeeper.getCurrentState() == TimerKeeperState.RUNNING) {

                // Reported in whole minutes; e.g. 1,500,000 ms gives 25.
                TimerUsageMetricsUtil.getInstance().addMetricsTimerCommittedEvent(
                        this, mWearableAPIHelper,
                        (int) (mTimeKeeper.getTimerTotalMillis() / 1000 / 60),
                        mMetricsNumberOfTimerTapsBeforeCommit);

                // Resetting means the same timer is reported as committed only once.
                mMetricsNumberOfTimerTapsBeforeCommit = 0;
                mMetricsSessionNumberOfTimersCommitted++;
            }
        }
    }

    @Override
    protected void onTimeChanged(WatchFaceTime oldTime, WatchFaceTime newTime) {
        super.onTimeChanged(oldTime, newTime);

        float degrees;

        degrees = TimeUtil.getHourDegrees(newTime);
        GeometryUtil.updatePointOnCircle(mHandEndHour, mSpecs.getHandLengthHour(), degrees,
                mSpecs.getScreenCenter());
        GeometryUtil.updatePointOnCircle(mHandShadowEndHour, mSpecs.getLowBitShadowHandLengthHour(),
                degrees, mSpecs.getScreenCenter());

        degrees = TimeUtil.getMinuteDegrees(newTime);
        GeometryUtil.updatePointOnCircle(mHandEndMinute, mSpecs.getHandLengthMinute(), degrees,
                mSpecs.getScreenCenter());
        GeometryUtil.updatePointOnCircle(mHandShadowEndMinute,
                mSpecs.getLowBitShadowHandLengthMinute(), degrees, mSpecs.getScreenCenter());

        degrees = TimeUtil.getSecondDegrees(newTime);
        GeometryUtil.updatePointOnCircle(mHandEndSecond, mSpecs.getHandLengthSecond(), degrees,
                mSpecs.getScreenCenter());

        final long currentTime = SystemClock.elapsedRealtime();
        // mNextBreatheStartTime stays 0 until the first breath starts, so this never begins the
        // first breath; that comes from an animation ending or from entering interactive mode.
        if (mNextBreatheStartTime > 0 && currentTime > mNextBreatheStartTime) {
            startBreathe(0);
        }
    }

    @Override
    protected WatchFaceStyle getWatchFaceStyle() {
        // Tap events must be accepted for onTapCommand to be delivered.
        return new WatchFaceStyle.Builder(this)
                .setAmbientPeekMode(WatchFaceStyle.AMBIENT_PEEK_MODE_HIDDEN)
                .setPeekOpacityMode(WatchFaceStyle.PEEK_OPACITY_MODE_OPAQUE)
                .setCardProgressMode(WatchFaceStyle.PROGRESS_MODE_NONE)
                .setBackgroundVisibility(WatchFaceStyle.BACKGROUND_VISIBILITY_INTERRUPTIVE)
                .setViewProtectionMode(WatchFaceStyle.PROTECT_STATUS_BAR | WatchFaceStyle.PROTECT_HOTWORD_INDICATOR)
                .setHotwordIndicatorGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL)
                .setStatusBarGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL)
                .setShowSystemUiTime(false)
                .setCardPeekMode(WatchFaceStyle.PEEK_MODE_VARIABLE)
                .setAcceptsTapEvents(true)
                .build();
    }

    /**
     * Sets targetRect to a square centered on the screen with a side equal to the screen diagonal.
     * For 320x320 this spans about -66.3 to 386.3.
     */
    private void setScreenRect(RectF targetRect) {
        final float screenDiagonalLength = TrigUtil.getLength(mSpecs.getScreenWidth(), mSpecs.getScreenHeight());
        final float screenCenterX = mSpecs.getScreenWidth() * 0.5f;
        final float screenCenterY = mSpecs.getScreenHeight() * 0.5f;
        targetRect.set(screenCenterX - (screenDiagonalLength * 0.5f),
                screenCenterY - (screenDiagonalLength * 0.5f),
                screenCenterX + (screenDiagonalLength * 0.5f),
                screenCenterY + (screenDiagonalLength * 0.5f));
    }

    @Override
    protected void onTapCommand(int tapType, int x, int y, long eventTime) {
        super.onTapCommand(tapType, x, y, eventTime);

        // TAP_TYPE_TAP is a completed tap
        if (tapType == WatchFaceService.TAP_TYPE_TAP) {
            PointF centerPoint = mSpecs.getScreenCenter();
            // While expired, any completed tap stops the timer, wherever it lands.
            if (mTimeKeeper.getCurrentState() == TimerKeeperState.EXPIRED) {
                stopTimer();
            } else {
                final float tapDistanceFromCenter = TrigUtil.getLength(x - centerPoint.x, y - centerPoint.y);
                if (tapDistanceFromCenter < mSpecs.getCircleInnerRadius()) {
                    // inside of inner radius
                    if (mTimeKeeper.getCurrentState() == TimerKeeperState.RUNNING) {
                        stopTimer();
                        TimerUsageMetricsUtil.getInstance().addMetricsTimerCanceledByUserEvent(this, mWearableAPIHelper);
                    }
                    // A tap inside the inner circle always unlocks ring taps, even when no timer
                    // is running.
                    mPreventCircumferenceTaps = false;
                } else if (!mPreventCircumferenceTaps) {
                    float degrees = TrigUtil.getAngleFromAxis(
                            x - centerPoint.x, y - centerPoint.y, true);
                    // Reverses the direction of the angle from TrigUtil and turns it by 90 degrees
                    // so it counts the way the twelve sections do. For raw angles in [0, 360) the
                    // result lies in (90, 450], and the loop below folds it into (0, 360]; e.g. a
                    // raw 45 becomes 405 and then 45.
                    degrees = 360 - degrees + 90;

                    while (degrees > 360) {
                        degrees -= 360; // real degrees
                    }

                    // Integer division, but 360 / 12 is exactly 30.
                    float degreesPerSection = 360 / 12;
                    float divisionsTapped = degrees / degreesPerSection;
                    // Rounding up maps each 30-degree span to sections 1 to 12; e.g. 45 / 30 = 1.5
                    // gives section 2, and exactly 30 gives section 1.
                    long selectedSegment = (int) Math.ceil(divisionsTapped);

                    // A folded angle of exactly 0 would give section 0, so it is counted as
                    // section 1.
                    if (selectedSegment == 0) {
                        selectedSegment = 1;
                    }

                    // Each section is worth five minutes; e.g. section 2 gives 10 minutes and
                    // section 12 gives 60.
                    long timerMinutesTotal = selectedSegment * 5;

                    // check for 1-minute manual subtraction
                    if (selectedSegment == mSelectedSegment) {
                        // Each repeat tap on the same section removes one more minute; section 2
                        // tapped three times gives 10, then 9, then 8.
                        mCurrentSubtraction++;
                        timerMinutesTotal -= mCurrentSubtraction;

                        // Section 1 reaches 0 on its sixth tap. The timer is then stopped and the
                        // method returns before any ripple or mTimeKeeper.start, so no zero-length
                        // timer is started.
                        if (timerMinutesTotal <= 0) {
                            stopTimer();
                            mPathInAnimation.startAnimating();
                            mClearTimerInAnimation.startAnimating();
                            return;
                        }
                    } else {
                        mSelectedSegment = selectedSegment;
                        mCurrentSubtraction = 0;
                    }

                    // e.g. 25 minutes gives 1,500,000 ms.
                    long timerMillis = timerMinutesTotal * MINUTE_IN_MILLIS;
                    // This state check must run before mTimeKeeper.start below, which always runs
                    // last and also restarts a running timer with the new length.
                    if (mTimeKeeper.getCurrentState() == TimerKeeperState.STOPPED) {

                        mPathInAnimation.startAnimating();
                        mClearTimerInAnimation.startAnimating();
                        performHapticFeedback();

                        mMetricsNumberOfTimerTapsBeforeCommit = 1;
                    } else {
                        mMetricsNumberOfTimerTapsBeforeCommit++;
                        // Capture the sweep that was last drawn, including one part-way through
                        // the path-in animation, so the transition starts from what is on screen.
                        mPathTapIndicatorStartDegrees = mCurrentIndicatorDegrees;
                        mPathTapAnimation.startAnimating();
                    }

                    // start the tap animation
                    final PointF tapPoint = new PointF(0, 0);

                    // The ripple sits halfway between the outer ring edge and the screen edge, at
                    // the middle of the tapped 30-degree section. With outer radius 100 and center
                    // x 160 the radius is 130; section 3 gives 3 * 30 - 15 = 75 degrees, the
                    // middle of 60 to 90.
                    GeometryUtil.updatePointOnCircle(tapPoint,
                            mSpecs.getCircleOuterRadius()
                                    + ((centerPoint.x - mSpecs.getCircleOuterRadius()) * 0.5f),
                            selectedSegment * 30 - 15,
                            centerPoint);

                    mTapLocation.set(tapPoint);

                    // update the bitmap offset to the screen quadrant of the tap location.
                    // this allows a quarter-screen bitmap to be used for the ripple.

                    mTapAnimationBitmapOffset.set(0, 0);
                    // The tap bitmap covers a quarter of the screen. Sections 1 to 3 use the
                    // top-right quarter, 4 to 6 the bottom-right, 7 to 9 the bottom-left and 10 to
                    // 12 the top-left.
                    if (selectedSegment <= 6) {
                        mTapAnimationBitmapOffset.x = centerPoint.x;
                    }
                    //noinspection ConstantConditions
                    if (selectedSegment > 3 && selectedSegment <= 9) {
                        mTapAnimationBitmapOffset.y = centerPoint.y;
                    }

                    // The mask pie-slice is built in tap-bitmap coordinates, so the screen center
                    // is moved by the same quadrant offset.
                    PointF pathCenterPoint = new PointF(centerPoint.x - mTapAnimationBitmapOffset.x,
                            centerPoint.y - mTapAnimationBitmapOffset.y);

                    // the mask starts at the end of the tapped section and covers all other sections
                    float dStart = (selectedSegment * degreesPerSection) - 90;
                    // In Path arc angles (0 at three o'clock, clockwise), section 3 gives a start
                    // of 0 and a 330-degree sweep that covers the other eleven sections.
                    float dSweep = 360 - degreesPerSection;

                    setScreenRect(mTapAnimationArcBounds);
                    // The arc bounds are moved into the same tap-bitmap coordinates as the mask
                    // center.
                    mTapAnimationArcBounds.offset(-mTapAnimationBitmapOffset.x, -mTapAnimationBitmapOffset.y);

                    mTapAnimationMaskPath.reset();
                    mTapAnimationMaskPath.moveTo(pathCenterPoint.x, pathCenterPoint.y);
                    mTapAnimationMaskPath.arcTo(mTapAnimationArcBounds, dStart, dSweep, false);
                    mTapAnimationMaskPath.close();

                    mTapCircleAlphaAnimation.startAnimating();
                    mTapCircleScaleAnimation.startAnimating();

                    mTimeKeeper.start(timerMillis);

                } else {
                    // While ring taps are locked, a ring tap only bounces the cancel button.
                    mClearTimerBounceAnimation.startAnimating();
                }
            }
        }
    }

    /**
     * Stop the timer and reset the section selection state.
     */
    private void stopTimer() {
        mTimeKeeper.stop();
        mSelectedSegment = 0;
        mCurrentSubtraction = 0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        int metricsSessionAverageExpiredTimerDurationSeconds = 0;

        if (mMetricsSessionNumberOfTimersExpired > 0) {
            // Stays 0 when nothing expired, avoiding a division by zero. Two expired timers of
            // 300000 and 600000 ms give 450 s.
            metricsSessionAverageExpiredTimerDurationSeconds = (int) (mMetricsSessionTotalExpiredTimerDuration / mMetricsSessionNumberOfTimersExpired / 1000);
        }

        TimerUsageMetricsUtil.getInstance().addMetricsTimerSessionEvent(this, mWearableAPIHelper,
                mMetricsSessionNumberOfTimersCommitted,
                mMetricsSessionNumberOfTimersExpired,
                mMetricsSessionNumberOfTimersCanceled,
                metricsSessionAverageExpiredTimerDurationSeconds);

        // Reset after reporting so any later report starts from zero.
        mMetricsSessionNumberOfTimersCommitted = 0;
        mMetricsSessionNumberOfTimersExpired = 0;
        mMetricsSessionNumberOfTimersCanceled = 0;
        mMetricsSessionTotalExpiredTimerDuration = 0;
    }

    @Override
    protected long getInteractiveModeUpdateRate() {
        // Continuous redraws let the realtime animations advance every frame.
        return UpdateRate.CONTINUOUS.millis;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // clear to solid black
        canvas.drawColor(Color.BLACK);

        /*
         * Shadows are drawn first with a small vertical offset, so that they appear
         * below/behind the original drawing.
         */

        final PointF center = mSpecs.getScreenCenter();
        final float shadowOffset = mSpecs.getShadowOffset();
        final Paint bitmapPaint = mSpecs.getBitmapPaint();

        if (getCurrentWatchMode() == WatchMode.INTERACTIVE) {
            // mBackgroundBitmap is non-null only after onLayout, which also creates
            // mTapAnimationBitmapCanvas. The dial bitmap is drawn after the indicator and ripple
            // so its circle, ticks and digits sit on top of them.
            if (mBackgroundBitmap != null) {
                // draw the arc of the time remaining
                if (mTimeKeeper.getCurrentState() == TimerKeeperState.RUNNING) {
                    drawTimerIndicatorPath(canvas, mSpecs.getInteractiveIndicatorPaint());
                } else if (mTimeKeeper.getCurrentState() == TimerKeeperState.EXPIRED) {
                    // flash the screen color while the timer is expired
                    canvas.drawColor(mSpecs.getIndicatorExpiredColor(SystemClock.elapsedRealtime(), mVibrationStartTime));
                }

                // draw a touch ripple
                if (mTapCircleAlphaAnimation.isAnimating()) {
                    // The quarter-screen bitmap is reused, so it is cleared every frame.
                    mTapAnimationBitmapCanvas.drawColor(0, PorterDuff.Mode.CLEAR);

                    final float alphaValue = mTapCircleAlphaAnimation.getAnimationValue();
                    // The alpha keyframes run 0 to 153 and back, within the 0 to 255 range of
                    // setAlpha.
                    mSpecs.getRippleAnimationPaint().setAlpha((int) alphaValue);

                    mTapAnimationBitmapCanvas.drawCircle(mTapLocation.x - mTapAnimationBitmapOffset.x,
                            mTapLocation.y - mTapAnimationBitmapOffset.y,
                            mTapCircleScaleAnimation.getAnimationValue() * mSpecs.getMaxTapRippleRadius(),
                            mSpecs.getRippleAnimationPaint());

                    // Drawn after the ripple so the mask paint covers the eleven untapped
                    // sections.
                    mTapAnimationBitmapCanvas.drawPath(mTapAnimationMaskPath, mSpecs.getRippleAnimationMaskPaint());

                    // final draw to the main canvas
                    canvas.drawBitmap(mTapAnimationBitmap, mTapAnimationBitmapOffset.x,
                            mTapAnimationBitmapOffset.y, mSpecs.getBitmapPaint());
                }

                // draw the dial background
                canvas.drawBitmap(mBackgroundBitmap, 0, 0, bitmapPaint);
            }

            // draw shadow hands
            canvas.drawLine(center.x, center.y + shadowOffset, mHandEndHour.x,
                    mHandEndHour.y + shadowOffset, mSpecs.getShadowHandHourPaint());
            canvas.drawLine(center.x, center.y + shadowOffset, mHandEndMinute.x,
                    mHandEndMinute.y + shadowOffset, mSpecs.getShadowHandMinutePaint());

            // draw main hands
            canvas.drawLine(center.x, center.y, mHandEndHour.x, mHandEndHour.y,
                    mSpecs.getHandHourPaint());
            canvas.drawLine(center.x, center.y, mHandEndMinute.x, mHandEndMinute.y,
                    mSpecs.getHandMinutePaint());
            canvas.drawLine(center.x, center.y, mHandEndSecond.x, mHandEndSecond.y,
                    mSpecs.getHandSecondPaint());

            // draw the center dot
            canvas.drawCircle(center.x, center.y + shadowOffset, mSpecs.getCenterDotRadius(),
                    mSpecs.getShadowCenterDotPaint());
            canvas.drawCircle(center.x, center.y, mSpecs.getCenterDotRadius(),
                    mSpecs.getCenterDotPaint());

            // The cancel button is shown whenever a timer is running or expired.
            if (mTimeKeeper.getCurrentState() != TimerKeeperState.STOPPED) {
                // draw the clear button on top of the hands and center dot
                final Bitmap timerCancelBitmap = mSpecs.getTimerCancelBitmap();
                if (timerCancelBitmap != null) {
                    final boolean clearBounceActive = mClearTimerBounceAnimation.isAnimating();
                    final boolean clearInActive = mClearTimerInAnimation.isAnimating();

                    if (clearBounceActive || clearInActive) {
                        final float scaleValue;
                        // The intro scale takes priority when both animations run.
                        if (clearInActive) {
                            scaleValue = mClearTimerInAnimation.getAnimationValue();
                        } else {
                            scaleValue = mClearTimerBounceAnimation.getAnimationValue();
                        }
                        // Scaling is about the screen center. The save here and the restore below
                        // use the same condition so they stay paired.
                        canvas.save();
                        canvas.scale(scaleValue, scaleValue, center.x, center.y);
                    }

                    // draw a cover circle over the hands
                    if (mTimeKeeper.getCurrentState() == TimerKeeperState.EXPIRED) {
                        // Pins the normal hue at 1.0 while expired, before the cover circle is
                        // drawn with the interactive indicator paint.
                        mSpecs.setIndicatorNormalHue(1.0f);
                    }

                    canvas.drawCircle(center.x, center.y, mSpecs.getCancelButtonRadius(), mSpecs.getInteractiveIndicatorPaint());
                    canvas.drawBitmap(timerCancelBitmap, center.x - (timerCancelBitmap.getWidth() * 0.5f), center.y - (timerCancelBitmap.getHeight() * 0.5f), bitmapPaint);

                    if (clearBounceActive || clearInActive) {
                        canvas.restore();
                    }
                }
            }
        } else if (getCurrentWatchMode() == WatchMode.AMBIENT) {
            if (mBackgroundBitmap != null) {
                // draw the arc of the time remaining
                if (mTimeKeeper.getCurrentState() == TimerKeeperState.RUNNING) {
                    drawTimerIndicatorPath(canvas, mSpecs.getAmbientIndicatorPaint());
                }
                // draw the dial background
                canvas.drawBitmap(mBackgroundBitmap, 0, 0, bitmapPaint);
            }

            // draw shadow hands
            canvas.drawLine(center.x, center.y + shadowOffset, mHandEndHour.x,
                    mHandEndHour.y + shadowOffset, mSpecs.getShadowHandHourPaint());
            canvas.drawLine(center.x, center.y + shadowOffset, mHandEndMinute.x,
                    mHandEndMinute.y + shadowOffset, mSpecs.getShadowHandMinutePaint());

            // draw main hands
            canvas.drawLine(center.x, center.y, mHandEndHour.x, mHandEndHour.y,
                    mSpecs.getHandHourPaint());
            canvas.drawLine(center.x, center.y, mHandEndMinute.x, mHandEndMinute.y,
                    mSpecs.getHandMinutePaint());

            // draw the center dot
            canvas.drawCircle(center.x, center.y + shadowOffset, mSpecs.getCenterDotRadius(),
                    mSpecs.getShadowCenterDotPaint());
            canvas.drawCircle(center.x, center.y, mSpecs.getCenterDotRadius(),
                    mSpecs.getCenterDotPaint());

            /* The second hand is not drawn while the watch is in ambient mode. */
        } else {
            // draw main hands
            canvas.drawLine(center.x, center.y, mHandEndHour.x, mHandEndHour.y,
                    mSpecs.getLowBitHighlightHandPaint());
            canvas.drawLine(center.x, center.y, mHandEndMinute.x, mHandEndMinute.y,
                    mSpecs.getLowBitHighlightHandPaint());

            // draw shadow hands
            canvas.drawLine(center.x, center.y, mHandShadowEndHour.x, mHandShadowEndHour.y,
                    mSpecs.getLowBitShadowHandPaint());
            canvas.drawLine(center.x, center.y, mHandShadowEndMinute.x, mHandShadowEndMinute.y,
                    mSpecs.getLowBitShadowHandPaint());

            // draw low-bit center dot
            canvas.drawCircle(center.x, center.y, mSpecs.getLowBitCenterDotShadowRadius(),
                    mSpecs.getLowBitShadowFillPaint());
            canvas.drawCircle(center.x, center.y, mSpecs.getCenterDotRadius(),
                    mSpecs.getLowBitHighlightPaint());

            // draw the indicators after the hands, but on top
            if (mTimeKeeper.getCurrentState() == TimerKeeperState.RUNNING) {
                // Minutes are truncated; at 12 min 40 s left of 25, ticks 0 to 12 are drawn.
                drawLowBitIndicators(canvas,
                        mTimeKeeper.getTimerTotalMillis() / MINUTE_IN_MILLIS,
                        mTimeKeeper.getTimerRemainingMillis() / MINUTE_IN_MILLIS);
            }
        }
    }

    @Override
    protected void vibrate() {
        super.vibrate();
        // Reference time for the expired screen flash in onDraw.
        mVibrationStartTime = SystemClock.elapsedRealtime();
    }
}
