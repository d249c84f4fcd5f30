/*
 * Pairs one complication slot id with its centre point, which detectOverlap reads as the circle
 * centre.
 */
package com.lanvavik.watchfaces.common.wearable.complications;

import android.graphics.PointF;

/**
 * Holder for a complication id and its position.
 */
public class ComplicationInfo {
    private int mComplicationId;
    private PointF mComplicationPosition = new PointF();

    public ComplicationInfo(int complicationId, float positionX, float positionY) {
        mComplicationId = complicationId;
        mComplicationPosition.set(positionX, positionY);
    }

    public int getComplicationId() {
        return mComplicationId;
    }

    /**
     * Returns the internal PointF itself, so changes made by a caller move the stored position.
     */
    public PointF getComplicationPosition() {
        return mComplicationPosition;
    }
}
