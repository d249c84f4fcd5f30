package com.lanvavik.watchfaces.timer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.wearable.watchface.WatchFaceService;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowInsets;

import com.lanvavik.clockwise.wearable.WatchFace;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Plays Wear OS's part for a watch face under Robolectric: creates the service and its engine,
 * hands it a surface and insets, makes it visible, delivers taps, ambient changes and time, and
 * keeps each frame the face draws.
 */
public class WearHost<T extends WatchFace> {
    public static final int SIZE = 320;

    public final T face;
    public final WatchFaceService.Engine engine;
    private final ServiceController<T> mController;
    private final FrameSurface mSurface = new FrameSurface();
    private boolean mAmbient;

    public WearHost(Class<T> faceClass, boolean round) {
        ShadowAlarmManager.setAutoSchedule(true);
        mController = Robolectric.buildService(faceClass).create();
        face = mController.get();
        engine = (WatchFaceService.Engine) face.onCreateEngine();
        engine.onCreate(mSurface);
        engine.onSurfaceChanged(mSurface, PixelFormat.RGBA_8888, SIZE, SIZE);
        engine.onApplyWindowInsets(new WindowInsets.Builder().setRound(round).build());
        engine.onPropertiesChanged(new Bundle());
        engine.onAmbientModeChanged(false);
        engine.onVisibilityChanged(true);
        idle();
    }

    /** Runs what is due on the main thread, and a frame later. */
    public void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
    }

    /** A tap reaches the face only when its style accepts taps, as on a watch. */
    public void tap(int x, int y) {
        if (engine.getAppliedStyle() != null && engine.getAppliedStyle().getAcceptsTapEvents()) {
            engine.onTapCommand(WatchFaceService.TAP_TYPE_TAP, x, y, SystemClock.uptimeMillis());
        }
        idle();
    }

    /** Lets the clock run; alarms fire when due, and in ambient the minute ticks arrive. */
    public void waitMillis(long millis) {
        long step = mAmbient ? TimeUnit.MINUTES.toMillis(1) : millis;
        for (long waited = 0; waited < millis; waited += step) {
            shadowOf(Looper.getMainLooper()).idleFor(Math.min(step, millis - waited), TimeUnit.MILLISECONDS);
            if (mAmbient) {
                engine.onTimeTick();
            }
        }
        idle();
    }

    public void ambient(boolean on, boolean lowBit, boolean burnIn) {
        Bundle properties = new Bundle();
        properties.putBoolean(WatchFaceService.PROPERTY_LOW_BIT_AMBIENT, lowBit);
        properties.putBoolean(WatchFaceService.PROPERTY_BURN_IN_PROTECTION, burnIn);
        engine.onPropertiesChanged(properties);
        mAmbient = on;
        engine.onAmbientModeChanged(on);
        if (on) {
            engine.onTimeTick();
        }
        idle();
    }

    /** The last frame the face drew. */
    public Bitmap frame() {
        return mSurface.mFrame;
    }

    public int framesDrawn() {
        return mSurface.mFramesDrawn;
    }

    /** Builds the activity that the face or the user started last, if any. */
    public Activity launchStartedActivity() {
        Application application = RuntimeEnvironment.getApplication();
        Intent intent = shadowOf(application).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> activityClass =
                    (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(activityClass, intent).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public void destroy() {
        engine.onDestroy();
        mController.destroy();
        idle();
    }

    public static File savePng(Bitmap bitmap, File file) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The screen: one bitmap, cleared as each frame starts. */
    private static class FrameSurface implements SurfaceHolder {
        private final Rect mFrameRect = new Rect(0, 0, SIZE, SIZE);
        private final Bitmap mFrame = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        private int mFramesDrawn;

        @Override
        public Canvas lockCanvas() {
            mFrame.eraseColor(0);
            return new Canvas(mFrame);
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            return lockCanvas();
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            mFramesDrawn++;
        }

        @Override
        public Rect getSurfaceFrame() {
            return mFrameRect;
        }

        @Override
        public void addCallback(Callback callback) {
        }

        @Override
        public void removeCallback(Callback callback) {
        }

        @Override
        public boolean isCreating() {
            return false;
        }

        @Override
        public void setType(int type) {
        }

        @Override
        public void setFixedSize(int width, int height) {
        }

        @Override
        public void setSizeFromLayout() {
        }

        @Override
        public void setFormat(int format) {
        }

        @Override
        public void setKeepScreenOn(boolean screenOn) {
        }

        @Override
        public Surface getSurface() {
            return null;
        }
    }
}
