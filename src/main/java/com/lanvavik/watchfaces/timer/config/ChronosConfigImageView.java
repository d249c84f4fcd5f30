/*
 * Draws a round icon split diagonally into a hand-colour half and a timer-indicator-colour half
 * into its own bitmap. The bitmap is created in onMeasure, and an item set before that is drawn
 * there. An item set after that is drawn at once in setConfigItem.
 */
package com.lanvavik.watchfaces.timer.config;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ChronosConfigImageView extends ImageView {

    /**
     * With SRC_IN, colour lands only where the bitmap already has alpha, so the white circle acts
     * as a mask.
     */
    private static final PorterDuffXfermode CONFIG_PAINT_XFERMODE = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);

    private Paint mMaskPaint;
    private Paint mConfigPaint;

    private Bitmap mBitmap;
    private Canvas mCanvas;
    private ChronosConfigItem mConfigItem;

    public ChronosConfigImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mConfigPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The paints are set up here, before the bitmap exists, so they are ready for any
        // updateBitmap call, which needs that bitmap.
        mMaskPaint.setColor(Color.WHITE);
        mConfigPaint.setXfermode(CONFIG_PAINT_XFERMODE);

        final int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        final int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        // The bitmap is made only once; later measure passes with other sizes keep the first
        // bitmap.
        if (measuredWidth > 0 && measuredHeight > 0 && mBitmap == null) {
            mBitmap = Bitmap.createBitmap(
                    getMeasuredWidth(),
                    getMeasuredHeight(),
                    Bitmap.Config.ARGB_8888);

            mCanvas = new Canvas(mBitmap);

            setImageBitmap(mBitmap);

            if (mConfigItem != null) {
                updateBitmap(mConfigItem);
            }
        }
    }

    public void setConfigItem(ChronosConfigItem configItem) {
        mConfigItem = configItem;

        if (mBitmap != null) {
            updateBitmap(configItem);
        }
    }

    private void updateBitmap(ChronosConfigItem configItem) {
        final int width = mBitmap.getWidth();
        final int height = mBitmap.getHeight();

        // The square's side is the view's diagonal, so the square still covers the view after it
        // is turned 45 degrees. For 100 x 100: side = 141 and offset = -(41)/2 = -20. The halves
        // then run from y = -20 to 50 and from y = 50 to 121 before rotation.
        final int squareSide = (int) Math.sqrt(width * width + height * height);
        final int squareOffsetX = -(squareSide - width) / 2;
        final int squareOffsetY = -(squareSide - height) / 2;

        // save and restore undo the rotation, so the next redraw starts unrotated.
        mCanvas.save();

        // The white circle is redrawn each time, and it covers the colours from the previous item
        // before the new ones are masked onto it.
        mCanvas.drawCircle(width / 2, height / 2, Math.min(width, height) / 2, mMaskPaint);

        mCanvas.rotate(-45f, width / 2, height / 2);

        mConfigPaint.setColor(configItem.getHandColor());
        mCanvas.drawRect(squareOffsetX, squareOffsetY, squareOffsetX + squareSide, squareOffsetY + squareSide / 2, mConfigPaint);

        mConfigPaint.setColor(configItem.getTimerIndicatorColor());
        mCanvas.drawRect(squareOffsetX, squareOffsetY + squareSide / 2, squareOffsetX + squareSide, squareOffsetY + squareSide, mConfigPaint);

        mCanvas.restore();
    }
}
