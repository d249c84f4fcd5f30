/*
 * Drives a Chronos face through WearHost the way the system does. host.ambient switches display
 * modes, host.waitMillis advances the clock, host.tap delivers touches in pixels around CENTER,
 * and host.frame renders a bitmap that the WearHost colour helpers sample. Timer state is read
 * directly from the face's mTimeKeeper; the vibrator, wake lock, sound pool and started activity
 * are read from Robolectric shadows. The circle-intersection test and the square label-size check
 * call TrigUtil and the specs directly, with no host.
 */
package com.lanvavik.watchfaces.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Vibrator;

import com.lanvavik.clockwise.common.util.TimeUtil;
import com.lanvavik.watchfaces.timer.specs.WatchFaceChronosSpecs;
import com.lanvavik.watchfaces.timer.util.TrigUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * The Chronos face draws, keeps a timer from taps and rings, driven as Wear OS drives it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChronosFaceTest {
    private static final int CENTER = WearHost.CENTER;

    /**
     * Truncates the timer's total to whole minutes, so it can be compared with the mark a tap
     * selected.
     */
    static long minutesSet(WearHost<? extends WatchFaceBaseTimer> host) {
        return TimeUnit.MILLISECONDS.toMinutes(host.face.mTimeKeeper.getTimerTotalMillis());
    }

    @Test
    public void drawsTheMinuteHandFromTheTimeInEveryModeAndShape() {
        // Runs the full mode list once on a round host and once on a square one, and destroys each
        // host afterwards.
        for (boolean round : new boolean[]{true, false}) {
            WearHost<WatchFaceChronos> host = new WearHost<>(WatchFaceChronos.class, round);
            // {ambient, low bit, burn in}
            boolean[][] modes = {{false, false, false}, {true, false, false}, {true, true, false},
                    {true, false, true}, {true, true, true}};
            int minute = host.face.getTime().minute;
            for (boolean[] mode : modes) {
                host.ambient(mode[0], mode[1], mode[2]);
                host.waitMillis(TimeUnit.MINUTES.toMillis(6));
                Bitmap frame = host.frame();
                // Each mode advances the clock 6 minutes, so the expected minute wraps modulo 60;
                // for example, 57 becomes 3.
                minute = (minute + 6) % 60;
                assertEquals(minute, host.face.getTime().minute);
                float minuteDegrees = TimeUtil.getMinuteDegrees(host.face.getTime());

                String where = (round ? "round " : "square ") + Arrays.toString(mode);
                // Ambient modes draw on black, while the interactive background is the opaque
                // colour 0xFF211E1D.
                assertEquals(where, mode[0] ? Color.BLACK : 0xFF211E1D, WearHost.mostCommonColour(frame));
                // The hand must be white along its own angle between radii 107 and 113 and absent
                // at the opposite angle, which rules out a mark drawn through the centre.
                assertTrue(where, WearHost.whiteAlong(frame, minuteDegrees, 107, 113));
                assertFalse(where, WearHost.whiteAlong(frame, minuteDegrees + 180, 107, 113));
            }
            host.destroy();
        }

        // The square face's secondary minute labels scale with the screen like the others.
        WatchFaceChronosSpecs specs = new WatchFaceChronosSpecs();
        // On a 400px screen the secondary label text is expected to be 15px.
        specs.setScreenSize(400, 400);
        assertEquals(15f, specs.getSquareSecondaryMinuteTickTextPaint().getTextSize(), 1e-3f);
    }

    @Test
    public void circlesIntersectOnlyWhenTheyCrossAtDistinctCentres() {
        PointF left = new PointF();
        PointF right = new PointF();
        // Radius-5 circles with centres 8 apart meet at x 4, y ±3 (a 3-4-5 triangle); the two
        // outputs hold opposite y values in either order.
        assertTrue(TrigUtil.intersectCircles(new PointF(0, 0), 5, new PointF(8, 0), 5, left, right));
        assertEquals(4f, left.x, 1e-4f);
        assertEquals(3f, Math.abs(left.y), 1e-4f);
        assertEquals(-left.y, right.y, 1e-4f);
        // The same circle twice has no single pair of crossing points.
        assertFalse(TrigUtil.intersectCircles(new PointF(2, 2), 5, new PointF(2, 2), 5, left, right));
    }

    @Test
    public void ringTapsSetAndShortenTheTimerAndTheCentreCancels() {
        WearHost<WatchFaceChronos> host = new WearHost<>(WatchFaceChronos.class, true);
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);

        // 100° from 12 snaps to the 15-minute mark; the haptic tick marks a start from stopped.
        host.tap(CENTER + 120, CENTER + 21);
        assertEquals(TimerKeeperState.RUNNING, host.face.mTimeKeeper.getCurrentState());
        assertEquals(15, minutesSet(host));
        assertEquals(50, shadowOf(vibrator).getMilliseconds());
        host.waitMillis(1000);
        // After a second, the remaining time is white at the bottom, 180 degrees, between radii 40
        // and 60.
        assertTrue("remaining time shown", WearHost.whiteAlong(host.frame(), 180, 40, 60));

        // Another tap on the mark just set takes a minute off instead of resetting to 15.
        host.tap(CENTER + 120, CENTER);
        assertEquals(14, minutesSet(host));
        // The top of the ring sets the full hour, not zero.
        host.tap(CENTER, CENTER - 130);
        assertEquals("12 o'clock is 60", 60, minutesSet(host));

        // The cancel button shrinks away over 150 ms.
        host.tap(CENTER + 5, CENTER + 5);
        assertEquals(TimerKeeperState.STOPPED, host.face.mTimeKeeper.getCurrentState());
        // The cancel button is still mostly white right after the tap and under 30% white 115 ms
        // into the 150 ms shrink.
        assertTrue(WearHost.whiteShare(host.frame(), 8) > 0.6f);
        host.waitMillis(115);
        assertTrue(WearHost.whiteShare(host.frame(), 8) < 0.3f);
        host.waitMillis(1000);
        assertFalse("no remaining time", WearHost.whiteAlong(host.frame(), 180, 40, 60));

        // Taps on the 5 mark run 5, 4, 3, 2, 1 and the sixth stops the timer.
        for (long minutes = 5; minutes >= 1; minutes--) {
            // (65, -113) from the centre lies about 30 degrees clockwise from 12 and about 130px
            // out, which is the 5 mark.
            host.tap(CENTER + 65, CENTER - 113);
            assertEquals(minutes, minutesSet(host));
        }
        host.tap(CENTER + 65, CENTER - 113);
        assertEquals(TimerKeeperState.STOPPED, host.face.mTimeKeeper.getCurrentState());

        // Back from ambient with a timer running, ring taps are blocked until a cancel.
        host.tap(CENTER + 120, CENTER);
        host.ambient(true, false, false);
        host.ambient(false, false, false);
        // After ambient and back, this tap on the 45 mark is ignored and the 15-minute timer
        // stays; a centre tap cancels and lifts the block, so the same tap then sets 45.
        host.tap(CENTER - 120, CENTER);
        assertEquals(15, minutesSet(host));
        host.tap(CENTER, CENTER);
        host.tap(CENTER - 120, CENTER);
        assertEquals(45, minutesSet(host));
        host.destroy();
    }

    @Test
    public void expiryRingsUntilATap() throws Exception {
        WearHost<WatchFaceChronos> host = new WearHost<>(WatchFaceChronos.class, true);
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        host.tap(CENTER + 65, CENTER - 113);
        // The 5-minute timer is given a 1.5 s margin so that expiry has passed.
        host.waitMillis(TimeUnit.MINUTES.toMillis(5) + 1500);

        assertEquals(TimerKeeperState.EXPIRED, host.face.mTimeKeeper.getCurrentState());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertTrue(shadowOf(vibrator).isVibrating());
        // A repeat index of 0 makes the vibration pattern loop from its start until cancelled.
        assertEquals(0, shadowOf(vibrator).getRepeat());
        assertTrue(shadowOf(host.soundPool()).wasResourcePlayed(R.raw.expire_sound_chronos));
        assertEquals(AlarmExpiredActivity.class, host.launchStartedActivity().get().getClass());
        // The hour circles flash between the background and the expired colour.
        int before = host.frame().getPixel(CENTER, 33);
        // The same pixel, sampled 750 ms apart, must change colour, which shows the flash is
        // alternating.
        host.waitMillis(750);
        assertNotEquals(before, host.frame().getPixel(CENTER, 33));

        // A ring tap during expiry stops the timer instead of setting 60 minutes, and releases the
        // wake lock and vibrator.
        host.tap(CENTER, CENTER - 130);
        assertEquals(TimerKeeperState.STOPPED, host.face.mTimeKeeper.getCurrentState());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertFalse(shadowOf(vibrator).isVibrating());
        host.destroy();
    }
}
