/*
 * Holds the geometry and state shared by a legacy watch face: the context, the face rectangle and
 * its centre, the size of the card overlay, and the notification indicator's count and position.
 * setFaceRect also resets the centre, and setNotificationIndicatorCountOffset reads that centre
 * and the face height, so the face rectangle must be set before the indicator position is.
 * Subclasses fill in init and sizeChanged.
 */
package com.lanvavik.watchfaces.common.wearable.legacy;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.lanvavik.clockwise.common.WatchShape;
import com.lanvavik.clockwise.wearable.WatchFace;

public abstract class WatchFaceModel {

    private Context mContext;

    private RectF mFaceRect = new RectF();
    private PointF mCenterPoint = new PointF();
    private Rect mCardSize = new Rect(0, 0, 0, 0);

    private int mNotificationIndicatorCount;
    private PointF mNotificationIndicatorPoint = new PointF();
    private boolean mShowNotificationIndicator = true;

    public Context getContext() {
        return mContext;
    }

    public void setContext(final Context context) {
        this.mContext = context;
    }

    /**
     * A non-null context must be a WatchFace, because the cast throws otherwise.
     */
    public boolean isRound() {
        return mContext != null && ((WatchFace) mContext).getWatchShape() == WatchShape.CIRCLE;
    }

    public RectF getFaceRect() {
        return mFaceRect;
    }

    /**
     * The centre is half the width and half the height, measured from the rectangle's own origin
     * rather than from its left and top.
     */
    public void setFaceRect(RectF faceRect) {
        this.mFaceRect = faceRect;
        setCenter(new PointF(this.mFaceRect.width() / 2, this.mFaceRect.height() / 2));
    }

    public float getFaceWidth() {
        return mFaceRect.width();
    }

    public float getFaceHeight() {
        return mFaceRect.height();
    }

    /**
     * Derived from the width alone, so on a non-square face it does not reflect the height.
     */
    public float getFaceRadius() {
        return getFaceWidth() / 2;
    }

    public PointF getCenter() {
        return mCenterPoint;
    }

    public void setCenter(final PointF centerPoint) {
        this.mCenterPoint = centerPoint;
    }

    public float getCenterX() {
        return mCenterPoint.x;
    }

    public float getCenterY() {
        return mCenterPoint.y;
    }

    public void setCardSize(final Rect cardSize) {
        this.mCardSize = cardSize;
    }

    public final Rect getCardSize() {
        return mCardSize;
    }

    /**
     * The initial all-zero rect reads as hidden. Only a card whose top edge is below 0 counts as
     * visible.
     */
    public final boolean isCardVisible() {
        return mCardSize.top > 0;
    }

    public void setNotificationIndicatorCount(final int count) {
        this.mNotificationIndicatorCount = count;
    }

    /**
     * Returns 0 while the indicator is hidden, so callers that check for a count above zero skip
     * drawing.
     */
    public int getNotificationIndicatorCount() {
        return mShowNotificationIndicator ? mNotificationIndicatorCount : 0;
    }

    /**
     * Places the point on the horizontal centre, offset pixels above the bottom. For a face 320
     * high and an offset of 20, y is 300.
     */
    public void setNotificationIndicatorCountOffset(final float offset) {
        mNotificationIndicatorPoint.set(getCenterX(), getFaceHeight() - offset);
    }

    public PointF getNotificationIndicatorPoint() {
        return mNotificationIndicatorPoint;
    }

    public void setShowNotificationIndicator(final boolean show) {
        this.mShowNotificationIndicator = show;
    }

    public abstract void init(final WatchFace watchFace);

    public abstract void sizeChanged(final WatchFace watchFace);
}
