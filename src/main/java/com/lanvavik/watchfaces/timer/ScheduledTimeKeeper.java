package com.lanvavik.watchfaces.timer;

import android.os.Handler;
import android.support.annotation.NonNull;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Times with a single-thread scheduler and hands expiry to the Handler's thread, where state and
 * listener calls happen.
 */
public class ScheduledTimeKeeper implements TimerTimeKeeper {

    private TimerListener mTimerListener = null;
    private TimerKeeperState mCurrentState = TimerKeeperState.STOPPED;
    private ScheduledFuture<?> mTimerFuture;
    /**
     * Bound to the Looper of the thread that constructs this keeper.
     */
    private Handler mHandler = new Handler();
    private ScheduledExecutorService mScheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
    private long mTimerLengthMillis = 0;
    private final Runnable mTimerDoneRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs on the scheduler thread; posting moves state changes and listener calls onto
            // the handler's thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    handleTimerDone();
                }
            });
        }
    };


    /**
     * @param timerListener the listener notified of timer state changes
     */
    public ScheduledTimeKeeper(@NonNull TimerListener timerListener) {
        mTimerListener = timerListener;
    }

    /**
     * stop the current timer
     */
    @Override
    public void stop() {
        mCurrentState = TimerKeeperState.STOPPED;
        // State is set first so listeners reading it during onTimerCanceled see STOPPED.
        doStop(true);
    }

    private void doStop(boolean isCancel) {
        // Total duration is cleared on stop and restart; expiry leaves it set.
        mTimerLengthMillis = 0;
        if (mTimerFuture != null) {
            mTimerFuture.cancel(true);
        }
        // An expiry that fired but has not yet run on the handler is dropped too.
        mHandler.removeCallbacksAndMessages(null);
        if (isCancel && mTimerListener != null) {
            mTimerListener.onTimerCanceled();
        }
    }

    /**
     * returns the current state of the time keeper
     */
    @Override
    public TimerKeeperState getCurrentState() {
        return mCurrentState;
    }

    /**
     * start a timer
     *
     * @param durationMillis the number of milliseconds to time, from now
     */
    @Override
    public void start(long durationMillis) {
        // Restart cancels any pending future without reporting a cancel.
        doStop(false);

        mCurrentState = TimerKeeperState.RUNNING;

        mTimerLengthMillis = durationMillis;
        mTimerFuture = mScheduledExecutorService.schedule(mTimerDoneRunnable, mTimerLengthMillis, TimeUnit.MILLISECONDS);

        if (mTimerListener != null) {
            mTimerListener.onTimerStarted();
        }
    }

    @Override
    public long getTimerTotalMillis() {
        return mTimerLengthMillis;
    }

    /**
     * Get the current remaining duration of the timer
     *
     * @return the number of milliseconds remaining on the time
     */
    public long getTimerRemainingMillis() {
        // Only a running timer asks the future; stopped or expired reports 0.
        return mCurrentState == TimerKeeperState.RUNNING ? mTimerFuture.getDelay(TimeUnit.MILLISECONDS) : 0;
    }

    private void handleTimerDone() {
        mCurrentState = TimerKeeperState.EXPIRED;
        if (mTimerListener != null) {
            mTimerListener.onTimerExpired();
        }
    }
}
