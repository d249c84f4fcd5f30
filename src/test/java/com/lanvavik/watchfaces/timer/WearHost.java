package com.lanvavik.watchfaces.timer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.wearable.watchface.WatchFaceService;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowInsets;

import com.lanvavik.clockwise.wearable.WatchFace;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Plays Wear OS's part for a watch face under Robolectric: creates the service and its engine,
 * hands it a surface and insets, makes it visible, delivers taps, ambient changes and time, and
 * keeps each frame the face draws.
 */
public class WearHost<T extends WatchFace> {
    public static final int SIZE = 320;
    public static final int CENTER = SIZE / 2;

    public final T face;
    public final WatchFaceService.Engine engine;
    private final ServiceController<T> mController;
    private final FrameSurface mSurface = new FrameSurface();
    private boolean mAmbient;

    public WearHost(Class<T> faceClass, boolean round) {
        ShadowAlarmManager.setAutoSchedule(true);
        // Animation frames come as the host's clock runs, not ahead of it.
        ShadowChoreographer.setPaused(true);
        // The watch's clock starts at 10:08 (a later host goes on from there, as clocks don't run
        // back); robolectric.properties has the maker's time classes read it.
        SystemClock.setCurrentTimeMillis(TimeUnit.MINUTES.toMillis(10 * 60 + 8));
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
        // The audio system reports the face's alarm sound as loaded.
        if (soundPool() != null) {
            shadowOf(soundPool()).notifyResourceLoaded((int) ReflectionHelpers.getField(face, "mSoundResource"), true);
        }
    }

    /** The face's own sound pool, which only the audio system sees. */
    public SoundPool soundPool() {
        return ReflectionHelpers.getField(face, "mSoundPool");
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

    /** Builds the activity that the face started last, as Wear OS would start it, or null. */
    public ActivityController<? extends Activity> launchStartedActivity() throws ClassNotFoundException {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> activityClass =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return launch(activityClass, intent);
    }

    /**
     * Opens the face's settings screen the way Wear OS does: the action named in the service's
     * meta-data, in the wearable configuration category, with the face's component.
     */
    public ActivityController<? extends Activity> openSettings() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        ComponentName faceComponent = new ComponentName(application, face.getClass());
        String action = application.getPackageManager()
                .getServiceInfo(faceComponent, PackageManager.GET_META_DATA)
                .metaData.getString("com.google.android.wearable.watchface.wearableConfigurationAction");
        Intent intent = new Intent(action)
                .addCategory("com.google.android.wearable.watchface.category.WEARABLE_CONFIGURATION")
                .putExtra("android.support.wearable.watchface.extra.WATCH_FACE_COMPONENT", faceComponent);
        ActivityInfo activityInfo = application.getPackageManager().resolveActivity(intent, 0).activityInfo;
        @SuppressWarnings("unchecked")
        Class<? extends Activity> activityClass = (Class<? extends Activity>) Class.forName(activityInfo.name);
        return launch(activityClass, intent.setClassName(activityInfo.packageName, activityInfo.name));
    }

    private <A extends Activity> ActivityController<A> launch(Class<A> activityClass, Intent intent) {
        ActivityController<A> controller = Robolectric.buildActivity(activityClass, intent).setup();
        idle();
        return controller;
    }

    /** An activity that has finished is stopped and destroyed, as the system would. */
    public void closeIfFinishing(ActivityController<? extends Activity> controller) {
        if (controller.get().isFinishing()) {
            controller.pause().stop().destroy();
            idle();
        }
    }

    /** Draws the activity's window as the screen shows it. */
    public static Bitmap screenshot(Activity activity) {
        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public void destroy() {
        engine.onDestroy();
        mController.destroy();
        idle();
    }

    /** True when a white pixel lies along the given angle between the two radii. */
    public static boolean whiteAlong(Bitmap frame, float degrees, int fromRadius, int toRadius) {
        for (int radius = fromRadius; radius <= toRadius; radius++) {
            for (float spread = -3; spread <= 3; spread += 1) {
                double radians = Math.toRadians(degrees + spread);
                int pixel = frame.getPixel((int) Math.round(CENTER + radius * Math.sin(radians)),
                        (int) Math.round(CENTER - radius * Math.cos(radians)));
                if (Color.red(pixel) > 200 && Color.green(pixel) > 200 && Color.blue(pixel) > 200) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The share of white pixels on a circle around the centre. */
    public static float whiteShare(Bitmap frame, int radius) {
        int white = 0;
        for (int degrees = 0; degrees < 360; degrees++) {
            if (whiteAlong(frame, degrees, radius, radius)) {
                white++;
            }
        }
        return white / 360f;
    }

    public static int mostCommonColour(Bitmap frame) {
        Map<Integer, Integer> counts = new HashMap<>();
        for (int y = 0; y < frame.getHeight(); y++) {
            for (int x = 0; x < frame.getWidth(); x++) {
                counts.merge(frame.getPixel(x, y), 1, Integer::sum);
            }
        }
        return Collections.max(counts.entrySet(), Map.Entry.comparingByValue()).getKey();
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
