/*
 * The three timer states, each paired with a fixed integer code returned by getValue().
 */
package com.lanvavik.watchfaces.timer;

/**
 * The state of the timer
 */
public enum TimerKeeperState {
    STOPPED(0),
    RUNNING(1),
    EXPIRED(2);

    private final int value;

    TimerKeeperState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
