/*
 * Draws a countdown-timer watch face where a tap on the dial's rim starts a timer in five-minute
 * steps and a tap near the centre cancels a running one. Tick marks are painted into a background
 * bitmap, and hour circles into a foreground bitmap; both are painted on layout and again on every
 * watch-mode change. onDraw stacks those bitmaps with the live timer indicator, tap ripple, hands,
 * cancel button and remaining-time label on each frame. The indicator's minute value comes from a
 * ValueAnimator while one runs, and otherwise from the time keeper's remaining milliseconds.
 * Painting the foreground also records the hour circle centres that tap ripples start from.
 * Session counts of committed, expired and cancelled timers build up in fields and are reported
 * from onDestroy.
 */
package com.lanvavik.watchfaces.timer;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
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
import android.view.animation.AccelerateDecelerateInterpolator;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.lanvavik.clockwise.common.WatchFaceTime;
import com.lanvavik.clockwise.common.WatchMode;
import com.lanvavik.clockwise.common.WatchShape;
import com.lanvavik.clockwise.common.WearableAPIHelper;
import com.lanvavik.clockwise.common.util.GeometryUtil;
import com.lanvavik.clockwise.common.util.TimeUtil;
import com.lanvavik.watchfaces.common.wearable.animation.WatchFaceAnimationEaseProvider;
import com.lanvavik.watchfaces.common.wearable.animation.ui.RealtimeUIAnimation;
import com.lanvavik.watchfaces.common.wearable.animation.ui.keyframes.Keyframe;
import com.lanvavik.watchfaces.common.wearable.animation.ui.keyframes.KeyframeEaseProvider;
import com.lanvavik.watchfaces.common.wearable.legacy.UpdateRate;
import com.lanvavik.watchfaces.timer.specs.WatchFaceChronosSpecs;
import com.lanvavik.watchfaces.timer.usage.TimerUsageMetricsUtil;
import com.lanvavik.watchfaces.timer.util.TrigUtil;

import java.util.concurrent.TimeUnit;

/**
 * Drawing state lives in fields shared by onDraw, onTapCommand and animator callbacks. The three
 * lock tokens only guard the two offscreen bitmaps with their canvases and the reusable hand path.
 */
public class WatchFaceChronos extends WatchFaceBaseTimer {

    /**
     * Measured in indicator minutes. The int-truncated distance between an animation's start and
     * end value is compared against it to choose between the short and long indicator durations.
     */
    private static final int TIMER_INDICATOR_ANIMATION_LENGTH_THRESHOLD = 10;
    /**
     * Length in milliseconds of the cancel button's shrink. Each path in
     * startTimerIndicatorAnimation that animates the scale from 1 to 0 uses it.
     */
    private static final long CANCEL_BUTTON_DISAPPEAR_DURATION = 150L;
    private static final long TIMER_INDICATOR_SHORT_ANIMATION_DURATION = 375L;
    private static final long TIMER_INDICATOR_LONG_ANIMATION_DURATION = 500L;
    /**
     * Matches the last keyframe time (500) of the bounce ease built in the constructor, so the
     * keyframes span the whole animation.
     */
    private static final long CANCEL_BUTTON_BOUNCE_ANIMATION_DURATION = 500L;
    private static final long SECOND_HAND_AMBIENT_TO_INTERACTIVE_ANIMATION_DURATION = 500L;
    /**
     * The second hand stays hidden for this long after an intro starts, because mDrawSecondHand
     * only turns true in the intro animator's start callback.
     */
    private static final long SECOND_HAND_AMBIENT_TO_INTERACTIVE_ANIMATION_DELAY = 750L;

    //Style classes
    private Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    /**
     * Supplies every size, colour and Paint used here. Its sizes depend on setScreenSize, which
     * onLayout calls before anything is painted.
     */
    private WatchFaceChronosSpecs mSpecs = new WatchFaceChronosSpecs();

    //Interpolators
    private TimeInterpolator mIndicatorInterpolator = new ChronosIndicatorInterpolator();
    /**
     * Appear and disappear easing for the cancel button scale. The appear curve borrows values
     * from mCancelButtonBounceAnimation.
     */
    private TimeInterpolator mCancelButtonAppearInterpolator = new ChronosCancelButtonEaseOutInterpolator();
    private TimeInterpolator mCancelButtonDisappearInterpolator = new ChronosCancelButtonEaseInInterpolator();
    private TimeInterpolator mAccelerateDecelerateInterpolator = new AccelerateDecelerateInterpolator();

    //Runtime components
    private Bitmap mBackgroundBitmap = null;
    /**
     * Offscreen layers sized to the screen and created in onLayout. The background holds the ticks
     * and minute labels; the foreground holds the hour circles and quarter-hour marks and is
     * repainted while a timer is expired.
     */
    private Bitmap mForegroundBitmap = null;
    private Canvas mForegroundBitmapCanvas = new Canvas();
    private Canvas mBackgroundBitmapCanvas = new Canvas();
    /**
     * Each token guards its bitmap together with its canvas, so painting never overlaps with
     * swapping in a new bitmap.
     */
    private final Object mForegroundBitmapToken = new Object();
    private final Object mBackgroundBitmapToken = new Object();
    /**
     * One Path is reused by the hour, minute and second hands. Each draw method resets and
     * rebuilds it under mHandPathToken before drawing it.
     */
    private Path mHandPath = new Path();
    private final Object mHandPathToken = new Object();

    /**
     * Replaced by a fresh instance on every indicator animation. Its animated value is in
     * indicator minutes, e.g. 0 to 15 when a fifteen-minute timer starts.
     */
    private ValueAnimator mTimerIndicatorAnimator = new ValueAnimator();
    /**
     * Animated value is a scale factor between 0 and 1 applied to the cancel circle and its X. It
     * is replaced on each appear or disappear.
     */
    private ValueAnimator mCancelButtonAnimator = new ValueAnimator();

    /**
     * The round arc bounds are fixed in onLayout. The square bounds are reset for every curved
     * segment drawn by drawSquareTimeIndicatorSegments.
     */
    private RectF mRoundTimerIndicatorArcBounds = new RectF();
    private RectF mSquareTimerIndicatorArcBounds = new RectF();

    /**
     * Centre of each hour circle as {x, y}. Index 0 is 12 o'clock and 1 to 11 are the other hours,
     * matching the minutes / 5 index computed in onTapCommand. Entries stay at zero until a
     * foreground has been painted.
     */
    private float[][] mHourCirclePositions = new float[12][2];

    /**
     * Coordinates are relative to the remaining-time text anchor after the translate in
     * drawTimeRemaining, not to the screen.
     */
    private RectF mCurrentProtectionRect = new RectF();

    /**
     * True only after an intro animation has passed its start delay, and forced to false whenever
     * the face leaves interactive mode.
     */
    private boolean mDrawSecondHand = false;
    /**
     * Milliseconds per indicator minute. startTimer multiplies by it, and
     * getTimeKeeperMinutesRemaining divides by it, so 60000 makes one indicator minute equal one
     * real minute.
     */
    private long mMillisPerTimeSector = 60000L;
    /**
     * While true, rim taps only bounce the cancel button instead of setting a timer. It is set on
     * entering interactive mode with a running or expired timer and cleared by a cancel tap,
     * onTimerCanceled or onTimerExpired.
     */
    private boolean mPreventCircumferenceTaps = false;
    /**
     * One-shot request consumed by onDraw, which repaints the foreground once the timer is stopped
     * so the pulsing expiry colours give way to the normal ones.
     */
    private boolean mForceForegroundBitmapUpdate = false;
    /**
     * Elapsed-realtime stamp set in vibrate and passed to getIndicatorExpiredColor, which derives
     * the expiry colour pulse from it.
     */
    private long mVibrationStartTime = 0L;

    /**
     * Raw five-minute value of the last rim tap, or 0 when nothing is selected.
     * mCurrentSubtraction counts repeat taps on that same value, and each repeat trims one minute.
     */
    private long mSelectedSegment = 0L;
    private int mCurrentSubtraction = 0;
    /**
     * Centre of the tap ripple. It snaps to the tapped hour circle rather than the touch point.
     */
    private PointF mTapAnimationOrigin = new PointF(0, 0);

    //Usage metrics
    private int mMetricsNumberOfTimerTapsBeforeCommit = 0;
    /**
     * Per-session totals reported and cleared in onDestroy. The expired duration total is in
     * milliseconds and excludes the extra second that startTimer adds.
     */
    private int mMetricsSessionNumberOfTimersCommitted = 0;
    private int mMetricsSessionNumberOfTimersExpired = 0;
    private int mMetricsSessionNumberOfTimersCanceled = 0;
    private long mMetricsSessionTotalExpiredTimerDuration = 0L;

    /* Animations */
    private KeyframeEaseProvider mBounceEaseProvider;
    /**
     * Scale animation for the cancel button; it is driven by tapping it while no timer runs, or by
     * rim taps while they are blocked.
     */
    private RealtimeUIAnimation mCancelButtonBounceAnimation;
    /**
     * Highlight factor for the remaining-time protection box, restarted on every accepted rim tap.
     */
    private RealtimeUIAnimation mTimeRemainingFadeAnimation;
    /**
     * Alpha and radius scale of the ripple drawn over the tapped hour circle; both start together
     * in onTapCommand.
     */
    private RealtimeUIAnimation mTapCircleAlphaAnimation;
    private RealtimeUIAnimation mTapCircleScaleAnimation;
    /**
     * Second hand intro. It is replaced by a new animator on every start.
     */
    private ValueAnimator mAmbientToInteractiveAnimator;

    public WatchFaceChronos() {
        super();

        // Keyframe times are milliseconds up to 500, the bounce duration. The scale overshoots to
        // 1.2 at 180, dips to 0.92 at 300 and settles at 1.0.
        this.mBounceEaseProvider = new KeyframeEaseProvider(new Keyframe[] {
                new Keyframe(0, 1.0f),
                new Keyframe(180, 1.2f),
                new Keyframe(300, 0.92f),
                new Keyframe(500, 1.0f)
        });

        this.mCancelButtonBounceAnimation = new RealtimeUIAnimation(CANCEL_BUTTON_BOUNCE_ANIMATION_DURATION, this.mBounceEaseProvider);

        // Rises from 0 to full highlight almost at once, then decays back to 0.
        this.mTimeRemainingFadeAnimation = new RealtimeUIAnimation(500L, new KeyframeEaseProvider(new Keyframe[] {
                new Keyframe(0, 0.0f),
                new Keyframe(100, 1.0f),
                new Keyframe(1400, 0.0f)
        }));

        // Values go straight into Paint.setAlpha in onDraw, so the ripple peaks at alpha 204 out
        // of 255 at 202 ms and fades to transparent by 520 ms.
        this.mTapCircleAlphaAnimation = new RealtimeUIAnimation(520L, new KeyframeEaseProvider(new Keyframe[] {
                new Keyframe(0, 0.0f),
                new Keyframe(202, 204.0f),
                new Keyframe(520, 0.0f)
        }));

        // Quadratic ease-out. The assignment inside the expression normalises the elapsed time to
        // t = elapsed / duration, and the result is start − change·t·(t − 2). At t = 0.5 that is
        // start + 0.75·change, and at t = 1 it is start + change.
        this.mTapCircleScaleAnimation = new RealtimeUIAnimation(520L, new WatchFaceAnimationEaseProvider() {
            @Override
            public float ease(float timeElapsed, float startValue, float change, float duration) {
                return (-change * (timeElapsed = timeElapsed / duration) * (timeElapsed -  2) + startValue);
            }
        });

        // Gives cancel and isRunning an object to act on before the first intro animation has been
        // started.
        this.mAmbientToInteractiveAnimator = new ValueAnimator();
    }

