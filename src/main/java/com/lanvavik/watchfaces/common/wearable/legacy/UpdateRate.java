package com.lanvavik.watchfaces.common.wearable.legacy;

/**
 * How often a face redraws while interactive; a period of 0 means every frame.
 */
public enum UpdateRate {
    CONTINUOUS(0L);

    public final long millis;

    UpdateRate(long millis) {
        this.millis = millis;
    }
}
