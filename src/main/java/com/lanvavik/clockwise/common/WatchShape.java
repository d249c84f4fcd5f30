package com.lanvavik.clockwise.common;

/**
 * The shape of the watch screen, known once the window insets arrive.
 */
public enum WatchShape {
    CIRCLE,
    SQUARE,
    UNKNOWN
}
