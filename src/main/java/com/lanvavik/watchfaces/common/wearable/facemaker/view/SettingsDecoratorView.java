/*
 * Draws page and variation position dots over a settings screen. onMeasure turns the 320-unit
 * design constants into pixels for the current view size and sets up both paints. setIndicators
 * stores the current indices and counts and requests a redraw. onDraw paints a vertical column of
 * page dots on the left and a horizontal row of variation dots at the top. Each dot is drawn as an
 * offset shadow circle followed by a white circle.
 */
package com.lanvavik.watchfaces.common.wearable.facemaker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class SettingsDecoratorView extends View {

    /**
     * Sizes are in design units for a 320-unit square screen; getScreenValue converts them to
     * pixels.
     */
    private static final float PAGE_INDICATOR_RADIUS = 3f;
    private static final float PAGE_INDICATOR_RADIUS_SELECTED = 5f;
    private static final float PAGE_INDICATOR_SPACING = 12f;
    private static final float PAGE_INDICATOR_SIDE_MARGIN = 20f;
    /**
     * Translucent black used for the shadow circle drawn under each white dot.
     */
    private static final int PAGE_INDICATOR_SHADOW_COLOR = 0x1E000000;
    private static final int PAGE_INDICATOR_COLOR = 0xFFFFFFFF;

    /**
     * Reference size that all PAGE_INDICATOR_* constants are given against.
     */
    private static final float SPEC_SIZE = 320f;

    private Paint mPageIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mPageIndicatorShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mCenterX;
    private float mCenterY;
    private int mPageCount;
    private int mPageIndex;
    private int mVariationIndex;
    private int mVariationCount;

    /**
     * Pixel values derived in onMeasure. They stay zero until the first measure pass, so dots
     * drawn before then collapse to the origin.
     */
    private float mPageIndicatorRadius;
    private float mPageIndicatorRadiusSelected;
    private float mPageIndicatorSpacing;
    private float mPageIndicatorPageSideMargin;

    /**
     * The smaller of the measured width and height, so the dots scale with the view's shorter
     * side.
     */
    private float mScreenScaleSize;

    public SettingsDecoratorView(final Context context) {
        super(context);
    }

    public SettingsDecoratorView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingsDecoratorView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Ignores the measure modes and takes the offered sizes as they are. It also recomputes every
     * size-dependent value here, which is why onDraw needs a measure pass to have run first.
     */
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        mScreenScaleSize = Math.min(width, height);

        mCenterX = width * 0.5f;
        mCenterY = height * 0.5f;

        // For a 400x400 view the scale is 400, so the margin is 25, the radius 3.75, the selected
        // radius 6.25 and the spacing 15.
        mPageIndicatorPageSideMargin = getScreenValue(PAGE_INDICATOR_SIDE_MARGIN);
        mPageIndicatorRadius = getScreenValue(PAGE_INDICATOR_RADIUS);
        mPageIndicatorRadiusSelected = getScreenValue(PAGE_INDICATOR_RADIUS_SELECTED);
        mPageIndicatorSpacing = getScreenValue(PAGE_INDICATOR_SPACING);

        mPageIndicatorPaint.setStyle(Paint.Style.FILL);
        mPageIndicatorPaint.setColor(PAGE_INDICATOR_COLOR);

        mPageIndicatorShadowPaint.setStyle(Paint.Style.FILL);
        mPageIndicatorShadowPaint.setColor(PAGE_INDICATOR_SHADOW_COLOR);

        setMeasuredDimension(width, height);
    }

    /**
     * Linear scaling: specValue / 320 * mScreenScaleSize. For example, 12 on a 400 px side gives
     * 15.
     */
    private float getScreenValue(final float specValue) {
        return (specValue / SPEC_SIZE) * mScreenScaleSize;
    }

    /**
     * Indices are zero-based. An index outside 0..count-1 just means no dot is drawn enlarged.
     */
    public void setIndicators(final int pageIndex,
                              final int pageCount,
                              final int variationIndex,
                              final int variationCount) {
        mPageIndex = pageIndex;
        mPageCount = pageCount;
        mVariationIndex = variationIndex;
        mVariationCount = variationCount;

        // Requests a redraw so the new selection appears without waiting for another trigger.
        invalidate();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        // A single page gets no indicator, and counts of zero or less draw nothing.
        if (mPageCount > 1) {

            // Centres the column vertically. With 3 pages and a spacing of 15 on a 400 px view,
            // the total is 30, the start is 185, and the dots sit at y 185, 200 and 215.
            float totalHeight = ((mPageCount - 1) * getScreenValue(PAGE_INDICATOR_SPACING));
            float indicatorsStartTopMargin = mCenterY - (totalHeight * 0.5f);

            for (int i = 0; i < mPageCount; i++) {
                if (i == mPageIndex) {
                    // The shadow is shifted 2 raw pixels right (not scaled) and drawn first, so
                    // the white dot covers all but its edge.
                    canvas.drawCircle(mPageIndicatorPageSideMargin + 2, indicatorsStartTopMargin + (mPageIndicatorSpacing * i), mPageIndicatorRadiusSelected, mPageIndicatorShadowPaint);
                    canvas.drawCircle(mPageIndicatorPageSideMargin, indicatorsStartTopMargin + (mPageIndicatorSpacing * i), mPageIndicatorRadiusSelected, mPageIndicatorPaint);
                } else {
                    canvas.drawCircle(mPageIndicatorPageSideMargin + 2, indicatorsStartTopMargin + (mPageIndicatorSpacing * i), mPageIndicatorRadius, mPageIndicatorShadowPaint);
                    canvas.drawCircle(mPageIndicatorPageSideMargin, indicatorsStartTopMargin + (mPageIndicatorSpacing * i), mPageIndicatorRadius, mPageIndicatorPaint);
                }
            }
        }

        // The variation row is centred horizontally and placed at the side margin from the top.
        // Its shadow is shifted 2 px down instead of right.
        if (mVariationCount > 1) {

            float totalWidth = ((mVariationCount - 1) * mPageIndicatorSpacing);
            float indicatorsStartLeftMargin = mCenterX - (totalWidth * 0.5f);

            for (int i = 0; i < mVariationCount; i++) {
                if (i == mVariationIndex) {
                    canvas.drawCircle(indicatorsStartLeftMargin + (mPageIndicatorSpacing * i), mPageIndicatorPageSideMargin + 2, mPageIndicatorRadiusSelected, mPageIndicatorShadowPaint);
                    canvas.drawCircle(indicatorsStartLeftMargin + (mPageIndicatorSpacing * i), mPageIndicatorPageSideMargin, mPageIndicatorRadiusSelected, mPageIndicatorPaint);
                } else {
                    canvas.drawCircle(indicatorsStartLeftMargin + (mPageIndicatorSpacing * i), mPageIndicatorPageSideMargin + 2, mPageIndicatorRadius, mPageIndicatorShadowPaint);
                    canvas.drawCircle(indicatorsStartLeftMargin + (mPageIndicatorSpacing * i), mPageIndicatorPageSideMargin, mPageIndicatorRadius, mPageIndicatorPaint);
                }
            }
        }
    }
}
