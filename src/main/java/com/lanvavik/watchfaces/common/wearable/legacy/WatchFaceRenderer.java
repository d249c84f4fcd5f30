/*
 * Serves as a base for legacy watch face renderers, whose lifecycle hooks (init, ambient mode,
 * card visibility, colours, update, draw) all default to doing nothing. Its one real behaviour is
 * drawing the notification indicator. That indicator is three concentric circles placed just above
 * the model's indicator point, with sizes scaled from a 480-pixel design height.
 */
package com.lanvavik.watchfaces.common.wearable.legacy;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

public abstract class WatchFaceRenderer {

    /**
     * Sizes are in pixels for a face 480 high. A 320-high face gives an outer radius of 8, a
     * middle of about 6.67, an inner of 4 and an offset of about 1.33.
     */
    private static final float INDICATOR_CIRCLE_RADIUS_OUTER = 12.0f;
    private static final float INDICATOR_CIRCLE_RADIUS_MIDDLE = 10.0f;
    private static final float INDICATOR_CIRCLE_RADIUS_INNER = 6.0f;
    private static final float INDICATOR_CIRCLE_BOTTOM_OFFSET = 2.0f;

    /**
     * Created lazily on the first draw and reused after that. Its colour is changed between
     * circles, so the draw order decides the colours.
     */
    private Paint mIndicatorPaint = null;

    public void init(final WatchFaceModel model) {
    }

    public void ambientModeChanged(final WatchFaceModel model) {
    }

    protected void cardVisibilityChanged(final WatchFaceModel model) {
    }

    public void drawWatchFace(final Canvas canvas, final WatchFaceModel model) {
    }

    protected void updateColors(final WatchFaceModel model) {
    }

    public void beginUpdate(final UpdateRate updateRate, final WatchFaceModel model) {
    }

    public void update(final UpdateRate updateRate, final WatchFaceModel model) {
    }

    // Scales a value specified for a 480px-high face to the given height.
    private float getScreenValue(final float height, final float specValue480) {
        return (height != 480.0f) ? (specValue480 / 480.0f) * height : specValue480;
    }

    protected void drawNotificationIndicator(final Canvas canvas,
                                             final WatchFaceModel model,
                                             final int indicatorColor) {

        // Reads the count through the model, so a hidden indicator or a zero count draws nothing.
        if (model.getNotificationIndicatorCount() > 0) {

            final float height = model.getFaceHeight();
            final float outerRadius = getScreenValue(height, INDICATOR_CIRCLE_RADIUS_OUTER);
            final float middleRadius = getScreenValue(height, INDICATOR_CIRCLE_RADIUS_MIDDLE);
            final float innerRadius = getScreenValue(height, INDICATOR_CIRCLE_RADIUS_INNER);
            final float offset = getScreenValue(height, INDICATOR_CIRCLE_BOTTOM_OFFSET);
            final PointF indicatorPoint = model.getNotificationIndicatorPoint();
            // Moves the centre up by the outer radius plus the offset, so the outer circle's
            // lowest edge sits offset pixels above the indicator point.
            final float centerY = indicatorPoint.y - outerRadius - offset;

            if (mIndicatorPaint == null) {
                mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                mIndicatorPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            }

            // Draws the largest circle first, then black, then white, leaving a coloured ring
            // around a black ring around a white centre.
            mIndicatorPaint.setColor(indicatorColor);
            canvas.drawCircle(indicatorPoint.x, centerY, outerRadius, mIndicatorPaint);
            mIndicatorPaint.setColor(Color.BLACK);
            canvas.drawCircle(indicatorPoint.x, centerY, middleRadius, mIndicatorPaint);
            mIndicatorPaint.setColor(Color.WHITE);
            canvas.drawCircle(indicatorPoint.x, centerY, innerRadius, mIndicatorPaint);
        }
    }
}
