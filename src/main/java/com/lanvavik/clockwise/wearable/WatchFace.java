/*
 * The service keeps the face's state (time, size, shape, insets, ambient flags) in fields that its
 * inner engine writes as host callbacks arrive and that the hooks and getters read. Layout is
 * gated until both surface size and shape are known, and mode changes and frames are held back
 * until it has run. Each draw refreshes the time before the subclass draws. While interactive and
 * visible, a handler chain redraws on boundaries of the update period, or each frame asks for the
 * next when the period is 0.
 */
package com.lanvavik.clockwise.wearable;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.support.wearable.watchface.WatchFaceStyle;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.WindowInsets;

import com.lanvavik.clockwise.common.WatchFaceTime;
import com.lanvavik.clockwise.common.WatchMode;
import com.lanvavik.clockwise.common.WatchShape;

import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Base canvas watch face service. Its engine turns the host's callbacks into the hooks below:
 * onLayout and onLayoutCompleted once both the surface size and the shape are known, and before
 * any onWatchModeChanged or onDraw; onTimeChanged before each onDraw.
 */
public abstract class WatchFace extends CanvasWatchFaceService {

    /**
     * Holds the time of the previous draw; both time objects are reused and filled in place, never
     * replaced.
     */
    private final WatchFaceTime mPreviousTime = new WatchFaceTime();
    private final WatchFaceTime mLatestTime = new WatchFaceTime();
    private boolean mIsAmbient = false;
    private boolean mLowBitAmbient = false;
    private boolean mBurnInProtection = false;
    /**
     * Stays true once the first layout has run, so later size or shape changes only re-run the
     * hooks.
     */
    private boolean mDidLayout = false;

    private WatchShape mWatchShape = WatchShape.UNKNOWN;
    private final Rect mFaceRect = new Rect();
    /**
     * Null until the first insets arrive; layout cannot run before then because the shape is still
     * UNKNOWN, so onLayout never receives null insets.
     */
    private WindowInsets mFaceInsets;

    @Override
    public Engine onCreateEngine() {
        return new WatchFaceEngine();
    }

    public final int getWidth() {
        return mFaceRect.width();
    }

    public final int getHeight() {
        return mFaceRect.height();
    }

    public WatchShape getWatchShape() {
        return mWatchShape;
    }

    /**
     * @return the latest time (hour, minute, second)
     */
    public final WatchFaceTime getTime() {
        // This is the live instance that each draw overwrites, so a caller keeping it will see
        // later times.
        return mLatestTime;
    }

    /**
     * Burn-in is checked before low-bit, e.g. ambient with both flags set gives LOW_BIT_BURN_IN.
     */
    protected final WatchMode getCurrentWatchMode() {
        if (!mIsAmbient) {
            return WatchMode.INTERACTIVE;
        }
        if (mBurnInProtection) {
            return mLowBitAmbient ? WatchMode.LOW_BIT_BURN_IN : WatchMode.BURN_IN;
        }
        return mLowBitAmbient ? WatchMode.LOW_BIT : WatchMode.AMBIENT;
    }

    /**
     * Null keeps the style set in onCreate; a non-null style replaces it on every insets change.
     */
    protected WatchFaceStyle getWatchFaceStyle() {
        return null;
    }

    /**
     * The redraw period while interactive and visible; 0 draws every frame.
     */
    protected long getInteractiveModeUpdateRate() {
        return TimeUnit.MINUTES.toMillis(1);
    }

    protected void onLayout(WatchShape watchShape, Rect screenBounds, WindowInsets screenInsets) {
    }

    protected void onLayoutCompleted() {
    }

    protected void onWatchModeChanged(WatchMode watchMode) {
    }

    protected void onTimeChanged(WatchFaceTime prevTime, WatchFaceTime newTime) {
    }

    protected void onTapCommand(int tapType, int x, int y, long eventTime) {
    }

    protected void onDraw(Canvas canvas) {
    }

    private class WatchFaceEngine extends Engine {

        /**
         * Each run reschedules itself, so one post keeps the redraw chain going until it is
         * removed or shouldUpdate turns false.
         */
        private final Runnable mTimeUpdater = new Runnable() {
            @Override
            public void run() {
                invalidate();
                scheduleTimeUpdate();
            }
        };
        private final Handler mHandler = new Handler(Looper.getMainLooper());

        @Override
        public void onCreate(SurfaceHolder holder) {
            super.onCreate(holder);

            setWatchFaceStyle(new WatchFaceStyle.Builder(WatchFace.this)
                    .setCardPeekMode(WatchFaceStyle.PEEK_MODE_SHORT)
                    .setBackgroundVisibility(WatchFaceStyle.BACKGROUND_VISIBILITY_INTERRUPTIVE)
                    .setStatusBarGravity(Gravity.RIGHT | Gravity.TOP)
                    .setHotwordIndicatorGravity(Gravity.LEFT | Gravity.TOP)
                    .setShowSystemUiTime(false)
                    .build());
        }

