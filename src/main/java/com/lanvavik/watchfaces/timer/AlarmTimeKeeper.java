package com.lanvavik.watchfaces.timer;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.support.annotation.NonNull;

/**
 * Keeps time with an exact wakeup alarm on the elapsed-realtime clock plus a receiver registered
 * for the alarm's action.
 */
public class AlarmTimeKeeper implements TimerTimeKeeper {

    private TimerListener mTimerListener = null;

    private AlarmManager mAlarmManager = null;
    private PendingIntent mAlarmIntent = null;

    private Context mContext = null;
    private String mIntentAction = null;
    private long mStartedRealtimeMillis = 0;
    private long mDurationMillis = 0;

    private TimerKeeperState mCurrentState = TimerKeeperState.STOPPED;

    /**
     * The listener runs before doStop() clears start and duration, so getTimerTotalMillis() is
     * still valid inside onTimerExpired and 0 afterwards.
     */
    private BroadcastReceiver mTimeExpiredReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mCurrentState = TimerKeeperState.EXPIRED;
            if (mTimerListener != null) {
                mTimerListener.onTimerExpired();
            }
            doStop();
        }
    };

    private BroadcastReceiver mAlarmReceiver = null;


    public AlarmTimeKeeper(@NonNull TimerListener timerListener, @NonNull Context context, String intentAction) {
        mTimerListener = timerListener;
        mIntentAction = intentAction;
        if (mIntentAction == null) {
            mIntentAction = "com.lanvavik.watchfaces.timer.alarm";
        }
        mContext = context;
    }

    /**
     * returns the current state of the time keeper
     */
    @Override
    public TimerKeeperState getCurrentState() {
        return mCurrentState;
    }

    private long getCurrentTimeMillis() {
        // Elapsed realtime keeps counting through deep sleep, matching the ELAPSED_REALTIME_WAKEUP
        // alarm below.
        return SystemClock.elapsedRealtime();
    }

    /**
     * start the time keeper
     *
     * @param durationMillis the number of milliseconds to time, from now
     */
    @Override
    public void start(long durationMillis) {
        //If we're already running, we need to reset, but not notify the listener so first call doStop() and then continue
        doStop(true);

        mCurrentState = TimerKeeperState.RUNNING;

        mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);

        // Without an AlarmManager the state still reads RUNNING, but nothing is scheduled and
        // onTimerStarted is not called.
        if (mAlarmManager != null) {
            mStartedRealtimeMillis = getCurrentTimeMillis();
            mDurationMillis = durationMillis;
            mAlarmReceiver = mTimeExpiredReceiver;
            // The receiver is registered before the alarm is set, so an immediate firing is not
            // lost.
            mContext.registerReceiver(mAlarmReceiver, new IntentFilter(mIntentAction));
            // Request code 0 with the same action yields an equal PendingIntent on every start, so
            // setExact replaces any earlier alarm.
            mAlarmIntent = PendingIntent.getBroadcast(mContext, 0,
                    new Intent(mIntentAction),
                    0);
            mAlarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    mStartedRealtimeMillis + mDurationMillis, mAlarmIntent);

            if (mTimerListener != null) {
                mTimerListener.onTimerStarted();
            }
        }
    }

    /**
     * stop the time keeper
     */
    @Override
    public void stop() {
        doStop();

        mCurrentState = TimerKeeperState.STOPPED;

        if (mTimerListener != null) {
            mTimerListener.onTimerCanceled();
        }
    }

    //isRestarting will be true if the doStop() is being called but start() is being called right away
    private void doStop(boolean isRestarting) {
        // On restart the fields are kept because start() overwrites them right after.
        if (!isRestarting) {
            mStartedRealtimeMillis = 0;
            mDurationMillis = 0;
        }
        // mAlarmManager stays set after the first start, so later stops cancel the same intent
        // again; mAlarmReceiver is cleared below so it is unregistered only once.
        if (mAlarmManager != null) {
            mAlarmManager.cancel(mAlarmIntent);
            mAlarmIntent.cancel();

            if (mAlarmReceiver != null) {
                try {
                    mContext.unregisterReceiver(mAlarmReceiver);
                } catch (IllegalArgumentException ignore) {
                    // we don't care that it's not registered; the goal is simply unregister it
                }
                mAlarmReceiver = null;
            }
        }
    }

    private void doStop() {
        doStop(false);
    }

    /**
     * The alarm is handled on a system level, so the remaining time is computed from the start time and duration
     *
     * @return the remaining time in milliseconds
     */
    public long getTimerRemainingMillis() {
        long nowRealtimeMillis = getCurrentTimeMillis();
        long realtimeAtTimerEnd = mStartedRealtimeMillis + mDurationMillis;
        // Example: started at 10,000, duration 60,000, now 25,000 gives 45,000; past the end, or
        // after a stop zeroes both fields, gives 0.
        return nowRealtimeMillis < realtimeAtTimerEnd ? realtimeAtTimerEnd - nowRealtimeMillis : 0;
    }

    /**
     * @return the total duration of the timer or 0 if not started
     */
    public long getTimerTotalMillis() {
        return mDurationMillis;
    }
}
