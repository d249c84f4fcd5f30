package com.lanvavik.watchfaces.timer;

/**
 * The base interface used to keep time for the timer
 */
public interface TimerTimeKeeper {
    /**
     * stop the time keeper
     */
    void stop();

    /**
     * start the time keeper
     * @param durationMillis the number of milliseconds to time, from now
     */
    void start(long durationMillis);

    /**
     * get the time remaining
     * @return 0 if stopped or not started or time left in millis
     */
    long getTimerRemainingMillis();

    /**
     * get the total time for the timer
     * @return the total time of the timer
     */
    long getTimerTotalMillis();

    /**
     * returns the current state of the time keeper
     */
    TimerKeeperState getCurrentState();
}
