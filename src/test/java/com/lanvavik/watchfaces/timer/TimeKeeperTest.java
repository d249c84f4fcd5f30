/*
 * Runs both timer keepers, AlarmTimeKeeper on the AlarmManager and ScheduledTimeKeeper on an
 * executor, against a listener that logs each callback as text. The alarm tests rely on
 * ShadowAlarmManager auto-scheduling, so idling the main looper for simulated minutes fires the
 * alarm. The scheduled test sleeps in real time because its expiry is posted from another thread.
 * Every test asserts the whole call log, so an extra or missing callback fails.
 */
package com.lanvavik.watchfaces.timer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Both time keepers start, restart, stop and expire, telling their listener.
 */
@RunWith(RobolectricTestRunner.class)
public class TimeKeeperTest {

    /** Records each listener call with the keeper's total and state at that moment. */
    private static class RecordingListener implements TimerListener {
        /**
         * Callback names in order; the expiry entry also carries the keeper's total and state read
         * inside the callback.
         */
        final List<String> calls = new ArrayList<>();
        /**
         * Assigned after the keeper is built, because the keeper takes the listener in its
         * constructor.
         */
        TimerTimeKeeper keeper;

        @Override
        public void onTimerStarted() {
            calls.add("started");
        }

        @Override
        public void onTimerCanceled() {
            calls.add("canceled");
        }

        @Override
        public void onTimerExpired() {
            // Shows what the keeper reports during the callback, for example 600000 and EXPIRED.
            calls.add("expired " + keeper.getTimerTotalMillis() + " " + keeper.getCurrentState());
        }
    }

    private final Context mContext = RuntimeEnvironment.getApplication();
    private final RecordingListener mListener = new RecordingListener();

    @Before
    public void setUp() {
        // Makes scheduled alarms fire as the looper's clock passes their time, which the expiry
        // checks need.
        ShadowAlarmManager.setAutoSchedule(true);
    }

    @Test
    public void alarmKeeperExpiresAtItsDurationAndRestartReplacesTheAlarm() {
        AlarmTimeKeeper keeper = new AlarmTimeKeeper(mListener, mContext, null);
        mListener.keeper = keeper;
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);

        keeper.start(TimeUnit.MINUTES.toMillis(5));
        // The second start replaces the first alarm instead of adding another, and the duration
        // restarts from 10 minutes.
        keeper.start(TimeUnit.MINUTES.toMillis(10));
        assertEquals(1, shadowOf(alarmManager).getScheduledAlarms().size());
        assertEquals(TimerKeeperState.RUNNING, keeper.getCurrentState());

        // After 4 of 10 minutes exactly 6 remain, since the looper clock advances precisely.
        shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.MINUTES);
        assertEquals(TimeUnit.MINUTES.toMillis(6), keeper.getTimerRemainingMillis());
        assertEquals(TimerKeeperState.RUNNING, keeper.getCurrentState());

        // Another 6 minutes reach 10 and fire the alarm; once expired, remaining and total both
        // read 0, although the listener saw 600000.
        shadowOf(Looper.getMainLooper()).idleFor(6, TimeUnit.MINUTES);
        assertEquals(TimerKeeperState.EXPIRED, keeper.getCurrentState());
        assertEquals(0, keeper.getTimerRemainingMillis());
        assertEquals(0, keeper.getTimerTotalMillis());
        // The restart reported no cancel, and the listener saw the duration at expiry.
        assertEquals("[started, started, expired 600000 EXPIRED]", mListener.calls.toString());
    }

    @Test
    public void alarmKeeperStopReportsCancelAndClearsTheAlarm() {
        AlarmTimeKeeper keeper = new AlarmTimeKeeper(mListener, mContext, null);
        mListener.keeper = keeper;
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);

        keeper.start(TimeUnit.MINUTES.toMillis(5));
        // Stopping before expiry removes the alarm, so 10 minutes of idling fire nothing and the
        // state stays STOPPED.
        keeper.stop();
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MINUTES);

        assertEquals(TimerKeeperState.STOPPED, keeper.getCurrentState());
        assertEquals(0, keeper.getTimerRemainingMillis());
        assertEquals(0, keeper.getTimerTotalMillis());
        assertEquals(0, shadowOf(alarmManager).getScheduledAlarms().size());
        assertEquals("[started, canceled]", mListener.calls.toString());
    }

    @Test
    public void scheduledKeeperExpiresOnTheHandlerAndStopCancels() throws Exception {
        ScheduledTimeKeeper keeper = new ScheduledTimeKeeper(mListener);
        mListener.keeper = keeper;

        keeper.start(TimeUnit.SECONDS.toMillis(30));
        // Restarting with 50 ms replaces the 30 s run, and no canceled entry appears in the log.
        keeper.start(50);
        assertEquals(50, keeper.getTimerTotalMillis());
        long remaining = keeper.getTimerRemainingMillis();
        assertEquals(true, remaining > 0 && remaining <= 50);

        // The executor thread posts the expiry to the main looper.
        for (int tries = 0; tries < 100 && keeper.getCurrentState() != TimerKeeperState.EXPIRED; tries++) {
            // Polls up to 100 times at 50 ms, about 5 s in all, sleeping in real time and then
            // running the main looper so the posted expiry is delivered.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(TimerKeeperState.EXPIRED, keeper.getCurrentState());
        assertEquals("[started, started, expired 50 EXPIRED]", mListener.calls.toString());

        // After stop, the 100 ms sleep and an idle deliver anything already posted before the
        // checks; the log must end with canceled and no expiry.
        keeper.start(TimeUnit.SECONDS.toMillis(30));
        keeper.stop();
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TimerKeeperState.STOPPED, keeper.getCurrentState());
        assertEquals(0, keeper.getTimerRemainingMillis());
        assertEquals(0, keeper.getTimerTotalMillis());
        assertEquals("[started, started, expired 50 EXPIRED, started, canceled]", mListener.calls.toString());
    }
}