    @Override
    protected WatchFaceStyle getWatchFaceStyle() {
        // Tap events must be accepted for onTapCommand to receive taps. System time is hidden
        // because the face draws its own hands, and the status bar and hotword indicator are
        // centred on screen.
        return new WatchFaceStyle.Builder(this)
                .setAmbientPeekMode(WatchFaceStyle.AMBIENT_PEEK_MODE_HIDDEN)
                .setPeekOpacityMode(WatchFaceStyle.PEEK_OPACITY_MODE_OPAQUE)
                .setCardProgressMode(WatchFaceStyle.PROGRESS_MODE_NONE)
                .setBackgroundVisibility(WatchFaceStyle.BACKGROUND_VISIBILITY_INTERRUPTIVE)
                .setViewProtectionMode(WatchFaceStyle.PROTECT_STATUS_BAR | WatchFaceStyle.PROTECT_HOTWORD_INDICATOR)
                .setHotwordIndicatorGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL)
                .setStatusBarGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL)
                .setShowSystemUiTime(false)
                .setCardPeekMode(WatchFaceStyle.PEEK_MODE_VARIABLE)
                .setAcceptsTapEvents(true)
                .build();
    }

    @Override
    protected long getInteractiveModeUpdateRate() {
        // Continuous updates keep the second hand, ripple and indicator animations moving on every
        // frame rather than once a second.
        return UpdateRate.CONTINUOUS.millis;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Registers the expiry sound with the base class together with its length from the specs.
        configureSound(R.raw.expire_sound_chronos, true, WatchFaceChronosSpecs.SOUND_LENGTH);
        TimerUsageMetricsUtil.getInstance().setWatchFaceName("chronos");
    }

    @Override
    protected void onLayout(WatchShape shape, Rect screenBounds, WindowInsets screenInsets) {
        super.onLayout(shape, screenBounds, screenInsets);

        // Must run first because the bitmap sizes below are read back from the specs.
        this.mSpecs.setScreenSize(screenBounds.width(), screenBounds.height());

        // Only the bitmap swap is inside the lock; drawForeground takes the same token itself
        // while painting.
        synchronized (this.mForegroundBitmapToken) {
            this.mForegroundBitmap = Bitmap.createBitmap(
                    this.mSpecs.getScreenWidth(), this.mSpecs.getScreenHeight(),
                    Bitmap.Config.ARGB_8888);
            this.mForegroundBitmapCanvas.setBitmap(this.mForegroundBitmap);
        }
        // Besides painting, this fills mHourCirclePositions, which tap ripples rely on.
        drawForeground(this.mForegroundBitmapCanvas, shape);

        synchronized (this.mBackgroundBitmapToken) {
            this.mBackgroundBitmap = Bitmap.createBitmap(
                    this.mSpecs.getScreenWidth(), this.mSpecs.getScreenHeight(),
                    Bitmap.Config.ARGB_8888);
            this.mBackgroundBitmapCanvas.setBitmap(this.mBackgroundBitmap);
        }
        drawBackground(this.mBackgroundBitmapCanvas, shape);

        // Insetting by the hour circle margin puts the round indicator arc on the same radius as
        // the hour circle centres, centerX − margin.
        this.mRoundTimerIndicatorArcBounds.set(
                this.mSpecs.getHourCircleMarginRound(),
                this.mSpecs.getHourCircleMarginRound(),
                this.getWidth() - this.mSpecs.getHourCircleMarginRound(),
                this.getHeight() - this.mSpecs.getHourCircleMarginRound()
        );
    }

    @Override
    public void onWearableAPIConnected(GoogleApiClient apiClient) {
        super.onWearableAPIConnected(apiClient);

        // Reads the stored configuration once the Wearable API connects, so the accent colour
        // applies without waiting for a data change event.
        this.mWearableAPIHelper.getLocalDataItem(createConfigDataPath(), new WearableAPIHelper.FetchDataMapCallback() {
            @Override
            public void onDataMapFetched(DataMap config) {
                updateAccentColor(config);

                // The intro also starts here when the face is already interactive at connection
                // time, since no mode change would trigger it.
                if (getCurrentWatchMode() == WatchMode.INTERACTIVE) {
                    WatchFaceChronos.this.startAmbientToInteractiveAnimation();
                }
            }
        });
    }

    @Override
    protected void onWatchModeChanged(WatchMode watchMode) {
        super.onWatchModeChanged(watchMode);

        // Both layers are repainted because background paint, tick style and the presence of ticks
        // all depend on the current mode.
        this.drawBackground(mBackgroundBitmapCanvas, getWatchShape());
        this.drawForeground(mForegroundBitmapCanvas, getWatchShape());

        if (watchMode == WatchMode.INTERACTIVE) {
            // Entering interactive mode with a running or expired timer blocks rim taps, so taps
            // outside the cancel radius only bounce the button until the timer is cancelled or
            // expires.
            this.mPreventCircumferenceTaps =
                    (this.mTimeKeeper.getCurrentState() == TimerKeeperState.RUNNING
                    || this.mTimeKeeper.getCurrentState() == TimerKeeperState.EXPIRED);
            this.startAmbientToInteractiveAnimation();
        } else {
            // A second hand intro still in its start delay is cancelled first, since a cancel
            // runs its start callback.
            this.mAmbientToInteractiveAnimator.cancel();
            // Cleared after the cancel so the hand stays hidden in every non-interactive mode.
            this.mDrawSecondHand = false;

            // Leaving interactive mode with a running timer counts it as committed. The minutes
            // are truncated from the total, which includes startTimer's extra second: a 25-minute
            // timer holds 1,501,000 ms, and 1,501,000 / 1000 / 60 = 25.
            if (this.mMetricsNumberOfTimerTapsBeforeCommit > 0 && this.mTimeKeeper.getCurrentState() == TimerKeeperState.RUNNING) {
                TimerUsageMetricsUtil.getInstance().addMetricsTimerCommittedEvent(
                        this,
                        this.mWearableAPIHelper,
                        (int)(this.mTimeKeeper.getTimerTotalMillis() / 1000 / 60),
                        this.mMetricsNumberOfTimerTapsBeforeCommit);

                // Cleared so the next timer's taps are counted from scratch and the same commit is
                // not reported twice.
                this.mMetricsNumberOfTimerTapsBeforeCommit = 0;
                this.mMetricsSessionNumberOfTimersCommitted++;
            }
        }
    }

    /**
     * Fades nothing in; it animates a 0-to-1 fraction with accelerate-decelerate easing that
     * drawSecondHand uses to grow the hand from the centre.
     */
    private void startAmbientToInteractiveAnimation() {
        this.mAmbientToInteractiveAnimator = ValueAnimator.ofFloat(0f, 1f);
        this.mAmbientToInteractiveAnimator.setInterpolator(this.mAccelerateDecelerateInterpolator);
        this.mAmbientToInteractiveAnimator.setDuration(SECOND_HAND_AMBIENT_TO_INTERACTIVE_ANIMATION_DURATION);
        this.mAmbientToInteractiveAnimator.setStartDelay(SECOND_HAND_AMBIENT_TO_INTERACTIVE_ANIMATION_DELAY);
        this.mAmbientToInteractiveAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Runs once the 750 ms delay has passed, or during a cancel issued while still
                // delayed; onWatchModeChanged clears the flag afterwards in that case.
                WatchFaceChronos.this.mDrawSecondHand = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // The previous animator is not cancelled here; the field simply points at the new one,
        // which drawSecondHand reads.
        this.mAmbientToInteractiveAnimator.start();
    }

    private void drawBackground(Canvas canvas, WatchShape shape) {
        synchronized (this.mBackgroundBitmapToken) {
            // CLEAR mode wipes the bitmap to fully transparent so nothing from the previous mode's
            // painting survives.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

            // Any shape other than CIRCLE gets the square layout.
            if (shape == WatchShape.CIRCLE) {
                drawRoundBackground(canvas);
            } else {
                drawSquareBackground(canvas);
            }
        }
    }

    private void drawForeground(Canvas canvas, WatchShape shape) {
        if (this.mTimeKeeper.getCurrentState() == TimerKeeperState.EXPIRED) {
            // The expiry colour depends on the time since vibration started, so repeating this
            // call every frame (as onDraw does while expired) makes the marks pulse.
            int indicatorColor = this.mSpecs.getIndicatorExpiredColor(SystemClock.elapsedRealtime(), this.mVibrationStartTime);
            this.mSpecs.getHourCirclePaint().setColor(indicatorColor);
            this.mSpecs.getQuarterHourLinePaint().setColor(indicatorColor);
            this.mSpecs.getQuarterHourCirclePaint().setColor(indicatorColor);
        } else {
            this.mSpecs.getHourCirclePaint().setColor(this.mSpecs.getHourCircleColor());
            this.mSpecs.getQuarterHourLinePaint().setColor(this.mSpecs.getQuarterHourLineColor());
            this.mSpecs.getQuarterHourCirclePaint().setColor(this.mSpecs.getQuarterHourCircleColor());
        }
        // Applied after setColor because setColor also replaces the paint's alpha with the
        // colour's own.
        this.mSpecs.getQuarterHourCirclePaint().setAlpha(this.mSpecs.getQuarterHourCircleAlpha());

        synchronized (this.mForegroundBitmapToken) {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

            if (shape == WatchShape.CIRCLE) {
                drawRoundForeground(canvas);
            } else {
                drawSquareForeground(canvas);
            }
        }
    }

    private void drawRoundBackground(Canvas canvas) {
        // The full-screen fill comes first; ticks and labels are added only in interactive and
        // ambient modes.
        canvas.drawRect(0, 0, this.getWidth(), this.getHeight(), this.mSpecs.getBackgroundPaint(this.getCurrentWatchMode()));

        if (this.getCurrentWatchMode() == WatchMode.INTERACTIVE || this.getCurrentWatchMode() == WatchMode.AMBIENT) {
            PointF pointTickStart = new PointF(0f, 0f);
            PointF pointTickEnd = new PointF(0f, 0f);
            // Integer division of the width; the width is also used as the y coordinate of the
            // centre.
            float centerX = this.getWidth() / 2;
            PointF center = new PointF(centerX, centerX);
            float tickDegrees = 0f;

            // 120 ticks at 3° each, i.e. one tick per half minute on a 60-minute dial.
            for (int tickIndex = 0; tickIndex < 120; tickIndex++) {
                tickDegrees = (float) tickIndex / 120f * 360f;
                // Each tick runs from the outer edge (radius centerX) inward by the tick length.
                GeometryUtil.updatePointOnCircle(pointTickStart, centerX, tickDegrees, center);
                GeometryUtil.updatePointOnCircle(pointTickEnd, centerX - this.mSpecs.getLargeTickLength(), tickDegrees, center);

                // For indices with remainder 9, 0 or 1 no tick is drawn; remainder 0 gets a label
                // instead, e.g. ticks 9 and 11 are skipped and tick 10 is labelled 10 / 2 = 5.
                int tickMod = tickIndex % 10;

                /* The minute label replaces the tick on and next to every tenth tick */
                if (tickMod != 9 && tickMod != 0 && tickMod != 1) {
                    // Interactive mode draws a large and a small line from the same outer point;
                    // the small line reuses pointTickEnd, which is why the label branch below
                    // still sees the large-tick end.
                    if (this.getCurrentWatchMode() == WatchMode.INTERACTIVE) {
                        /* Draw large tick line */
                        canvas.drawLine(
                                pointTickStart.x, pointTickStart.y,
                                pointTickEnd.x, pointTickEnd.y,
                                this.mSpecs.getTickLargePaint());

                        /* Draw small tick line */
                        GeometryUtil.updatePointOnCircle(pointTickEnd, centerX - this.mSpecs.getSmallTickLength(), tickDegrees, center);

                        canvas.drawLine(
                                pointTickStart.x, pointTickStart.y,
                                pointTickEnd.x, pointTickEnd.y,
                                this.mSpecs.getTickSmallPaint());
                    } else if (this.getCurrentWatchMode() == WatchMode.AMBIENT) {
                        // Ambient mode replaces both lines with a dot of radius 2 centred on the
                        // outer edge.
                        canvas.drawCircle(pointTickStart.x, pointTickStart.y, 2f, this.mSpecs.getTickLargePaint());
                    }
                } else if (tickMod == 0) {
                    canvas.save();
                    // Rotating around the anchor orients each label along its tick direction, and
                    // restore undoes the rotation for the next tick.
                    canvas.rotate(tickDegrees, pointTickEnd.x, pointTickEnd.y);
                    canvas.drawText(String.format("%d", tickIndex / 2), pointTickEnd.x, pointTickEnd.y, this.mSpecs.getMinuteTickTextPaint());
                    canvas.restore();
                }
            }
        }
    }

    /**
     * Same 120-tick dial as the round face, but every tick is projected onto the square's edges
     * instead of a circle.
     */
    private void drawSquareBackground(Canvas canvas) {
        canvas.drawRect(0, 0, this.getWidth(), this.getHeight(), this.mSpecs.getBackgroundPaint(this.getCurrentWatchMode()));

        if (this.getCurrentWatchMode() == WatchMode.INTERACTIVE || this.getCurrentWatchMode() == WatchMode.AMBIENT) {
            PointF pointLargeTickEnd = new PointF(0, 0);
            Rect minuteTextBounds = new Rect();
            // Ambient dots use this radius both as their size and as their inset from the edge.
            float tickRadius = this.mSpecs.getTickRadiusAmbient();
            float centerX = this.getWidth() / 2;
            PointF center = new PointF(centerX, centerX);
            float tickDegrees = 0f;
            float radians = 0f;

            for (int tickIndex = 0; tickIndex < 120; tickIndex++) {
                tickDegrees = (float) tickIndex / 120f * 360f;
                radians = (float)Math.toRadians(tickDegrees);
                // Ticks with remainders 29, 0 and 1 modulo 30 are hidden around each cardinal
                // direction, e.g. ticks 29, 30 and 31 around 3 o'clock, where the cardinal labels
                // go.
                boolean hideTickMark = (tickIndex % 30 == 29 || tickIndex % 30 == 0 || tickIndex % 30 == 1);

                if (!hideTickMark) {
                    // The edge is chosen by angle. 45° and 315° satisfy two conditions, and the
                    // first matching branch wins. For the top edge, the distance along the edge
                    // from centre is centerX·tan(angle); tick 5 (15°) gives centerX +
                    // 0.268·centerX.
                    if (tickDegrees >= 0 && tickDegrees <= 45) {
                        /* Top edge, right half */
                        float outerXFromCenter = centerX * (float)Math.tan(radians);
                        // The inner end uses the shorter radius with the same tangent, so the tick
                        // points toward the centre and its depth along the axis equals the tick
                        // length.
                        float innerXFromCenter = (centerX - this.mSpecs.getLargeTickLength()) * (float)Math.tan(radians);
                        pointLargeTickEnd.set(centerX + innerXFromCenter, this.mSpecs.getLargeTickLength());

                        if (this.getCurrentWatchMode() == WatchMode.INTERACTIVE) {
                            canvas.drawLine(centerX + outerXFromCenter, 0, pointLargeTickEnd.x, pointLargeTickEnd.y,
                                    this.mSpecs.getTickLargePaint());
                            innerXFromCenter = (centerX - this.mSpecs.getSmallTickLength()) * (float)Math.tan(radians);
                            canvas.drawLine(centerX + outerXFromCenter, 0, centerX + innerXFromCenter,
                                    this.mSpecs.getSmallTickLength(), this.mSpecs.getTickSmallPaint());
                        } else {
                            canvas.drawCircle(centerX + outerXFromCenter, tickRadius, tickRadius,
                                    this.mSpecs.getTickAmbientPaint());
                        }
                    } else if (tickDegrees >= 315) {
                        /* Top edge, left half */
                        radians = (float)Math.toRadians(tickDegrees - 360);
                        // The angle is shifted by −360 so its tangent is negative and the tick
                        // falls left of centre; 330° becomes −30°.
                        float outerXFromCenter = centerX * (float)Math.tan(radians);
                        float innerXFromCenter = (centerX - this.mSpecs.getLargeTickLength()) * (float)Math.tan(radians);
                        pointLargeTickEnd.set(centerX + innerXFromCenter, this.mSpecs.getLargeTickLength());

                        if (this.getCurrentWatchMode() == WatchMode.INTERACTIVE) {
                            canvas.drawLine(centerX + outerXFromCenter, 0, pointLargeTickEnd.x, pointLargeTickEnd.y,
                                    this.mSpecs.getTickLargePaint());
                            innerXFromCenter = (centerX - this.mSpecs.getSmallTickLength()) * (float)Math.tan(radians);
                            canvas.drawLine(centerX + outerXFromCenter, 0, centerX + innerXFromCenter,
                                    this.mSpecs.getSmallTickLength(), this.mSpecs.getTickSmallPaint());
                        } else {
                            canvas.drawCircle(centerX + outerXFromCenter, tickRadius, tickRadius,
                                    this.mSpecs.getTickAmbientPaint());
                        }
                    } else if (tickDegrees >= 45 && tickDegrees <= 135) {
                        /* Right edge */
                        radians = (float)Math.toRadians(tickDegrees - 90);
                        // The angle is measured from the horizontal axis through the right edge;
                        // 120° becomes 30°, which lands below centre.
                        float outerYFromCenter = centerX * (float)Math.tan(radians);
                        float innerYFromCenter = (centerX - this.mSpecs.getLargeTickLength()) * (float)Math.tan(radians);
                        pointLargeTickEnd.set(this.getWidth() - this.mSpecs.getLargeTickLength(), centerX + innerYFromCenter);

                        if (this.getCurrentWatchMode() == WatchMode.INTERACTIVE) {
                            canvas.drawLine(this.getWidth(), centerX + outerYFromCenter, pointLargeTickEnd.x,
                                    pointLargeTickEnd.y, this.mSpecs.getTickLargePaint());
                            innerYFromCenter = (centerX - this.mSpecs.getSmallTickLength()) * (float)Math.tan(radians);
                            canvas.drawLine(this.getWidth(), centerX + outerYFromCenter,
                                    this.getWidth() - this.mSpecs.getSmallTickLength(), centerX + innerYFromCenter,
                                    this.mSpecs.getTickSmallPaint());
                        } else {
                            // Dots sit one radius in from the right edge.
                            canvas.drawCircle(this.mSpecs.getScreenWidth() - tickRadius, centerX + outerYFromCenter,
                                    tickRadius, this.mSpecs.getTickAmbientPaint());
                        }
                    } else if (tickDegrees >= 135 && tickDegrees <= 225) {
                        /* Bottom edge */
                        radians = (float)Math.toRadians(180 - tickDegrees);
                        // 180 − angle mirrors the bottom edge, so 150° becomes 30° and lands right
                        // of centre.
                        float outerXFromCenter = centerX * (float)Math.tan(radians);
                        float innerXFromCenter = (centerX - this.mSpecs.getLargeTickLength()) * (float)Math.tan(radians);
                        pointLargeTickEnd.set(centerX + innerXFromCenter, this.getHeight() - this.mSpecs.getLargeTickLength());

                        if (this.getCurrentWatchMode() == WatchMode.INTERACTIVE) {
                            canvas.drawLine(centerX + outerXFromCenter, this.getHeight(), pointLargeTickEnd.x,
                                    pointLargeTickEnd.y, this.mSpecs.getTickLargePaint());
                            innerXFromCenter = (centerX - this.mSpecs.getSmallTickLength()) * (float)Math.tan(radians);
                            canvas.drawLine(centerX + outerXFromCenter, this.getHeight(), centerX + innerXFromCenter,
                                    this.getHeight() - this.mSpecs.getSmallTickLength(), this.mSpecs.getTickSmallPaint());
                        } else {
                            canvas.drawCircle(centerX + outerXFromCenter, this.mSpecs.getScreenHeight() - tickRadius,
                                    tickRadius, this.mSpecs.getTickAmbientPaint());
                        }
                    } else if (tickDegrees >= 225 && tickDegrees <= 315) {
                        /* Left edge */
                        radians = (float)Math.toRadians(270 - tickDegrees);
                        // 270 − angle serves the left edge, so 240° becomes 30° and lands below
                        // centre.
                        float outerYFromCenter = centerX * (float)Math.tan(radians);
                        float innerYFromCenter = (centerX - this.mSpecs.getLargeTickLength()) * (float)Math.tan(radians);
                        pointLargeTickEnd.set(this.mSpecs.getLargeTickLength(), centerX + innerYFromCenter);

                        if (this.getCurrentWatchMode() == WatchMode.INTERACTIVE) {
                            canvas.drawLine(0, centerX + outerYFromCenter, pointLargeTickEnd.x, pointLargeTickEnd.y,
                                    this.mSpecs.getTickLargePaint());
                            innerYFromCenter = (centerX - this.mSpecs.getSmallTickLength()) * (float)Math.tan(radians);
                            canvas.drawLine(0, centerX + outerYFromCenter, this.mSpecs.getSmallTickLength(),
                                    centerX + innerYFromCenter, this.mSpecs.getTickSmallPaint());
                        } else {
                            canvas.drawCircle(tickRadius, centerX + outerYFromCenter, tickRadius,
                                    this.mSpecs.getTickAmbientPaint());
                        }
                    }
                }

                // True on every tenth tick, i.e. every five minutes; multiples of 30 are the
                // cardinal labels.
                boolean drawMinuteTickText = (tickIndex % 30 == 0) || (tickIndex % 10 == 0);

                if (drawMinuteTickText) {
                    String text = String.format("%d", tickIndex / 2);
                    boolean isCardinalLargeTick = (tickIndex % 30 == 0);

                    // Cardinal labels sit at the large-tick depth. Other labels are measured from
                    // the large-tick end, which ticks at 10 and 20 modulo 30 always update because
                    // they are never hidden. The text height and a margin are then subtracted to
                    // pull them inside the tick.
                    float textDistance = centerX - this.mSpecs.getLargeTickLength();
                    if (!isCardinalLargeTick) {
                        textDistance = GeometryUtil.getDistanceBetweenPoints(center, pointLargeTickEnd);
                        this.mSpecs.getMinuteTickTextPaint().getTextBounds(text, 0, text.length(), minuteTextBounds);
                        textDistance -= minuteTextBounds.height();
                        textDistance -= this.mSpecs.getHourTextMarginSquare();
                    }

                    Paint minuteTextPaint = (isCardinalLargeTick)
                            ? this.mSpecs.getMinuteTickTextPaint()
                            : this.mSpecs.getSquareSecondaryMinuteTickTextPaint();

                    // pointLargeTickEnd is reused as the label anchor and overwritten; the next
                    // iteration recomputes it.
                    GeometryUtil.updatePointOnCircle(pointLargeTickEnd, textDistance, tickDegrees, center);
                    canvas.save();
                    canvas.rotate(tickDegrees, pointLargeTickEnd.x, pointLargeTickEnd.y);
                    canvas.drawText(text, pointLargeTickEnd.x, pointLargeTickEnd.y, minuteTextPaint);
                    canvas.restore();
                }
            }
        }
    }

    /**
     * Every hour gets a circle on the radius centerX − margin. Quarter hours also get two radial
     * lines separated by one circle diameter and a number further inward.
     */
    private void drawRoundForeground(Canvas canvas) {
        PointF pointQuarterHourLineStart = new PointF(0, 0);
        PointF pointQuarterHourLineEnd = new PointF(0, 0);
        Rect quarterHourTextBounds = new Rect();
        String quarterHourText;
        PointF pointHourCircleCenter = new PointF(0, 0);

        float centerX = this.getWidth() / 2;
        PointF center = new PointF(centerX, centerX);

        boolean isQuarterHour;
        float hourDegrees;

        for (int hour = 1; hour <= 12; hour++) {
            hourDegrees = TimeUtil.getHourDegrees(hour);
            // Hours 3, 6, 9 and 12 are the quarter hours.
            isQuarterHour = (hour % 3 == 0);

            GeometryUtil.updatePointOnCircle(
                    pointHourCircleCenter,
                    centerX - this.mSpecs.getHourCircleMarginRound(),
                    hourDegrees,
                    center);

            if (isQuarterHour) {
                float distanceFromCenter = centerX;

                /* Define line inside */
                distanceFromCenter -= this.mSpecs.getQuarterHourLineMargin();
                // The first line starts lineMargin in from the edge and runs lineLength inward.
                GeometryUtil.updatePointOnCircle(pointQuarterHourLineStart, distanceFromCenter, hourDegrees, center);
                distanceFromCenter -= this.mSpecs.getQuarterHourLineLength();
                GeometryUtil.updatePointOnCircle(pointQuarterHourLineEnd, distanceFromCenter, hourDegrees, center);

                /* Draw line inside */
                canvas.drawLine(
                        pointQuarterHourLineStart.x, pointQuarterHourLineStart.y,
                        pointQuarterHourLineEnd.x, pointQuarterHourLineEnd.y, this.mSpecs.getQuarterHourLinePaint());

                /* Define line outside */
                distanceFromCenter -= (this.mSpecs.getHourCircleRadius() * 2);
                GeometryUtil.updatePointOnCircle(pointQuarterHourLineStart, distanceFromCenter, hourDegrees, center);
                distanceFromCenter -= this.mSpecs.getQuarterHourLineLength();
                GeometryUtil.updatePointOnCircle(pointQuarterHourLineEnd, distanceFromCenter, hourDegrees, center);

                /* Draw line outside */
                canvas.drawLine(pointQuarterHourLineStart.x, pointQuarterHourLineStart.y,
                        pointQuarterHourLineEnd.x, pointQuarterHourLineEnd.y,
                        this.mSpecs.getQuarterHourLinePaint());

                // The number's anchor lies a text margin further in from the end of the second
                // line.
                distanceFromCenter -= this.mSpecs.getQuarterHourTextMargin();
                GeometryUtil.updatePointOnCircle(pointQuarterHourLineStart, distanceFromCenter, hourDegrees, center);

                /* Draw text */
                float textX = pointQuarterHourLineStart.x;
                float textY = pointQuarterHourLineStart.y;

                quarterHourText = String.format("%d", hour);
                this.mSpecs.getHourTickTextPaint().getTextBounds(
                        quarterHourText, 0, quarterHourText.length(), quarterHourTextBounds);

                // The anchor is treated as a baseline. 12 is pushed down by its full height; 3
                // moves left and 9 right by half their width, and both move down by half their
                // height. 6 keeps the anchor unchanged.
                if (hour == 12) {
                    textY += quarterHourTextBounds.height();
                } else if (hour == 3) {
                    textX -= quarterHourTextBounds.width() / 2;
                    textY += quarterHourTextBounds.height() / 2;
                } else if (hour == 9) {
                    textX += quarterHourTextBounds.width() / 2;
                    textY += quarterHourTextBounds.height() / 2;
                }

                canvas.drawText(quarterHourText, textX, textY, this.mSpecs.getHourTickTextPaint());

                //Sharpen the hour tick inside circle
                canvas.drawCircle(pointHourCircleCenter.x, pointHourCircleCenter.y, this.mSpecs.getHourCircleRadius(),
                        this.mSpecs.getQuarterHourCirclePaint());
            }

            // Hour 12 is stored at index 0 so indexes line up with the minutes / 5 value computed
            // in onTapCommand, where 60 wraps to 0.
            int mainHour = (hour < 12) ? hour : 0;
            this.mHourCirclePositions[mainHour][0] = pointHourCircleCenter.x;
            this.mHourCirclePositions[mainHour][1] = pointHourCircleCenter.y;
            // Drawn for every hour, including on top of the quarter-hour circle painted just
            // before it.
            canvas.drawCircle(pointHourCircleCenter.x, pointHourCircleCenter.y, this.mSpecs.getHourCircleRadius(),
                    this.mSpecs.getHourCirclePaint());
        }
    }

    /**
     * Quarter-hour marks are placed exactly as on the round face. The other eight circles are
     * pushed outward onto the straight lines joining the quarter-hour circles, which follow the
     * square's edges.
     */
    private void drawSquareForeground(Canvas canvas) {
        PointF pointQuarterHourLineStart = new PointF(0, 0);
        PointF pointQuarterHourLineEnd = new PointF(0, 0);
        Rect quarterHourTextBounds = new Rect();
        String quarterHourText;
        PointF pointHourCircleCenter = new PointF(0, 0);

        float centerX = this.getWidth() / 2;
        PointF center = new PointF(centerX, centerX);

        float hourDegrees;
        float radians;

        for (int hour = 1; hour <= 12; hour++) {
            hourDegrees = TimeUtil.getHourDegrees(hour);
            radians = (float)Math.toRadians(hourDegrees);

            //Quarter hours
            if ((hour % 3) == 0) {
                GeometryUtil.updatePointOnCircle(pointHourCircleCenter, centerX - this.mSpecs.getHourCircleMarginRound(),
                        hourDegrees, center);

                float distanceFromCenter = centerX;
                distanceFromCenter -= this.mSpecs.getQuarterHourLineMargin();
                GeometryUtil.updatePointOnCircle(pointQuarterHourLineStart, distanceFromCenter, hourDegrees, center);
                distanceFromCenter -= this.mSpecs.getQuarterHourLineLength();
                GeometryUtil.updatePointOnCircle(pointQuarterHourLineEnd, distanceFromCenter, hourDegrees, center);
                canvas.drawLine(pointQuarterHourLineStart.x, pointQuarterHourLineStart.y,
                        pointQuarterHourLineEnd.x, pointQuarterHourLineEnd.y,
                        this.mSpecs.getQuarterHourLinePaint());

                distanceFromCenter -= (this.mSpecs.getHourCircleRadius() * 2);
                GeometryUtil.updatePointOnCircle(pointQuarterHourLineStart, distanceFromCenter, hourDegrees, center);
                distanceFromCenter -= this.mSpecs.getQuarterHourLineLength();
                GeometryUtil.updatePointOnCircle(pointQuarterHourLineEnd, distanceFromCenter, hourDegrees, center);
                canvas.drawLine(pointQuarterHourLineStart.x, pointQuarterHourLineStart.y,
                        pointQuarterHourLineEnd.x, pointQuarterHourLineEnd.y,
                        this.mSpecs.getQuarterHourLinePaint());

                distanceFromCenter -= this.mSpecs.getQuarterHourTextMargin();
                GeometryUtil.updatePointOnCircle(pointQuarterHourLineStart, distanceFromCenter, hourDegrees, center);
                float textX = pointQuarterHourLineStart.x;
                float textY = pointQuarterHourLineStart.y;

                quarterHourText = String.format("%d", hour);
                this.mSpecs.getHourTickTextPaint()
                        .getTextBounds(quarterHourText, 0, quarterHourText.length(), quarterHourTextBounds);

                if (hour == 12) {
                    textY += quarterHourTextBounds.height();
                } else if (hour == 3) {
                    textX -= quarterHourTextBounds.width() / 2;
                    textY += quarterHourTextBounds.height() / 2;
                } else if (hour == 9) {
                    textX += quarterHourTextBounds.width() / 2;
                    textY += quarterHourTextBounds.height() / 2;
                }

                canvas.drawText(quarterHourText, textX, textY, this.mSpecs.getHourTickTextPaint());

                //Sharpen the hour tick inside circle
                canvas.drawCircle(pointHourCircleCenter.x, pointHourCircleCenter.y, this.mSpecs.getHourCircleRadius(),
                        this.mSpecs.getQuarterHourCirclePaint());
            } else {
                /*
                    Distance from the center to the point on the straight line through the
                    quarter hour circles, found by dividing by the cosine of the angle
                    measured from the nearest axis.
                 */
                float quarterHourCirclesLineDistanceFromCenter = (centerX) -
                        this.mSpecs.getQuarterHourLineMargin() -
                        this.mSpecs.getQuarterHourLineLength() -
                        this.mSpecs.getHourCircleRadius();

                // Folds the hour angle into −45°..45° from the nearest axis, as
                // drawSquareBackground does. Hour 1 (30°) stays 30°, hour 4 (120°) becomes 30°,
                // hour 5 (150°) becomes 30° and hour 11 (330°) becomes −30°.
                if ((hourDegrees >= 0 && hourDegrees <= 45)) {
                    radians = (float)Math.toRadians(hourDegrees);
                } else if (hourDegrees >= 315) {
                    radians = (float)Math.toRadians(hourDegrees - 360);
                } else if (hourDegrees >= 45 && hourDegrees <= 135) {
                    radians = (float)Math.toRadians(hourDegrees - 90);
                } else if (hourDegrees >= 135 && hourDegrees <= 225) {
                    radians = (float)Math.toRadians(180 - hourDegrees);
                } else if (hourDegrees >= 225 && hourDegrees <= 315) {
                    radians = (float)Math.toRadians(270 - hourDegrees);
                }

                // With a folded angle of 30°, cos is about 0.866, so the circle sits about 1.155
                // times as far out as a quarter-hour line point.
                float actualQuarterHourCircleLineDistanceFromCenter = quarterHourCirclesLineDistanceFromCenter / (float)Math.cos(radians);

                GeometryUtil.updatePointOnCircle(pointHourCircleCenter, actualQuarterHourCircleLineDistanceFromCenter,
                        hourDegrees, center);
            }

            int mainHour = (hour < 12) ? hour : 0;
            this.mHourCirclePositions[mainHour][0] = pointHourCircleCenter.x;
            this.mHourCirclePositions[mainHour][1] = pointHourCircleCenter.y;
            canvas.drawCircle(pointHourCircleCenter.x, pointHourCircleCenter.y, this.mSpecs.getHourCircleRadius(),
                    this.mSpecs.getHourCirclePaint());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (this.mBackgroundBitmap != null) {
            // Layer order matters because each draw covers the previous ones: background,
            // indicator, ripple, foreground, second hand, minute hand, hour hand, centre cap,
            // cancel button, then the remaining-time label.
            canvas.drawBitmap(this.mBackgroundBitmap, 0, 0, this.mBitmapPaint);
        }

        // A running indicator animation takes priority over the time keeper, so the arc tweens
        // smoothly between old and new timer lengths.
        if (this.mTimerIndicatorAnimator.isRunning()) {
            this.updateTimerIndicatorProperties();

            if (this.getWatchShape() == WatchShape.CIRCLE) {
                drawRoundTimerIndicator(canvas, (float) this.mTimerIndicatorAnimator.getAnimatedValue());
            } else {
                drawSquareTimerIndicator(canvas, (float) this.mTimerIndicatorAnimator.getAnimatedValue());
            }
        } else {
            // Without an animation, the indicator follows the keeper only while it runs. It is
            // also held back while the cancel button is animating, which covers a start from zero
            // before the indicator animator has been started.
            if (this.mTimeKeeper.getCurrentState() == TimerKeeperState.RUNNING
                    && !this.mCancelButtonAnimator.isRunning()) {
                drawTimeKeeper(canvas);
            }
        }

        if (this.mTapCircleAlphaAnimation.isAnimating()) {
            // The alpha keyframes already produce 0 to 204, so the value goes straight into the
            // paint; the radius is the eased scale times the maximum ripple radius.
            int alpha = (int) this.mTapCircleAlphaAnimation.getAnimationValue();
            this.mSpecs.getTapRipplePaint().setAlpha(alpha);
            canvas.drawCircle(
                    this.mTapAnimationOrigin.x, this.mTapAnimationOrigin.y,
                    this.mTapCircleScaleAnimation.getAnimationValue() * this.mSpecs.getTapRippleMaxRadius(),
                    this.mSpecs.getTapRipplePaint());
        }

        // In any other mode the foreground bitmap is not drawn at all.
        if (this.getCurrentWatchMode() == WatchMode.INTERACTIVE
                || this.getCurrentWatchMode() == WatchMode.AMBIENT) {
            // While expired, the foreground is repainted every frame to pulse the marks. After a
            // stop, the flag triggers exactly one repaint that restores the normal colours.
            if (this.mTimeKeeper.getCurrentState() == TimerKeeperState.EXPIRED) {
                this.drawForeground(mForegroundBitmapCanvas, getWatchShape());
            } else if (this.mTimeKeeper.getCurrentState() == TimerKeeperState.STOPPED
                    && this.mForceForegroundBitmapUpdate) {
                this.mForceForegroundBitmapUpdate = false;
                this.drawForeground(mForegroundBitmapCanvas, getWatchShape());
            }

            canvas.drawBitmap(this.mForegroundBitmap, 0, 0, this.mBitmapPaint);
        }

        if (this.mDrawSecondHand) {
            drawSecondHand(canvas);
        }

        // The minute hand is drawn before the hour hand, so the hour hand lies on top, and the
        // centre cap then covers both roots.
        this.drawMinuteHand(canvas);
        this.drawHourHand(canvas);
        this.drawHandCenter(canvas);

        // The cancel button also shows while its animator runs, so the shrink after a stop is
        // visible even though the timer is no longer running.
        if ((this.mTimeKeeper.getCurrentState() == TimerKeeperState.RUNNING || this.mTimeKeeper.getCurrentState() == TimerKeeperState.EXPIRED || this.mCancelButtonAnimator.isRunning())
                && this.getCurrentWatchMode() == WatchMode.INTERACTIVE) {
            this.drawTimerCancel(canvas);
        }

        // The label appears in every mode while a timer runs or is expired; drawTimeRemaining
        // picks its format by mode.
        if (this.mTimeKeeper.getCurrentState() == TimerKeeperState.RUNNING || this.mTimeKeeper.getCurrentState() == TimerKeeperState.EXPIRED) {
            this.drawTimeRemaining(canvas);
        }
    }

    @Override
    protected void onTimeChanged(WatchFaceTime oldTime, WatchFaceTime newTime) {
        super.onTimeChanged(oldTime, newTime);
    }

    private void drawHandCenter(Canvas canvas) {
        float canvasCenterX = this.getWidth() / 2f;
        // The same radius is used twice: first the fill, then the outline paint on top.
        canvas.drawCircle(canvasCenterX, canvasCenterX, this.mSpecs.getHandsCenterCircleRadius(), this.mSpecs.getHourMinuteHandFillPaint());
        canvas.drawCircle(canvasCenterX, canvasCenterX, this.mSpecs.getHandsCenterCircleRadius(), this.mSpecs.getHourMinuteHandPaint());
    }

    private void drawHourHand(Canvas canvas) {
        float canvasCenterX = this.getWidth() / 2f;
        float halfHandWidth = this.mSpecs.getHourMinuteHandWidth() / 2f;
        float halfStrokeWidth = this.mSpecs.getHourMinuteHandStrokeWidth() / 2f;
        // The body's side lines are inset by half a stroke, so the stroked outline's outer edge
        // matches the specified hand width.
        float verticalHourStickLineX = halfHandWidth - halfStrokeWidth;
        float horizontalHourStickLineY = canvasCenterX - this.mSpecs.getHourHandStickLength();

        canvas.save();
        // The path is built pointing straight up from the centre; this rotation turns it to the
        // hour position.
        canvas.rotate(TimeUtil.getHourDegrees(this.getTime()), canvasCenterX, canvasCenterX);

        synchronized (this.mHandPathToken) {
            this.mHandPath.reset();
            // The path begins just outside the centre circle and runs as a single stick. It then
            // widens diagonally into a body whose tip sits half a stroke short of the hand length,
            // and finally returns to the stick end.
            this.mHandPath.moveTo(canvasCenterX, canvasCenterX - halfStrokeWidth - this.mSpecs.getHandsCenterCircleRadius());
            this.mHandPath.lineTo(canvasCenterX, horizontalHourStickLineY);
            this.mHandPath
                    .lineTo(canvasCenterX - verticalHourStickLineX, horizontalHourStickLineY - this.mSpecs.getHourMinuteHandStrokeWidth());
            this.mHandPath.lineTo(canvasCenterX - verticalHourStickLineX, canvasCenterX - this.mSpecs.getHourHandLength() + halfStrokeWidth);
            this.mHandPath.lineTo(canvasCenterX + verticalHourStickLineX, canvasCenterX - this.mSpecs.getHourHandLength() + halfStrokeWidth);
            this.mHandPath.lineTo(canvasCenterX + verticalHourStickLineX, horizontalHourStickLineY - this.mSpecs.getHourMinuteHandStrokeWidth());
            this.mHandPath.lineTo(canvasCenterX, horizontalHourStickLineY);
        }

        // The fill paint is drawn first and the outline second, so the stroke stays crisp over the
        // fill.
        canvas.drawPath(this.mHandPath, this.mSpecs.getHourMinuteHandFillPaint());
        canvas.drawPath(this.mHandPath, this.mSpecs.getHourMinuteHandPaint());

        canvas.restore();
    }

    private void drawMinuteHand(Canvas canvas) {
        float canvasCenterX = this.getWidth() / 2f;
        float halfHandWidth = this.mSpecs.getHourMinuteHandWidth() / 2f;
        float halfStrokeWidth = this.mSpecs.getHourMinuteHandStrokeWidth() / 2f;
        // Same construction as the hour hand, using the minute stick and hand lengths.
        float verticalMinuteStickLineX = halfHandWidth - halfStrokeWidth;
        float horizontalMinuteStickLineY = canvasCenterX - this.mSpecs.getMinuteHandStickLength();

        canvas.save();
        canvas.rotate(TimeUtil.getMinuteDegrees(this.getTime()), canvasCenterX, canvasCenterX);

        synchronized (this.mHandPathToken) {
            this.mHandPath.reset();
            // The same path shape as the hour hand with minute lengths; mHandPath is shared, so it
            // is rebuilt under the token before drawing.
            this.mHandPath.moveTo(canvasCenterX, canvasCenterX - halfStrokeWidth - this.mSpecs.getHandsCenterCircleRadius());
            this.mHandPath.lineTo(canvasCenterX, horizontalMinuteStickLineY);
            this.mHandPath
                    .lineTo(canvasCenterX - verticalMinuteStickLineX, horizontalMinuteStickLineY - this.mSpecs.getHourMinuteHandStrokeWidth());
            this.mHandPath.lineTo(canvasCenterX - verticalMinuteStickLineX, canvasCenterX - this.mSpecs.getMinuteHandLength() + halfStrokeWidth);
            this.mHandPath.lineTo(canvasCenterX + verticalMinuteStickLineX, canvasCenterX - this.mSpecs.getMinuteHandLength() + halfStrokeWidth);
            this.mHandPath.lineTo(canvasCenterX + verticalMinuteStickLineX, horizontalMinuteStickLineY - this.mSpecs.getHourMinuteHandStrokeWidth());
            this.mHandPath.lineTo(canvasCenterX, horizontalMinuteStickLineY);
        }

        canvas.drawPath(this.mHandPath, this.mSpecs.getHourMinuteHandFillPaint());
        canvas.drawPath(this.mHandPath, this.mSpecs.getHourMinuteHandPaint());

        canvas.restore();

    }

    private void drawSecondHand(Canvas canvas) {
        float canvasCenterX = this.getWidth() / 2f;
        float halfStrokeWidth = this.mSpecs.getSecondHandStrokeWidth() / 2f;
        float secondHandLength = this.mSpecs.getSecondHandLength();

        // The y where the stick ends and the triangle's point begins, one triangle height short of
        // the full hand length.
        float horizontalSecondStickLineY =
                canvasCenterX - (secondHandLength - this.mSpecs.getSecondHandTriangleHeight());

        float halfTriangleWidth = (this.mSpecs.getSecondHandTriangleWidth() / 2f);

        canvas.save();

        float degrees = TimeUtil.getSecondDegrees(this.getTime());
        // Snaps the angle to 1.5° steps, i.e. 240 positions per turn or four per second. For
        // example 10.3° gives round(6.87) = 7, which is 10.5°.
        degrees = 1.5f * Math.round((degrees / 1.5f));
        canvas.rotate(degrees, canvasCenterX, canvasCenterX);

        // During the intro the stick length grows with the animated fraction. The triangle is
        // shifted by (1 − fraction) times the gap between the triangle animation offset and the
        // centre, so the shift vanishes at fraction 1.
        if (this.mAmbientToInteractiveAnimator.isRunning()) {
            float animatedFraction = (float) this.mAmbientToInteractiveAnimator.getAnimatedValue();
            float stickLength = (animatedFraction * secondHandLength) - this.mSpecs.getSecondHandTriangleHeight();
            canvas.drawLine(
                    canvasCenterX, canvasCenterX,
                    canvasCenterX, (canvasCenterX - stickLength),
                    this.mSpecs.getSecondHandPaint());

            horizontalSecondStickLineY = horizontalSecondStickLineY -
                    (1 - animatedFraction) * (this.mSpecs.getSecondHandTriangleAnimationOffset() - canvasCenterX);
        } else {
            // At rest the stick runs from the centre to the triangle's point.
            canvas.drawLine(
                    canvasCenterX, canvasCenterX,
                    canvasCenterX, (horizontalSecondStickLineY),
                    this.mSpecs.getSecondHandPaint());
        }

        synchronized (this.mHandPathToken) {
            this.mHandPath.reset();
            // The triangle's point touches the stick end, and its wide side lies one triangle
            // height further out. The corners are inset by half a stroke so the stroke stays
            // within the triangle size.
            this.mHandPath.moveTo(canvasCenterX, horizontalSecondStickLineY);
            this.mHandPath.lineTo(
                    canvasCenterX - halfTriangleWidth + halfStrokeWidth,
                    horizontalSecondStickLineY - this.mSpecs.getSecondHandTriangleHeight() + halfStrokeWidth);
            this.mHandPath.lineTo(
                    canvasCenterX + halfTriangleWidth - halfStrokeWidth,
                    horizontalSecondStickLineY - this.mSpecs.getSecondHandTriangleHeight() + halfStrokeWidth);
            this.mHandPath.lineTo(canvasCenterX, horizontalSecondStickLineY);
        }

        /* No fill necessary */
        canvas.drawPath(this.mHandPath, this.mSpecs.getSecondHandPaint());

        canvas.restore();
    }

    private void updateTimerIndicatorProperties() {
        // Paints are reconfigured each frame for the current mode before any indicator is drawn.
        this.mSpecs.configureTimerIndicatorPaints(this.getCurrentWatchMode());
    }

    private void drawTimeKeeper(Canvas canvas) {
        this.updateTimerIndicatorProperties();

        if (this.getWatchShape() == WatchShape.CIRCLE) {
            // Minutes come from the keeper's remaining milliseconds, so the indicator shrinks
            // continuously as time passes.
            drawRoundTimerIndicator(canvas, this.getTimeKeeperMinutesRemaining());
        } else {
            drawSquareTimerIndicator(canvas, this.getTimeKeeperMinutesRemaining());
        }
    }

    private void drawTimerCancel(Canvas canvas) {
        float halfXLineLength = this.mSpecs.getTimerCancelXLineLength() / 2f;
        float circleRadius = this.mSpecs.getTimerCancelCircleRadius();

        // The appear or disappear scale takes priority over the bounce. With neither running, the
        // button is drawn at full size.
        if (this.mCancelButtonAnimator.isRunning()) {
            float animationValue = (float) this.mCancelButtonAnimator.getAnimatedValue();
            circleRadius = circleRadius * animationValue;
            halfXLineLength = halfXLineLength * animationValue;
        } else if (this.mCancelButtonBounceAnimation.isAnimating()) {
            float animationValue = this.mCancelButtonBounceAnimation.getAnimationValue();
            circleRadius = circleRadius * animationValue;
            halfXLineLength = halfXLineLength * animationValue;
        }

        float canvasCenterX = this.getWidth() / 2;

        PointF circleCenter = new PointF(canvasCenterX, canvasCenterX);

        canvas.drawCircle(circleCenter.x, circleCenter.y, circleRadius, this.mSpecs.getTimerCancelCirclePaint());

        canvas.save();
        // The two lines are drawn vertically after 45° and then a further 90° of rotation, forming
        // an X centred on the screen.
        canvas.rotate(45f, circleCenter.x, circleCenter.y);

        /* First line for X */
        canvas.drawLine(
                circleCenter.x, circleCenter.y - halfXLineLength,
                circleCenter.x, circleCenter.y + halfXLineLength,
                this.mSpecs.getTimerCancelXLinePaint());

        /* Second line for X */
        canvas.rotate(90f, circleCenter.x, circleCenter.y);
        canvas.drawLine(
                circleCenter.x, circleCenter.y - halfXLineLength,
                circleCenter.x, circleCenter.y + halfXLineLength,
                this.mSpecs.getTimerCancelXLinePaint());

        canvas.restore();
    }

    private void drawTimeRemaining(Canvas canvas) {
        long remaining = this.mTimeKeeper.getTimerRemainingMillis();

        String text = null;

        if (this.getCurrentWatchMode() == WatchMode.INTERACTIVE) {
            // Minutes, then the seconds left after whole minutes. For 125,400 ms that is 2 minutes
            // and 125 − 120 = 5 seconds, shown as "02:05"; past 99 minutes the field simply
            // widens.
            text = String.format("%02d:%02d",
                    TimeUnit.MILLISECONDS
                            .toMinutes(remaining),
                    TimeUnit.MILLISECONDS
                            .toSeconds(remaining) -
                            TimeUnit.MINUTES
                                    .toSeconds(
                                            TimeUnit.MILLISECONDS
                                                    .toMinutes(remaining))
            );

            // The expired colour pulses. The normal colour is restored while the cancel button
            // animates in a running state, which is the case right after a timer starts from zero,
            // so an earlier expiry colour does not carry over.
            if (this.mTimeKeeper.getCurrentState() == TimerKeeperState.EXPIRED) {
                this.mSpecs.getTimeRemainingTextPaint().setColor(
                        this.mSpecs.getIndicatorExpiredColor(SystemClock.elapsedRealtime(), this.mVibrationStartTime));
            } else if (this.mTimeKeeper.getCurrentState() == TimerKeeperState.RUNNING && this.mCancelButtonAnimator.isRunning()) {
                this.mSpecs.getTimeRemainingTextPaint().setColor(this.mSpecs.getTimeRemainingTextColor());
            }
        } else {
            // Ambient mode shows whole minutes only, e.g. "02" for 125,400 ms.
            text = String.format("%02d",
                    TimeUnit.MILLISECONDS
                            .toMinutes(remaining));
        }

        float textCenterX = this.getWidth() / 2f;
        float textHalfWidth = this.mSpecs.getTimeRemainingTextPaint().measureText(text) / 2f;

        // Spans the measured text width around x = 0 plus horizontal padding. Top and bottom
        // padding are measured from the text baseline at the translated origin.
        this.mCurrentProtectionRect.set(
                -textHalfWidth - this.mSpecs.getProtectionHorizontalPadding(),
                -this.mSpecs.getProtectionTopPadding(),
                textHalfWidth + this.mSpecs.getProtectionHorizontalPadding(),
                this.mSpecs.getProtectionBottomPadding()
        );

        Paint textPaint = this.mSpecs.getTimeRemainingTextPaint();
        canvas.save();
        // The origin moves to the horizontal centre, a fixed margin above the bottom of the
        // screen.
        canvas.translate(textCenterX, this.getHeight() - this.mSpecs.getTimeRemainingTextMargin());

        // The highlight stays at 0 unless a rim tap has started the fade animation.
        float protectionHighlightFactor = 0f;

        if (this.mTimeRemainingFadeAnimation.isAnimating()) {
            protectionHighlightFactor = this.mTimeRemainingFadeAnimation.getAnimationValue();
        }

        Paint protectionPaint = this.mSpecs.getProtectionPaint(this.getCurrentWatchMode(), protectionHighlightFactor);
        canvas.drawRoundRect(this.mCurrentProtectionRect,
                this.mSpecs.getProtectionCornerRadius(), this.mSpecs.getProtectionCornerRadius(), protectionPaint);
        canvas.drawText(text, 0, 0, textPaint);
        canvas.restore();
    }

    private void drawRoundTimerIndicator(Canvas canvas, float minutes) {
        // 6° per minute. The arc starts at −90°, which is 12 o'clock in drawArc's coordinates, and
        // sweeps clockwise; 25 minutes sweeps 150° to the 5 o'clock position.
        float indicatorDegrees = minutes * 6f;
        Paint indicatorPaint = this.mSpecs.getCurrentTimerIndicatorPaint();
        Paint indicatorFillPaint = this.mSpecs.getCurrentTimerIndicatorFillPaint();

        // Either paint may be null for the current mode, and then that pass is skipped; the
        // outline is drawn before the fill.
        if (indicatorPaint != null) {
            canvas.drawArc(this.mRoundTimerIndicatorArcBounds, -90f, indicatorDegrees, false, indicatorPaint);
        }

        if (indicatorFillPaint != null) {
            canvas.drawArc(this.mRoundTimerIndicatorArcBounds, -90f, indicatorDegrees, false, indicatorFillPaint);
        }
    }

    /**
     * Same two-pass scheme as the round indicator, but along a square path through the
     * quarter-hour circles.
     */
    private void drawSquareTimerIndicator(Canvas canvas, float minutes) {
        Paint indicatorPaint = this.mSpecs.getCurrentTimerIndicatorPaint();
        Paint indicatorFillPaint = this.mSpecs.getCurrentTimerIndicatorFillPaint();

        if (indicatorPaint != null) {
            drawSquareTimeIndicatorSegments(canvas, minutes, indicatorPaint);
        }

        if (indicatorFillPaint != null) {
            drawSquareTimeIndicatorSegments(canvas, minutes, indicatorFillPaint);
        }
    }

    /**
     * Walks hours 0 to 12 round the square path and fills each five-minute segment up to the given
     * minutes. Segments whose endpoints share an integer x or y are straight lines, and the
     * segments that turn a corner are quarter arcs.
     */
    private void drawSquareTimeIndicatorSegments(Canvas canvas, float minutes, Paint indicatorPaint) {
        if (indicatorPaint != null) {
            float canvasCenterX = this.getWidth()/ 2f;
            float quarterCircleInset =
                    this.mSpecs.getQuarterHourLineMargin() +
                            this.mSpecs.getQuarterHourLineLength() +
                            this.mSpecs.getHourCircleRadius();
            // Distance from the centre to the straight lines that pass through the quarter-hour
            // circle centres.
            float quarterCirclesDistanceFromCenter = (canvasCenterX) - quarterCircleInset;

            float radians;
            float degrees;
            float currentCircleRadius;
            float segmentStartMinute;
            PointF center =new PointF(canvasCenterX, canvasCenterX);

            PointF lastCircleCenterPoint = new PointF(0f, 0f);
            PointF currentCircleCenterPoint = new PointF(0f, 0f);

            // Hour 0 only seeds lastCircleCenterPoint at 12 o'clock. Hours 1 to 12 each close the
            // segment from the previous hour point, with 12 ending back at the top.
            for (int hour = 0; hour <= 12; hour++) {
                degrees = TimeUtil.getHourDegrees(hour);
                radians = (float)Math.toRadians(degrees);

                // Same folding of the angle into −45°..45° from the nearest axis as
                // drawSquareForeground, so the cosine below projects onto the straight edge line.
                if ((degrees >= 0 && degrees <= 45)) {
                    radians = (float)Math.toRadians(degrees);
                } else if (degrees >= 315) {
                    radians = (float)Math.toRadians(degrees - 360);
                } else if (degrees >= 45 && degrees <= 135) {
                    radians = (float)Math.toRadians(degrees - 90);
                } else if (degrees >= 135 && degrees <= 225) {
                    radians = (float)Math.toRadians(180 - degrees);
                } else if (degrees >= 225 && degrees <= 315) {
                    radians = (float)Math.toRadians(270 - degrees);
                }

                //Get the actual distance from canvas center to the point on tangent
                currentCircleRadius = quarterCirclesDistanceFromCenter / (float)Math.cos(radians);

                GeometryUtil.updatePointOnCircle(currentCircleCenterPoint, currentCircleRadius,
                        degrees, center);

                if (hour > 0) {
                    segmentStartMinute = (hour -  1) * 5f;

                    // Segments starting after the given minutes are skipped. The fraction is
                    // clamped at 1 for completed ones: 12.5 minutes draws segments 0–5 and 5–10
                    // fully and segment 10–15 at (12.5 − 10) / 5 = 0.5.
                    if (minutes >= segmentStartMinute) {
                        float segmentEndMinute = hour * 5f;
                        float segmentFraction =
                                ((Math.min(minutes, segmentEndMinute) - segmentStartMinute) / (segmentEndMinute - segmentStartMinute));

                        // Coordinates are compared after truncation to int, so endpoints less than
                        // a pixel apart count as aligned.
                        if ((int)lastCircleCenterPoint.x == (int)currentCircleCenterPoint.x) {
                            canvas.drawLine(lastCircleCenterPoint.x, lastCircleCenterPoint.y, lastCircleCenterPoint.x,
                                    (lastCircleCenterPoint.y + ((currentCircleCenterPoint.y - lastCircleCenterPoint.y) * segmentFraction)),
                                    indicatorPaint);
                        } else if ((int)lastCircleCenterPoint.y == (int)currentCircleCenterPoint.y) {
                            canvas.drawLine(lastCircleCenterPoint.x, lastCircleCenterPoint.y,
                                    (lastCircleCenterPoint.x + ((currentCircleCenterPoint.x - lastCircleCenterPoint.x) * segmentFraction)),
                                    currentCircleCenterPoint.y,
                                    indicatorPaint);
                        } else {
                            //Assuming the last point is either on the x or y axis

                            float arcLeft = Math.min(lastCircleCenterPoint.x, currentCircleCenterPoint.x);
                            float arcTop = Math.min(lastCircleCenterPoint.y, currentCircleCenterPoint.y);
                            float arcRight = Math.max(lastCircleCenterPoint.x, currentCircleCenterPoint.x);
                            float arcBottom = Math.max(lastCircleCenterPoint.y, currentCircleCenterPoint.y);
                            // The four cases pick the quadrant by the direction of travel. Each
                            // doubles the bounding box away from the corner so the oval is centred
                            // on one endpoint's x and the other's y. The start angle puts the
                            // arc's first point on the previous hour point, and a 90° sweep
                            // reaches the current one.
                            float arcStartAngle = 0f;

                            if (lastCircleCenterPoint.x < currentCircleCenterPoint.x
                                    && lastCircleCenterPoint.y < currentCircleCenterPoint.y) {
                                // Moving right and down: the oval is centred at (last.x,
                                // current.y), and starting at −90° (the top of the oval) the arc
                                // begins at the last point.
                                arcStartAngle = -90f;
                                arcLeft = arcLeft - (arcRight - arcLeft);
                                arcBottom = arcBottom + (arcBottom - arcTop);
                            } else if (lastCircleCenterPoint.x > currentCircleCenterPoint.x
                                    && lastCircleCenterPoint.y < currentCircleCenterPoint.y) {
                                arcStartAngle = 0f;
                                arcLeft = arcLeft - (arcRight - arcLeft);
                                arcTop = arcTop - (arcBottom - arcTop);
                            } else if (lastCircleCenterPoint.x > currentCircleCenterPoint.x
                                    && lastCircleCenterPoint.y > currentCircleCenterPoint.y) {
                                arcStartAngle = 90f;
                                arcRight = arcRight + (arcRight - arcLeft);
                                arcTop = arcTop - (arcBottom - arcTop);
                            } else if (lastCircleCenterPoint.x < currentCircleCenterPoint.x
                                    && lastCircleCenterPoint.y > currentCircleCenterPoint.y) {
                                arcStartAngle = 180f;
                                arcRight = arcRight + (arcRight - arcLeft);
                                arcBottom = arcBottom + (arcBottom - arcTop);

                            }

                            mSquareTimerIndicatorArcBounds.set(arcLeft, arcTop, arcRight, arcBottom);

                            // The partial sweep is 90 times the segment fraction, so a half-filled
                            // corner draws 45°.
                            canvas.drawArc(mSquareTimerIndicatorArcBounds, arcStartAngle, (90 * segmentFraction),
                                    false, indicatorPaint);
                        }
                    }
                }

                // Saved even for skipped segments, so the next segment always starts at this
                // hour's point.
                lastCircleCenterPoint.set(currentCircleCenterPoint.x, currentCircleCenterPoint.y);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        int metricsAverageExpiredTimerDuration = 0;
        // The average is only computed when at least one timer expired, which avoids division by
        // zero. It is in seconds.
        if (this.mMetricsSessionNumberOfTimersExpired > 0) {
            // Two expired timers of 5 and 10 minutes give 900,000 ms / 2 / 1000 = 450 seconds.
            metricsAverageExpiredTimerDuration = (int)(this.mMetricsSessionTotalExpiredTimerDuration / this.mMetricsSessionNumberOfTimersExpired / 1000);
        }

        // The session summary is sent from onDestroy, after which the counters below start over.
        TimerUsageMetricsUtil.getInstance().addMetricsTimerSessionEvent(
                this,
                this.mWearableAPIHelper,
                this.mMetricsSessionNumberOfTimersCommitted,
                this.mMetricsSessionNumberOfTimersExpired,
                this.mMetricsSessionNumberOfTimersCanceled,
                metricsAverageExpiredTimerDuration);

        this.mMetricsSessionNumberOfTimersCommitted = 0;
        this.mMetricsSessionNumberOfTimersExpired = 0;
        this.mMetricsSessionNumberOfTimersCanceled = 0;
        this.mMetricsSessionTotalExpiredTimerDuration = 0L;
    }

    @Override
    protected void onTapCommand(int tapType, int x, int y, long eventTime) {
        super.onTapCommand(tapType, x, y, eventTime);

        // Only single taps are handled. While a timer is expired, any tap anywhere stops it and
        // requests one foreground repaint to restore normal colours.
        if (tapType == WatchFaceService.TAP_TYPE_TAP) {
            if (this.mTimeKeeper.getCurrentState() == TimerKeeperState.EXPIRED) {
                stopTimer();
                this.mForceForegroundBitmapUpdate = true;
            } else {
                float centerX = (float) this.getWidth() / 2f;
                PointF circleCenter = new PointF(centerX, centerX);
                // The distance from the centre decides the action: inside the cancel radius a
                // running timer is stopped. Outside it, a rim tap sets a timer unless rim taps are
                // blocked. Every other case bounces the cancel button.
                float distanceFromCenter = TrigUtil.getLength((x - circleCenter.x), (y - circleCenter.y));

                /* Check if cancel button has been tapped */
                if (distanceFromCenter < this.mSpecs.getTapCancelRadius()
                        && this.mTimeKeeper.getCurrentState() == TimerKeeperState.RUNNING) {
                    stopTimer();
                    TimerUsageMetricsUtil.getInstance().addMetricsTimerCanceledByUserEvent(this, this.mWearableAPIHelper);
                    // Cancelling unblocks rim taps, so the next rim tap can set a new timer.
                    this.mPreventCircumferenceTaps = false;
                } else if (distanceFromCenter >= this.mSpecs.getTapCancelRadius() && !this.mPreventCircumferenceTaps) {
                    float degrees = TrigUtil.getAngleFromAxis(x - circleCenter.x, y - circleCenter.y, true);
                    // Subtracting from 360 and adding 90° reorients the TrigUtil angle, and the
                    // loop wraps it below 360, so the result is read as a dial position where 360°
                    // spans 60 minutes.
                    degrees = 360f - degrees;
                    degrees += 90f;

                    while (degrees > 360f) {
                        degrees -= 360f;
                    }

                    // Rounds to the nearest five-minute step. 100° is 16.67 minutes, 3.33 steps,
                    // so 15 minutes; 358° rounds to 60; 2° rounds to 0, which the next check turns
                    // into 60, so taps near 12 o'clock set an hour.
                    long minutes = Math.round(((degrees / 360f * 60f) / 5f));
                    minutes *= 5;

                    if (minutes == 0) {
                        minutes = 60L;
                    }

                    // 60 minutes maps to index 12, which wraps to 0, where hour 12's circle is
                    // stored.
                    int hourIndex = (int) minutes / 5;

                    if (hourIndex == 12) {
                        hourIndex = 0;
                    }

                    this.mTapAnimationOrigin.set(
                            this.mHourCirclePositions[hourIndex][0],
                            this.mHourCirclePositions[hourIndex][1]);

                    // All three tap animations restart together, so the ripple and the label
                    // highlight stay in step.
                    this.mTapCircleScaleAnimation.startAnimating();
                    this.mTapCircleAlphaAnimation.startAnimating();
                    this.mTimeRemainingFadeAnimation.startAnimating();

                    // Repeat taps on a running timer add to the tap count; any other state starts
                    // the count at 1. Haptic feedback fires only when starting from stopped.
                    if (this.mTimeKeeper.getCurrentState() == TimerKeeperState.RUNNING) {
                        /* Let's accumulate the number of taps in order to track the accuracy of a
                        timer */
                        this.mMetricsNumberOfTimerTapsBeforeCommit++;
                    } else {
                        this.mMetricsNumberOfTimerTapsBeforeCommit = 1;

                        if (this.mTimeKeeper.getCurrentState() == TimerKeeperState.STOPPED) {
                            /* Perform haptic feedback upon starting a timer immediately */
                            this.performHapticFeedback();
                        }
                    }

                    // A repeat tap on the same step trims one more minute each time: 15, then 14,
                    // then 13. The raw step stays stored, so the next repeat still matches.
                    if (minutes == this.mSelectedSegment) {
                        this.mCurrentSubtraction++;
                        minutes -= this.mCurrentSubtraction;

                        // Trimming a 5-minute step down to zero (the fifth repeat) stops the timer
                        // instead, and stopTimer clears the selection.
                        if (minutes <= 0) {
                            stopTimer();

                            return;
                        }
                    } else {
                        this.mSelectedSegment = minutes;
                        this.mCurrentSubtraction = 0;
                    }

                    // Reached only with a positive minute count between 1 and 60.
                    startTimer(minutes);
                } else {
                    this.mCancelButtonBounceAnimation.startAnimating();
                }
            }
        }
    }

    private void startTimer(long minutes) {
        // An indicator animation cut short continues from its current value, so the arc never
        // jumps. Otherwise it starts from the keeper's remaining minutes, which are read before
        // the keeper restarts below.
        if (this.mTimerIndicatorAnimator.isRunning()) {
            this.mTimerIndicatorAnimator.cancel();
            startTimerIndicatorAnimation((float) this.mTimerIndicatorAnimator.getAnimatedValue(), (float) minutes);
        } else {
            startTimerIndicatorAnimation(getTimeKeeperMinutesRemaining(), (float) minutes);
        }

        // The keeper gets one extra second. For 15 minutes that is 900,000 + 1000 = 901,000 ms,
        // and onTimerExpired subtracts it again for the metrics.
        this.mTimeKeeper.start((this.mMillisPerTimeSector * minutes) + 1000);
    }

    private void stopTimer() {
        // The remaining minutes are read before the keeper stops, because afterwards
        // getTimeKeeperMinutesRemaining returns 0.
        if (this.mTimerIndicatorAnimator.isRunning()) {
            this.mTimerIndicatorAnimator.cancel();
            startTimerIndicatorAnimation((float) this.mTimerIndicatorAnimator.getAnimatedValue(), 0);
        } else {
            startTimerIndicatorAnimation(getTimeKeeperMinutesRemaining(), 0);
        }

        this.mTimeKeeper.stop();

        // Clearing the selection means the next rim tap on the same step starts a fresh timer
        // instead of trimming a minute.
        this.mSelectedSegment = 0L;
        this.mCurrentSubtraction = 0;
    }

    private void startTimerIndicatorAnimation(float animateFrom, float animateTo) {
        // A fresh animator is created each time; only the callers cancel the previous one.
        this.mTimerIndicatorAnimator = ValueAnimator.ofFloat(animateFrom, animateTo);

        /* Choose a short or long animation depending on how much the animation has to advance
        * across the timer indicator */
        long duration = (int)Math.abs(animateFrom - animateTo) <= TIMER_INDICATOR_ANIMATION_LENGTH_THRESHOLD
                ? TIMER_INDICATOR_SHORT_ANIMATION_DURATION
                : TIMER_INDICATOR_LONG_ANIMATION_DURATION;
        // Going from 3.4 to 15 minutes truncates |−11.6| to 11, which exceeds 10 and gets 500 ms.
        // Going from 10 to 20 gives exactly 10 and gets 375 ms.
        this.mTimerIndicatorAnimator.setDuration(duration);
        this.mTimerIndicatorAnimator.setInterpolator(this.mIndicatorInterpolator);

        // Truncation means anything under one minute counts as zero when choosing the cancel
        // button behaviour.
        int animateFromInt = (int) animateFrom;
        int animateToInt = (int) animateTo;

        // Zero to zero, e.g. stopping with 0.5 minutes left, only shrinks the button. The
        // indicator animator is created but not started, so onDraw keeps following the time
        // keeper.
        if (animateFromInt == 0 && animateToInt == 0) {
            this.mCancelButtonAnimator = ValueAnimator.ofFloat(1f, 0f);
            this.mCancelButtonAnimator.setDuration(CANCEL_BUTTON_DISAPPEAR_DURATION);
            this.mCancelButtonAnimator.setInterpolator(this.mCancelButtonDisappearInterpolator);
            this.mCancelButtonAnimator.start();
        } else if (animateFromInt == 0) {
            // From zero the button grows over the indicator's duration. The indicator animator is
            // started from the appear animator's start callback, so both begin together, and the
            // listener removes itself when the appear animation ends.
            this.mCancelButtonAnimator = ValueAnimator.ofFloat(0f, 1f);
            this.mCancelButtonAnimator.setDuration(duration);
            this.mCancelButtonAnimator.setInterpolator(this.mCancelButtonAppearInterpolator);
            this.mCancelButtonAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    WatchFaceChronos.this.mTimerIndicatorAnimator.start();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    WatchFaceChronos.this.mCancelButtonAnimator.removeListener(this);
                }

                @Override
                public void onAnimationCancel(Animator animation) {}

                @Override
                public void onAnimationRepeat(Animator animation) {}
            });

            this.mCancelButtonAnimator.start();
        } else if (animateToInt == 0) {
            // Going to zero shrinks the button and sweeps the indicator down at the same time.
            this.mCancelButtonAnimator = ValueAnimator.ofFloat(1f, 0f);
            this.mCancelButtonAnimator.setDuration(CANCEL_BUTTON_DISAPPEAR_DURATION);
            this.mCancelButtonAnimator.setInterpolator(this.mCancelButtonDisappearInterpolator);
            this.mCancelButtonAnimator.start();
            this.mTimerIndicatorAnimator.start();
        } else {
            this.mTimerIndicatorAnimator.start();
        }
    }

    private float getTimeKeeperMinutesRemaining() {
        float minutesRemaining = 0f;

        if (this.mTimeKeeper != null) {
            if (this.mTimeKeeper.getCurrentState() == TimerKeeperState.RUNNING) {
                // A 15-minute timer just started reads 901,000 / 60000 ≈ 15.02 minutes. Any state
                // other than RUNNING, or a null keeper, gives 0.
                minutesRemaining = (float) this.mTimeKeeper.getTimerRemainingMillis() / this.mMillisPerTimeSector;
            }
        }

        return minutesRemaining;
    }

    @Override
    public void onTimerCanceled() {
        super.onTimerCanceled();
        // The stopped-state foreground repaint and unblocked rim taps follow a cancel, and the
        // cancel is counted for the session report.
        this.mForceForegroundBitmapUpdate = true;
        this.mPreventCircumferenceTaps = false;

        this.mMetricsSessionNumberOfTimersCanceled++;
    }

    @Override
    public void onTimerExpired() {
        super.onTimerExpired();
        // An expiry unblocks rim taps. Its duration is recorded without startTimer's extra second,
        // e.g. 901,000 − 1000 = 900,000 ms.
        this.mPreventCircumferenceTaps = false;

        this.mMetricsSessionTotalExpiredTimerDuration += (this.mTimeKeeper.getTimerTotalMillis() - 1000L);
        this.mMetricsSessionNumberOfTimersExpired++;
    }

    @Override
    protected void vibrate() {
        super.vibrate();

        // Set after the base vibration call. It becomes the reference time for the expiry colour
        // pulse in drawForeground and drawTimeRemaining.
        this.mVibrationStartTime = SystemClock.elapsedRealtime();
    }

    /**
     * Quartic ease-out for the indicator, 1 − (1 − t)^4, which gives 0.9375 at t = 0.5, so most of
     * the sweep happens early.
     */
    private class ChronosIndicatorInterpolator implements TimeInterpolator {

        @Override
        public float getInterpolation(float input) {
            return -1 * ((input - 1) * (input - 1) * (input - 1) * (input - 1) - 1);
        }
    }

    private class ChronosCancelButtonEaseInInterpolator implements TimeInterpolator {

        @Override
        public float getInterpolation(float input) {
            // Cubic ease-in-out over input scaled to 0..2, ending at 1 so the button shrinks away.
            if ((input *= 2f) < 1.0f) {
                // For input 0.25 the scaled input is 0.5, giving 0.0625; for 0.75 it is 1.5, and
                // after subtracting 2 the result is 0.5·(−0.125 + 2) = 0.9375.
                return (0.5f*input*input*input);
            } else {
                return 0.5f*((input-=2)*input*input + 2f);
            }
        }
    }

    private class ChronosCancelButtonEaseOutInterpolator implements TimeInterpolator {

        @Override
        public float getInterpolation(float input) {
            // Passes the raw fraction to the bounce animation's getValueAtTime. The field is null
            // until the constructor body assigns it, and then the fraction is returned unchanged.
            return WatchFaceChronos.this.mCancelButtonBounceAnimation != null ? WatchFaceChronos.this.mCancelButtonBounceAnimation.getValueAtTime(input) : input;
        }
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        super.onDataChanged(dataEvents);

        // Built once per batch, from the same local node id and suffix used for the initial fetch.
        String configDataPath = createConfigDataPath();

        for (DataEvent event : dataEvents) {
            // Only the first event whose path matches the config path is applied, and the loop
            // stops there.
            if (configDataPath.equals(event.getDataItem().getUri().getPath())) {
                updateAccentColor(DataMapItem.fromDataItem(event.getDataItem()).getDataMap());
                break;
            }
        }
    }

    private void updateAccentColor(DataMap config) {
        if (config != null) {
            // A missing key gives −1, and the specs receive that index unchanged.
            int accentColorIndex = config.getInt(getString(R.string.chronos_config_accent_color), -1);
            this.mSpecs.updateAccentColor(accentColorIndex);
        }
    }

    private String createConfigDataPath() {
        // The local node id sits between the leading slash and the config suffix, so both the
        // initial fetch and change events look only at this node's own config item.
        return "/" + this.mWearableAPIHelper.getLocalNodeId() + getString(R.string.data_path_config_data);
    }
}