        @Override
        public void onDestroy() {
            // Removing the pending runnable stops the chain from invalidating after destruction.
            mHandler.removeCallbacks(mTimeUpdater);
            super.onDestroy();
        }

        @Override
        public void onApplyWindowInsets(WindowInsets insets) {
            super.onApplyWindowInsets(insets);

            // Re-apply the subclass's watch face style, if any
            final WatchFaceStyle watchFaceStyle = getWatchFaceStyle();
            if (watchFaceStyle != null) {
                setWatchFaceStyle(watchFaceStyle);
            }

            mFaceInsets = insets;
            // Every non-round inset counts as SQUARE, so UNKNOWN is never set again after the
            // first insets.
            mWatchShape = insets.isRound() ? WatchShape.CIRCLE : WatchShape.SQUARE;
            layout();
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);

            // A zero width or height leaves the rect empty, which keeps layout waiting.
            mFaceRect.set(0, 0, width, height);
            layout();
        }

        /**
         * Runs once both the size and the shape are known, and again whenever either changes.
         */
        private void layout() {
            // Both onSurfaceChanged and onApplyWindowInsets call here, so whichever arrives second
            // triggers the first layout.
            if (mWatchShape == WatchShape.UNKNOWN || mFaceRect.isEmpty()) {
                return;
            }

            mDidLayout = true;
            onLayout(mWatchShape, mFaceRect, mFaceInsets);
            onLayoutCompleted();
            // Starts the redraw chain only now that drawing can happen.
            updateTimer();
        }

        @Override
        public void onDraw(Canvas canvas, Rect bounds) {
            if (!mDidLayout) {
                return;
            }

            // The copy must precede setToNow so prevTime holds the time of the last draw; the zone
            // is read per frame so a zone change shows at the next draw.
            mPreviousTime.set(mLatestTime);
            mLatestTime.timezone = TimeZone.getDefault().getID();
            mLatestTime.setToNow();
            onTimeChanged(mPreviousTime, mLatestTime);

            WatchFace.this.onDraw(canvas);

            // Continuous mode: with a period of 0 each frame requests the next, only while
            // interactive and visible.
            if (shouldUpdate() && getInteractiveModeUpdateRate() == 0) {
                invalidate();
            }
        }

        @Override
        public void onTimeTick() {
            super.onTimeTick();
            // In ambient the redraw chain is stopped, so these host ticks are what refresh the
            // face.
            invalidate();
        }

        @Override
        public void onPropertiesChanged(Bundle properties) {
            super.onPropertiesChanged(properties);

            // Missing keys read as false, giving plain AMBIENT.
            mLowBitAmbient = properties.getBoolean(PROPERTY_LOW_BIT_AMBIENT, false);
            mBurnInProtection = properties.getBoolean(PROPERTY_BURN_IN_PROTECTION, false);
        }

        @Override
        public void onAmbientModeChanged(boolean inAmbientMode) {
            super.onAmbientModeChanged(inAmbientMode);

            // Repeated notifications with the same value are ignored.
            if (mIsAmbient != inAmbientMode) {
                mIsAmbient = inAmbientMode;

                // Before layout the new mode is only recorded; the hook is not told.
                if (mDidLayout) {
                    onWatchModeChanged(getCurrentWatchMode());
                    invalidate();
                }
                // Stops the chain on entering ambient and restarts it on leaving.
                updateTimer();
            }
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);

            if (visible) {
                invalidate();
            }
            // Hiding stops the chain; showing restarts it.
            updateTimer();
        }

        @Override
        public void onTapCommand(int tapType, int x, int y, long eventTime) {
            super.onTapCommand(tapType, x, y, eventTime);
            WatchFace.this.onTapCommand(tapType, x, y, eventTime);
        }

        private boolean shouldUpdate() {
            return !mIsAmbient && isVisible();
        }

        /**
         * At most one scheduled redraw runs, and only while interactive and visible; continuous
         * mode needs none, as each frame asks for the next.
         */
        private void updateTimer() {
            // Removing first keeps at most one post pending, however often this is called.
            mHandler.removeCallbacks(mTimeUpdater);

            if (shouldUpdate()) {
                invalidate();
                scheduleTimeUpdate();
            }
        }

        private void scheduleTimeUpdate() {
            final long rate = getInteractiveModeUpdateRate();

            if (rate > 0 && shouldUpdate()) {
                // Aligns to period boundaries of the wall clock: with rate 60000 and 15000 ms past
                // the minute, the delay is 45000, firing on the next minute. A rate of 0 never
                // posts, which also avoids the modulo by zero.
                mHandler.postDelayed(mTimeUpdater, rate - (System.currentTimeMillis() % rate));
            }
        }
    }
}
