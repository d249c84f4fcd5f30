package com.lanvavik.watchfaces.timer.config;

/**
 * Holds one list entry's display name and two colour ints. No setters exist, so the values stay
 * fixed after construction. The getters are protected, so code in this package can read them.
 */
public class ChronosConfigItem {

    private String mName;
    private int mHandColor;
    private int mTimerIndicatorColor;

    public ChronosConfigItem(final String name, final int handColor, final int timerIndicatorColor) {
        mName = name;
        mHandColor = handColor;
        mTimerIndicatorColor = timerIndicatorColor;
    }

    protected String getName() {
        return mName;
    }

    protected int getHandColor() {
        return mHandColor;
    }

    protected int getTimerIndicatorColor() {
        return mTimerIndicatorColor;
    }
}
