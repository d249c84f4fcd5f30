/*
 * OpenGL ES 2 watch face base whose engine owns a GLBitmapRenderer and decides when frames are
 * drawn. Surface creation builds the renderer and records the face size, and applied window insets
 * record the round or square shape. Whichever of these two arrives second triggers onLayout. Each
 * onDraw updates the previous and latest time, checks for a 24-hour format change, draws through
 * the renderer, and records frame timing. Redraws come from a fixed-rate scheduled task in
 * interactive visible mode, from continuous self-invalidation when the rate is 0, and otherwise
 * from time ticks, date/time broadcasts and the 12/24-hour setting observer. Wearable API
 * callbacks are forwarded to a WatchFaceExtensionDispatcher.
 */
package com.lanvavik.watchfaces.common.wearable.GL;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.graphics.Rect;
import android.net.Uri;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLDisplay;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.annotation.CallSuper;
import android.support.wearable.watchface.Gles2WatchFaceService;
import android.support.wearable.watchface.WatchFaceStyle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.WindowInsets;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;
import com.lanvavik.clockwise.common.WatchFaceTime;
import com.lanvavik.clockwise.common.WatchMode;
import com.lanvavik.clockwise.common.WatchShape;
import com.lanvavik.clockwise.common.WearableAPIHelper;
import com.lanvavik.watchfaces.common.GL.GLBitmapRenderer;
import com.lanvavik.watchfaces.common.wearable.ConfigChangeResponder;
import com.lanvavik.watchfaces.common.wearable.extensions.WatchFaceExtensionDispatcher;

