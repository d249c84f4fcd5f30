/*
 * Drives a Countdown face through WearHost, which supplies modes, clock, taps and rendered frames,
 * with timer state read from the face's mTimeKeeper. tapSection turns a section number into a tap
 * point on the outer ring. brightness sums the colour of a wedge outside the dial, which shows
 * where the remaining-time slice is drawn. Expiry is checked through the Robolectric wake lock,
 * vibrator, sound pool and started-activity shadows.
 */
package com.lanvavik.watchfaces.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Vibrator;

import com.lanvavik.clockwise.common.util.TimeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * The Countdown face draws, keeps a timer from taps on its twelve sections and rings.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CountdownFaceTest {
    private static final int CENTER = WearHost.CENTER;

    /** Taps the middle of a section, 1 to 12, on the ring outside the dial. */
    private static void tapSection(WearHost<WatchFaceCountdown> host, int section) {
        // Section n spans 30(n-1) to 30n degrees clockwise from 12, so its middle is 30n-15; for
        // example, section 2 sits at 45. The tap is 130px out, with y taken as minus cosine
        // because screen y grows downward.
        double radians = Math.toRadians(section * 30 - 15);
        host.tap((int) (CENTER + 130 * Math.sin(radians)), (int) (CENTER - 130 * Math.cos(radians)));
    }

    /** The summed brightness of a 20° wedge between the dial and the screen's edge. */
    private static float brightness(Bitmap frame, float degrees) {
        // Samples radii 112 to 154 every half degree over ±10 degrees and adds the three channels,
        // so a larger sum means more light in that wedge.
        float sum = 0;
        for (int radius = 112; radius < 155; radius++) {
            for (float angle = degrees - 10; angle <= degrees + 10; angle += 0.5f) {
                double radians = Math.toRadians(angle);
                int pixel = frame.getPixel((int) (CENTER + radius * Math.sin(radians)),
                        (int) (CENTER - radius * Math.cos(radians)));
                sum += Color.red(pixel) + Color.green(pixel) + Color.blue(pixel);
            }
        }
        return sum;
    }

    private static long minutesSet(WearHost<WatchFaceCountdown> host) {
        return TimeUnit.MILLISECONDS.toMinutes(host.face.mTimeKeeper.getTimerTotalMillis());
    }

    @Test
    public void drawsTheMinuteHandAndTheTimerSliceInEveryModeAndShape() {
        for (boolean round : new boolean[]{true, false}) {
            WearHost<WatchFaceCountdown> host = new WearHost<>(WatchFaceCountdown.class, round);
            // Section 6 sets 30 minutes, since each section is worth 5 as section 2 giving 10
            // shows, and the one-minute waits run it down through the mode loop.
            tapSection(host, 6);
            // {ambient, low bit, burn in}
            boolean[][] modes = {{false, false, false}, {true, false, false}, {true, true, false},
                    {true, false, true}, {true, true, true}};
            for (boolean[] mode : modes) {
                host.ambient(mode[0], mode[1], mode[2]);
                host.waitMillis(TimeUnit.MINUTES.toMillis(1));
                Bitmap frame = host.frame();
                float minuteDegrees = TimeUtil.getMinuteDegrees(host.face.getTime());

                String where = (round ? "round " : "square ") + Arrays.toString(mode);
                // Unlike Chronos, black is the most common colour in every mode, including the
                // interactive one.
                assertEquals(where, Color.BLACK, WearHost.mostCommonColour(frame));
                // The Countdown hand is checked between radii 56 and 62, much shorter than the
                // Chronos hand.
                assertTrue(where, WearHost.whiteAlong(frame, minuteDegrees, 56, 62));
                assertFalse(where, WearHost.whiteAlong(frame, minuteDegrees + 180, 56, 62));
                // The slice of the remaining time (25 minutes or so) lies outside the dial: at 75°,
                // not at 255°.
                assertTrue(where, brightness(frame, 75) > 1.5f * brightness(frame, 255));
            }
            host.destroy();
        }
    }

    @Test
    public void sectionTapsSetAndShortenTheTimerAndTheDialCancels() {
        WearHost<WatchFaceCountdown> host = new WearHost<>(WatchFaceCountdown.class, true);
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);

        // The 50 ms haptic tick marks a start from stopped.
        tapSection(host, 2);
        assertEquals(10, minutesSet(host));
        assertEquals(50, shadowOf(vibrator).getMilliseconds());
        // A second tap on the same section takes a minute off, and section 12 then sets the full
        // 60.
        tapSection(host, 2);
        assertEquals(9, minutesSet(host));
        tapSection(host, 12);
        assertEquals(60, minutesSet(host));

        // A tap 20px from the centre lands on the dial and cancels.
        host.tap(CENTER + 20, CENTER);
        assertEquals(TimerKeeperState.STOPPED, host.face.mTimeKeeper.getCurrentState());

        // Section 1 sets 5 and each further tap takes one off, down to 1; the sixth tap stops the
        // timer.
        for (long minutes = 5; minutes >= 1; minutes--) {
            tapSection(host, 1);
            assertEquals(minutes, minutesSet(host));
        }
        tapSection(host, 1);
        assertEquals(TimerKeeperState.STOPPED, host.face.mTimeKeeper.getCurrentState());

        // Back from ambient with a timer running, ring taps are blocked until a tap on the dial.
        tapSection(host, 3);
        host.ambient(true, false, false);
        host.ambient(false, false, false);
        // Section 3 started 15 minutes; after ambient and back this section 9 tap is ignored, and
        // only after a dial tap does it set 45.
        tapSection(host, 9);
        assertEquals(15, minutesSet(host));
        host.tap(CENTER, CENTER + 20);
        tapSection(host, 9);
        assertEquals(45, minutesSet(host));
        host.destroy();
    }

    @Test
    public void expiryRingsUntilATap() throws Exception {
        // A square host here, while the tap test uses a round one.
        WearHost<WatchFaceCountdown> host = new WearHost<>(WatchFaceCountdown.class, false);
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        tapSection(host, 1);
        // A 500 ms margin past the 5 minutes, compared with 1500 ms in the Chronos expiry test.
        host.waitMillis(TimeUnit.MINUTES.toMillis(5) + 500);

        assertEquals(TimerKeeperState.EXPIRED, host.face.mTimeKeeper.getCurrentState());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertTrue(shadowOf(vibrator).isVibrating());
        assertTrue(shadowOf(host.soundPool()).wasResourcePlayed(R.raw.expire_sound_countdown));
        assertEquals(AlarmExpiredActivity.class, host.launchStartedActivity().get().getClass());

        // A section tap during expiry stops the timer instead of setting 35 minutes.
        tapSection(host, 7);
        assertEquals(TimerKeeperState.STOPPED, host.face.mTimeKeeper.getCurrentState());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertFalse(shadowOf(vibrator).isVibrating());
        host.destroy();
    }
}
