/*
 * Holds a wall clock time as public fields that callers read and fill. setToNow reads the clock in
 * the object's own timezone, and the copying form of set also carries millis and timezone across.
 */
package com.lanvavik.clockwise.common;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * A wall clock time in the shape of android.text.format.Time, with milliseconds so that hands can
 * move between whole seconds.
 */
public class WatchFaceTime {
    public int millis;
    public int second;
    public int minute;
    public int hour;
    public int monthDay;
    public int month;
    public int year;
    /**
     * month is filled from Calendar.MONTH by setToNow, so it is zero-based, with January as 0.
     */
    public String timezone = TimeZone.getDefault().getID();

    public void set(int second, int minute, int hour, int monthDay, int month, int year) {
        // Resetting millis stops a time set from whole seconds from keeping the fraction of an
        // earlier reading.
        this.millis = 0;
        this.second = second;
        this.minute = minute;
        this.hour = hour;
        this.monthDay = monthDay;
        this.month = month;
        this.year = year;
    }

    public void set(WatchFaceTime other) {
        set(other.second, other.minute, other.hour, other.monthDay, other.month, other.year);
        // The six-field set has just cleared millis, so it is copied back after that call.
        this.millis = other.millis;
        this.timezone = other.timezone;
    }

    /**
     * Reads the current time in this object's time zone.
     */
    public void setToNow() {
        // The zone comes from the timezone field, so a caller changes zones by setting that field
        // before this call.
        final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(timezone));
        calendar.setTimeInMillis(System.currentTimeMillis());
        set(calendar.get(Calendar.SECOND), calendar.get(Calendar.MINUTE),
                calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.YEAR));
        this.millis = calendar.get(Calendar.MILLISECOND);
    }
}
