package com.lanvavik.clockwise.common.util;

import com.lanvavik.clockwise.common.WatchFaceTime;

/**
 * Hand angles in degrees, clockwise from 12 o'clock.
 */
public class TimeUtil {

    public static float getHourDegrees(int hour) {
        return (hour % 12) * 30f;
    }

    /**
     * The hour hand moves on with the minutes and seconds.
     */
    public static float getHourDegrees(WatchFaceTime time) {
        return ((time.hour % 12) + time.minute / 60f + time.second / 3600f) * 30f;
    }

    public static float getMinuteDegrees(int minute) {
        return minute * 6f;
    }

    public static float getMinuteDegrees(WatchFaceTime time) {
        return (time.minute + time.second / 60f) * 6f;
    }

    /**
     * Includes the milliseconds, so the second hand can sweep.
     */
    public static float getSecondDegrees(WatchFaceTime time) {
        return (time.second + time.millis / 1000f) * 6f;
    }
}
