package com.lanvavik.clockwise.common;

/**
 * The drawing mode of a watch face: interactive, or one of the ambient modes that the low-bit and
 * burn-in protection properties give.
 */
public enum WatchMode {
    INTERACTIVE,
    AMBIENT,
    LOW_BIT,
    BURN_IN,
    LOW_BIT_BURN_IN
}
