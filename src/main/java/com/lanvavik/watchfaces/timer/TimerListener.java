/*
 * Callbacks a time keeper makes when a timer starts, is canceled or expires.
 */
package com.lanvavik.watchfaces.timer;

/**
 * Timer state listener
 */
public interface TimerListener {
    void onTimerStarted();

    void onTimerCanceled();

    void onTimerExpired();
}