import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class GLWatchFace extends Gles2WatchFaceService {
    private static final String TAG = GLWatchFace.class.getSimpleName();

    private ContentObserver mFormatChangeObserver;
    private boolean mIs24HourFormat = false;
    /**
     * onDraw copies mLatestTime into this before refreshing it, so onTimeChanged always receives
     * the time of the previous frame and the time of the current one.
     */
    private final WatchFaceTime mPreviousTime = new WatchFaceTime();
    private final WatchFaceTime mLatestTime = new WatchFaceTime();
    private boolean mIsAmbient = false;
    private boolean mLowBitAmbient = false;
    private boolean mBurnInProtection = false;

    /**
     * Stays UNKNOWN until onApplyWindowInsets runs; onGlSurfaceCreated skips onLayout while it is
     * UNKNOWN.
     */
    protected WatchShape mWatchShape = WatchShape.UNKNOWN;
    /**
     * Sized to the GL surface in onGlSurfaceCreated; getWidth and getHeight read it.
     */
    protected Rect mFaceRect = new Rect();
    protected Rect mFaceInsets = new Rect();

    @Override
    public GLEngine onCreateEngine() {
        return null;
    }

    /**
     * The engine is the helper listener, the data and message listener, and the
     * ConfigChangeResponder. The outer service fields hold its time, mode and layout state.
     */
    public abstract class GLEngine extends Gles2WatchFaceService.Engine implements WearableAPIHelper.WearableAPIHelperListener, DataApi.DataListener, MessageApi.MessageListener, ConfigChangeResponder {

        protected GLBitmapRenderer mGLBitmapRenderer;
        protected WearableAPIHelper mWearableAPIHelper;
        protected WatchFaceExtensionDispatcher mExtensionDispatcher;

        /**
         * A single background thread runs the periodic redraw task. It is shut down in onDestroy
         * and cannot be reused afterwards.
         */
        private final ScheduledExecutorService mScheduledTimeUpdaterPool = Executors.newSingleThreadScheduledExecutor();
        /**
         * The currently scheduled redraw task. It is cancelled but never cleared, so "running"
         * also checks isCancelled.
         */
        private ScheduledFuture<?> mScheduledTimeUpdater;
        /**
         * Set only when the requested update rate is 0. onDraw then invalidates again after every
         * frame while the face is interactive and visible.
         */
        private boolean mShouldDrawContinuously = false;

        private final BroadcastReceiver mDateTimeChangedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                postInvalidate();
            }
        };

        protected GLEngine() {
            super();
        }

        public final int getWidth() {
            return mFaceRect.width();
        }

        public final int getHeight() {
            return mFaceRect.height();
        }

        public final WatchShape getWatchShape() {
            return mWatchShape;
        }

        public final boolean is24HourFormat() {
            return mIs24HourFormat;
        }

        /**
         * @return the latest time (hour, minute, second)
         */
        public final WatchFaceTime getTime() {
            return mLatestTime;
        }

        /**
         * Ambient state is split by the two display properties. For example, ambient with burn-in
         * protection and low-bit both true gives LOW_BIT_BURN_IN, and ambient with neither gives
         * AMBIENT.
         */
        protected final WatchMode getCurrentWatchMode() {
            final WatchMode mode;

            if(mIsAmbient) {
                // Ambient mode
                if(mBurnInProtection) {
                    mode = mLowBitAmbient ? WatchMode.LOW_BIT_BURN_IN : WatchMode.BURN_IN;
                } else {
                    mode = mLowBitAmbient ? WatchMode.LOW_BIT : WatchMode.AMBIENT;
                }
            } else {
                // Interactive mode
                mode = WatchMode.INTERACTIVE;
            }

            return mode;
        }

        /**
         * No-argument hook run at the end of onCreate(SurfaceHolder), after the helper,
         * dispatcher, receiver and observer exist.
         */
        public void onCreate() {
        }

        public abstract void onRendererReady(GLBitmapRenderer renderer);

        public abstract void onRendererDestroyed(GLBitmapRenderer renderer);

        protected WatchFaceStyle getWatchFaceStyle() {
            return null;
        }

        /**
         * Used by checkTimeUpdater() as the period in milliseconds, 60000 by default. Returning 0
         * switches to continuous drawing.
         */
        protected long getInteractiveModeUpdateRate() {
            return TimeUnit.MINUTES.toMillis(1); // update once per minute by default
        }

        @Override
        public void onCreate(SurfaceHolder holder) {
            super.onCreate(holder);

            setWatchFaceStyle(
                    new WatchFaceStyle.Builder(GLWatchFace.this)
                            .setCardPeekMode(WatchFaceStyle.PEEK_MODE_SHORT)
                            .setBackgroundVisibility(WatchFaceStyle.BACKGROUND_VISIBILITY_INTERRUPTIVE)
                            .setStatusBarGravity(Gravity.RIGHT | Gravity.TOP)
                            .setHotwordIndicatorGravity(Gravity.LEFT | Gravity.TOP)
                            .setShowSystemUiTime(false)
                            .build()
            );

            // The service context is passed instead of the engine, and the engine is the listener
            // for connection callbacks.
            mWearableAPIHelper = new WearableAPIHelper(GLWatchFace.this, this);

            // Created empty; unlike the non-GL base, no extensions are added here.
            mExtensionDispatcher = new WatchFaceExtensionDispatcher();

            // Timezone, date and time changes only post a redraw; onDraw then picks up the new
            // time and the default timezone.
            IntentFilter dateTimeChangeIntentFilter = new IntentFilter();
            dateTimeChangeIntentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            dateTimeChangeIntentFilter.addAction(Intent.ACTION_DATE_CHANGED);
            dateTimeChangeIntentFilter.addAction(Intent.ACTION_TIME_CHANGED);
            registerReceiver(mDateTimeChangedReceiver, dateTimeChangeIntentFilter);

            // The observer is a field of the outer service, so it is registered once even if
            // another engine is created before this one is destroyed.
            if(mFormatChangeObserver == null) {
                mFormatChangeObserver = new TimeFormatObserver(new Handler());
                getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.TIME_12_24), true, mFormatChangeObserver);
            }


            // Called last so subclass setup can rely on every field above being initialised.
            onCreate();
        }

        @Override
        public void onDestroy() {
            // The redraw task is cancelled and its thread shut down first, so no background
            // postInvalidate arrives while the engine is being torn down.
            cancelTimeUpdater();
            mScheduledTimeUpdaterPool.shutdown();

            unregisterReceiver(mDateTimeChangedReceiver);

            if(mFormatChangeObserver != null) {
                GLWatchFace.this.getContentResolver().unregisterContentObserver(mFormatChangeObserver);
                mFormatChangeObserver = null;
            }

            if(mWearableAPIHelper != null) {
                mWearableAPIHelper.onDestroy();
                mWearableAPIHelper = null;
            }

            if(mGLBitmapRenderer != null) {
                Log.d(TAG, "onRendererDestroyed");
                // Subclasses are notified while the renderer is still alive, then it is destroyed
                // and cleared so later callbacks see null.
                onRendererDestroyed(mGLBitmapRenderer);
                mGLBitmapRenderer.onDestroy();
                mGLBitmapRenderer = null;
            }

            if(mExtensionDispatcher != null) {
                mExtensionDispatcher.onDestroy();
            }

            super.onDestroy();
        }

        @Override
        public void onApplyWindowInsets(WindowInsets insets) {
            super.onApplyWindowInsets(insets);

            Log.d(TAG, "WatchFace.onApplyWindowInsets: isRound=" + Boolean.toString(insets.isRound()));

            // Re-apply the subclass's watch face style, if any
            final WatchFaceStyle watchFaceStyle = getWatchFaceStyle();

            if(watchFaceStyle != null) {
                setWatchFaceStyle(watchFaceStyle);
            }

            // A new Rect is assigned, not the existing one mutated, and the layout queued below
            // reads the field when it runs.
            mFaceInsets = new Rect();
            mFaceInsets.set(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(),
                    insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());

            mWatchShape = insets.isRound() ? WatchShape.CIRCLE : WatchShape.SQUARE;

            // Layout is only queued when the renderer exists. Otherwise onGlSurfaceCreated
            // performs it once the renderer is created, because the shape is then known.
            if(mGLBitmapRenderer != null) {
                mGLBitmapRenderer.queue(new Runnable() {
                    @Override
                    public void run() {
                        onLayout(mWatchShape, mFaceRect, mFaceInsets);
                        // Re-checks the updater after layout so scheduling reflects the current
                        // ambient and visibility state.
                        checkTimeUpdater();
                    }
                });
            }
        }

        @Override
        public final void onGlContextCreated() {
            Log.d(TAG, "onGlContextCreated");
            super.onGlContextCreated();
        }

        @Override
        @CallSuper
        public final void onGlSurfaceCreated(int width, int height) {
            Log.d(TAG, "onGlSurfaceCreated: " + width + " x " + height);
            super.onGlSurfaceCreated(width, height);

            // Updated on every surface creation, but the renderer is created only on the first
            // one, with that first width and height.
            mFaceRect.set(0, 0, width, height);

            if(mGLBitmapRenderer == null) {
                mGLBitmapRenderer = new GLBitmapRenderer(width, height, 1.0f);

                Log.d(TAG, "onRendererReady");
                onRendererReady(mGLBitmapRenderer);

                if(mWatchShape != WatchShape.UNKNOWN) {
                    onLayout(mWatchShape, mFaceRect, mFaceInsets);
                }
            }

            postInvalidate();
        }

        @Override
        @CallSuper
        public void onDraw() {
            final long frameStartTime = SystemClock.elapsedRealtime();

            mPreviousTime.set(mLatestTime);
            mLatestTime.setToNow();
            // Stamping the current default timezone each frame makes timezone changes show up
            // without extra bookkeeping.
            mLatestTime.timezone = TimeZone.getDefault().getID();

            onTimeChanged(mPreviousTime, mLatestTime);

            // The 24-hour setting is polled every frame, but on24HourFormatChanged fires only when
            // the value differs from the stored one.
            final boolean is24Hour = DateFormat.is24HourFormat(GLWatchFace.this);

            if(is24Hour != mIs24HourFormat) {
                mIs24HourFormat = is24Hour;
                on24HourFormatChanged(mIs24HourFormat);
            }

            mGLBitmapRenderer.draw();

            // Continuous mode loops by invalidating from inside onDraw, and stops as soon as
            // ambient mode starts or the face becomes hidden.
            if(!mIsAmbient && isVisible() && mShouldDrawContinuously) {
                invalidate();
            }

            final long frameEndTime = SystemClock.elapsedRealtime();

            // Frame durations are summed, and every 10th frame the integer average is logged and
            // the counters reset. For example, 10 frames totalling 165 ms log 16.
            mTotalFrameTime += frameEndTime - frameStartTime;
            mFramesDrawn += 1;

            if(mFramesDrawn > 9) {
                Log.d(TAG, String.format("Avg frame time: %d", (mTotalFrameTime / mFramesDrawn)));

                mTotalFrameTime = 0;
                mFramesDrawn = 0;
            }
        }

        @Override
        public void onTimeTick() {
            super.onTimeTick();

            Log.v(TAG, "WatchFace.onTimeTick");

            // Ticks redraw only when no scheduled updater is active, so the face is not drawn
            // twice per update in interactive mode.
            if(mGLBitmapRenderer != null && !isTimeUpdaterRunning()) {
                postInvalidate();
            }
        }

        @Override
        public void onPropertiesChanged(Bundle properties) {
            super.onPropertiesChanged(properties);

            // Both flags default to false. They take effect on the next getCurrentWatchMode call;
            // no mode-change callback is fired here.
            mLowBitAmbient = properties.getBoolean(PROPERTY_LOW_BIT_AMBIENT, false);
            mBurnInProtection = properties.getBoolean(PROPERTY_BURN_IN_PROTECTION, false);
            Log.d(TAG, "WatchFace.onPropertiesChanged: LowBit=" + Boolean.toString(mLowBitAmbient) + ", BurnIn=" + Boolean.toString(mBurnInProtection));
        }

        @Override
        public void onAmbientModeChanged(boolean inAmbientMode) {
            super.onAmbientModeChanged(inAmbientMode);

            Log.v(TAG, "WatchFace.onAmbientModeChanged: " + Boolean.toString(inAmbientMode) + " (" + Thread.currentThread().getName() + ")");

            // Repeated notifications with the same value are ignored. mIsAmbient is still updated
            // when the renderer is absent, but subclasses are not told.
            if(mIsAmbient != inAmbientMode) {
                mIsAmbient = inAmbientMode;

                if(mGLBitmapRenderer != null) {
                    final WatchMode watchMode = getCurrentWatchMode();

                    onWatchModeChanged(watchMode);
                    postInvalidate();

                    // In ambient mode this only cancels the updater, because scheduling requires
                    // interactive mode. Leaving ambient reschedules it.
                    checkTimeUpdater();
                }
            }
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);

            Log.v(TAG, "WatchFace.onVisibilityChanged: " + visible);

            // Becoming visible redraws at once; becoming hidden leads checkTimeUpdater to cancel
            // without rescheduling.
            if(visible) {
                postInvalidate();
            }

            checkTimeUpdater();
        }

        @Override
        public EGLConfig chooseEglConfig(EGLDisplay display) {
            // Requests 8 bits per RGBA channel and an ES2-renderable config, terminated by
            // EGL_NONE.
            int[] attribList = {
                    EGL14.EGL_RED_SIZE, 8,
                    EGL14.EGL_GREEN_SIZE, 8,
                    EGL14.EGL_BLUE_SIZE, 8,
                    EGL14.EGL_ALPHA_SIZE, 8,
                    EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                    EGL14.EGL_NONE
            };

            // Only one matching config is requested, and the first slot is returned.
            EGLConfig[] configs = new EGLConfig[1];
            int[] numConfigs = new int[1];

            // A false return from eglChooseConfig is turned into a RuntimeException, so engine
            // setup stops here.
            if(!EGL14.eglChooseConfig(display, attribList, 0, configs, 0, configs.length, numConfigs, 0)) {
                Log.w(TAG, "unable to find EGLConfig");

                throw new RuntimeException("Unable to find desired ES2 EGL config");
            }

            return configs[0];
        }

        @Override
        public void onPeekCardPositionUpdate(Rect rect) {
            super.onPeekCardPositionUpdate(rect);

            onCardPeek(rect);

            postInvalidate();
        }

        protected void onWatchModeChanged(WatchMode watchMode) {

        }

        protected void on24HourFormatChanged(boolean is24HourFormat) {

        }

        protected void onTimeChanged(WatchFaceTime prevTime, WatchFaceTime newTime) {

        }

        protected void onCardPeek(Rect rect) {
            Log.v(TAG, "WatchFace.onCardPeek: " + rect);
        }

        protected void onLayout(WatchShape watchShape, Rect faceRect, Rect faceInsets) {

        }

        /**
         * Lets a subclass choose its own redraw period. Passing 0 enables continuous drawing, and
         * delayStart aligns the first tick to the next whole second.
         */
        public void startPresentingWithUpdateRate(long msBetweenUpdates, boolean delayStart) {
            checkTimeUpdater(msBetweenUpdates, delayStart);
        }

        private void checkTimeUpdater() {
            checkTimeUpdater(getInteractiveModeUpdateRate(), true);
        }

        /**
         * Always cancels first, so at most one periodic task exists. Nothing new is scheduled
         * unless the face is interactive and visible.
         */
        private void checkTimeUpdater(long msBetweenUpdates, boolean delayStart) {
            long msInitialDelay = 0;

            cancelTimeUpdater();

            if(!mIsAmbient && isVisible()) {
                if(msBetweenUpdates == 0) {
                    mShouldDrawContinuously = true;
                    postInvalidate();
                } else {
                    mShouldDrawContinuously = false;

                    if(delayStart) {
                        // Aligns the first update to the next whole second. For example, a clock
                        // at ...250 ms gives a 750 ms initial delay.
                        msInitialDelay = 1000 - (System.currentTimeMillis() % 1000);
                    }

                    mScheduledTimeUpdater = mScheduledTimeUpdaterPool.scheduleAtFixedRate(mTimeUpdater, msInitialDelay, msBetweenUpdates, TimeUnit.MILLISECONDS);
                }
            }
        }

        private void cancelTimeUpdater() {
            if(mScheduledTimeUpdater != null) {
                // Passing true also interrupts the task if it is running at that moment.
                mScheduledTimeUpdater.cancel(true);
            }
        }

        private boolean isTimeUpdaterRunning() {
            // A null field means nothing was ever scheduled, and a cancelled future counts as
            // stopped.
            return (mScheduledTimeUpdater != null) && !mScheduledTimeUpdater.isCancelled();
        }

        /**
         * Frame-timing accumulators used only by onDraw's averaged log line.
         */
        private int mFramesDrawn = 0;
        private long mTotalFrameTime = 0;

        /**
         * Runs on the scheduler thread, so it uses postInvalidate, which posts to the engine's
         * thread, rather than invalidate.
         */
        private final Runnable mTimeUpdater = new Runnable() {
            @Override
            public void run() {
                postInvalidate();
            }
        };

        @Override
        public void onWearableAPIConnected(GoogleApiClient apiClient) {
            // Listeners are registered on the helper's own client, while the extensions receive
            // the client passed to this callback.
            GoogleApiClient connectedClient = mWearableAPIHelper.getGoogleApiClient();
            Wearable.MessageApi.addListener(connectedClient, this);
            Wearable.DataApi.addListener(connectedClient, this);

            mExtensionDispatcher.onConnected(apiClient);
        }

        @Override
        public void onWearableAPIConnectionSuspended(int cause) {
            mExtensionDispatcher.onConnectionSuspended(cause);
        }

        @Override
        public void onWearableAPIConnectionFailed(ConnectionResult result) {
            mExtensionDispatcher.onConnectionFailed(result);
        }

        @Override
        public void onDataChanged(DataEventBuffer events) {
            mExtensionDispatcher.onDataChanged(events);
        }

        @Override
        public void onMessageReceived(MessageEvent messageEvent) {
            mExtensionDispatcher.onMessageReceived(messageEvent);
        }

        /**
         * @see ConfigChangeResponder#onWatchFaceConfigChanged(SharedPreferences, String)
         * Default implementation is a nop
         */
        @Override
        public void onWatchFaceConfigChanged(SharedPreferences prefs, String key) {

        }

        /**
         * @see ConfigChangeResponder#onWatchFaceConfigChanged(DataMap)
         * Default implementation is a nop
         */
        @Override
        public void onWatchFaceConfigChanged(DataMap configDataMap) {

        }

        private class TimeFormatObserver extends ContentObserver {

            public TimeFormatObserver(Handler handler) {
                super(handler);
            }

            @Override
            public void onChange(boolean selfChange) {
                // Both overloads only request a redraw; onDraw then reads the new 12/24-hour
                // setting and reports any change.
                postInvalidate();
            }

            @Override
            public void onChange(boolean selfChange, Uri uri) {
                postInvalidate();
            }
        }
    }
}
