/*
 * Draws and animates two rounded text labels into bitmap objects from a GLBitmapRenderer; each
 * label is the entry of the label list at a page index. The constructor sizes both bitmaps from
 * the renderer's surface width and the scaled toast height. Each render method measures a pill
 * around its label, paints it, invalidates the bitmap and shows it, and updateToastBitmapPositions
 * moves whichever bitmap is visible. Showing the primary toast posts TimeOutRunnable to the
 * handler, which schedules a timer task that starts a quarter-second alpha fade one second later;
 * the two animator listeners apply the alpha and hide the toast when the fade completes.
 * setComponentPropertyLabels must be called before either render method.
 */
package com.lanvavik.watchfaces.common.wearable.facemaker.config;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.text.TextPaint;

import com.lanvavik.watchfaces.common.GL.GLBitmapObject;
import com.lanvavik.watchfaces.common.GL.GLBitmapRenderer;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ToastManager {
    private GLBitmapRenderer mRenderer;
    private Handler mHandler;
    private GLBitmapObject mPrimaryBitmapObject;
    private GLBitmapObject mSecondaryBitmapObject;

    private float mCenterX, mCenterY;

    /**
     * Layout constants below are in units of a 320-wide reference screen; getScreenValue converts
     * them to pixels.
     */
    private static final float SPEC_SIZE = 320f;
    private float mScreenScaleSize = 1f;

    private Paint mToastPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mToastFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mSecondaryToastPaint;
    private Paint mSecondaryToastFramePaint;
    private TextPaint mToastMessagePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private TextPaint mSecondaryToastMessagePaint;

    private Timer mToastTimeoutTimer = new Timer();
    private TimerTask mToastTimeoutTimerTask;
    private ValueAnimator mToastAlphaAnimator;
    private RectF mToastFrameRect = new RectF();
    private RectF mToastRect= new RectF();
    private float mToastEdgeRadius;
    private float mToastFrameEdgeRadius;
    private float mToastMessageOffset;

    private TimeOutRunnable mTimeOutRunnable = new TimeOutRunnable();
    private ToastAnimationUpdateListener mToastAnimationUpdateListener = new ToastAnimationUpdateListener();
    private ToastAnimationListener mToastAnimationListener = new ToastAnimationListener();

    private RectF mSecondaryToastFrameRect = new RectF();
    private RectF mSecondaryToastRect= new RectF();

    private static final int TOAST_BG_COLOR = 0xFF000000;
    private static final float TOAST_WIDTH = 144f;
    private static final float TOAST_FRAME_WIDTH = 2f;
    private static final int TOAST_FRAME_COLOR = 0xFFFFFFFF;
    private static final float TOAST_HEIGHT = 44f;
    private static final float TOAST_MESSAGE_FONT_SIZE = 23f;
    private static final float TOAST_EDGE_RADIUS = 20f;
    private static final float TOAST_FRAME_EDGE_RADIUS = 22f;
    private static final float TOAST_MESSAGE_OFFSET = 6f;
    /**
     * The frame is drawn at about half opacity (127 of 255) and the background at about three
     * quarters (191 of 255).
     */
    private static final int TOAST_FRAME_ALPHA = 0x7F;
    private static final int TOAST_BG_ALPHA = 0xBF;
    /**
     * Delay in milliseconds from the last primary render to the start of the fade, followed by the
     * length of the fade.
     */
    private static final long TOAST_TIMEOUT = 1000L;
    private static final long TOAST_FADE_OUT_DURATION = 250L;
    private static final int TOAST_MESSAGE_COLOR = 0xFFFFFFFF;

    private ArrayList<String> mComponentPropertyLabels;

    /**
     * Page index last drawn into each bitmap. Integer.MIN_VALUE means nothing has been drawn yet,
     * so the first render call draws.
     */
    private int mPrimaryToastPageIndex = Integer.MIN_VALUE;
    private int mSecondaryToastPageIndex = Integer.MIN_VALUE;
    private int mPageIndex = 0;

    /**
     * Scales a reference-screen value to pixels as value / 320 * mScreenScaleSize. With a scale of
     * 400, TOAST_WIDTH 144 becomes 180 and TOAST_FRAME_WIDTH 2 becomes 2.5.
     */
    private float getScreenValue(float value) {
        return (value / SPEC_SIZE) * mScreenScaleSize;
    }

    public ToastManager(GLBitmapRenderer renderer, Handler handler, float screenSize) {
        mRenderer = renderer;
        mHandler = handler;
        mScreenScaleSize = screenSize;

        // Configure the paints
        mToastPaint.setStyle(Paint.Style.FILL);
        mToastPaint.setColor(TOAST_BG_COLOR);
        mToastPaint.setAlpha(TOAST_BG_ALPHA);
        // The secondary paints are copies taken after the primary ones are configured, so both
        // toasts look the same but their paints can be changed independently.
        mSecondaryToastPaint = new Paint(mToastPaint);

        mToastFramePaint.setStyle(Paint.Style.STROKE);
        mToastFramePaint.setStrokeWidth(getScreenValue(TOAST_FRAME_WIDTH));
        mToastFramePaint.setColor(TOAST_FRAME_COLOR);
        mToastFramePaint.setAlpha(TOAST_FRAME_ALPHA);
        mSecondaryToastFramePaint = new Paint(mToastFramePaint);

        mToastMessagePaint.setTextSize(getScreenValue(TOAST_MESSAGE_FONT_SIZE));
        mToastMessagePaint.setTextAlign(Paint.Align.CENTER);
        mToastMessagePaint.setColor(TOAST_MESSAGE_COLOR);
        mSecondaryToastMessagePaint = new TextPaint(mToastMessagePaint);

        // Configure sizes
        mToastEdgeRadius = getScreenValue(TOAST_EDGE_RADIUS);
        mToastFrameEdgeRadius = getScreenValue(TOAST_FRAME_EDGE_RADIUS);
        mToastMessageOffset = getScreenValue(TOAST_MESSAGE_OFFSET);

        // Set up the GL bitmap objects
        float bitmapWidth = renderer.getSurfaceWidth();
        // Bitmap height is the toast height plus one frame stroke above and one below: at scale
        // 320 that is 44 + 2*2 = 48 pixels. The width spans the whole surface so the pill can be
        // centred across it.
        float bitmapHeight = getScreenValue(TOAST_HEIGHT) + getScreenValue(TOAST_FRAME_WIDTH)*2;
        mPrimaryBitmapObject = renderer.createBitmapObject((int)bitmapWidth, (int)bitmapHeight);
        mPrimaryBitmapObject.setOrder(102);
        mSecondaryBitmapObject = renderer.createBitmapObject((int)bitmapWidth, (int)bitmapHeight);
        mSecondaryBitmapObject.setOrder(103);

        renderer.invalidateBitmapObject(mPrimaryBitmapObject);
        renderer.invalidateBitmapObject(mSecondaryBitmapObject);

        // Determine center
        mCenterX = bitmapWidth/2f;
        mCenterY = bitmapHeight/2f;
    }

    /**
     * The list is kept by reference, and the page indexes passed to the render methods index into
     * it.
     */
    protected void setComponentPropertyLabels(ArrayList<String> componentPropertyLabels) {
        mComponentPropertyLabels = componentPropertyLabels;
    }

    /**
     * Changing page hides the secondary toast. The primary toast is redrawn on the next
     * renderPrimaryToastBitmapGL call, because its cached index no longer matches.
     */
    protected void setPageIndex(int index) {
        mPageIndex = index;
        mSecondaryBitmapObject.setVisible(false);
    }

    protected void renderPrimaryToastBitmapGL() {
        // Redraws only when the page differs from the one already in the bitmap. The cached index
        // is updated before drawing, so a page with no label is not tried again until the page
        // changes.
        if (mPrimaryToastPageIndex != mPageIndex) {
            mPrimaryToastPageIndex = mPageIndex;
            try {
                // Measure Toast
                measureToast(mComponentPropertyLabels.get(mPageIndex));

                // Draw this toast
                mPrimaryBitmapObject.clear();
                Canvas c = mPrimaryBitmapObject.getCanvas();
                c.drawRoundRect(mToastRect, mToastEdgeRadius, mToastEdgeRadius, mToastPaint);
                c.drawRoundRect(mToastFrameRect, mToastFrameEdgeRadius, mToastFrameEdgeRadius, mToastFramePaint);
                c.drawText(mComponentPropertyLabels.get(mPageIndex), mCenterX, mCenterY + mToastMessageOffset, mToastMessagePaint);
                mRenderer.invalidateBitmapObject(mPrimaryBitmapObject);

                mPrimaryBitmapObject.setVisible(true);
                // Each successful redraw restarts the one-second countdown to the fade-out.
                startToastTimeOut();
            } catch (IndexOutOfBoundsException e) {
                mPrimaryBitmapObject.setVisible(false);
            }
        }
    }

    /**
     * Works like the primary render but takes an explicit page index and starts no timeout, so the
     * secondary toast stays until setPageIndex or setSecondaryToastVisible hides it.
     */
    protected void renderSecondaryToastBitmapGL(int pageIndex) {
        if (mSecondaryToastPageIndex != pageIndex) {
            mSecondaryToastPageIndex = pageIndex;
            try {
                String text = mComponentPropertyLabels.get(pageIndex);
                measureSecondaryToast(text);

                mSecondaryBitmapObject.clear();
                Canvas c = mSecondaryBitmapObject.getCanvas();
                c.drawRoundRect(mSecondaryToastRect, mToastEdgeRadius, mToastEdgeRadius, mSecondaryToastPaint);
                c.drawRoundRect(mSecondaryToastFrameRect, mToastFrameEdgeRadius, mToastFrameEdgeRadius, mSecondaryToastFramePaint);
                c.drawText(text, mCenterX, mCenterY + mToastMessageOffset, mSecondaryToastMessagePaint);
                mRenderer.invalidateBitmapObject(mSecondaryBitmapObject);
                mSecondaryBitmapObject.setVisible(true);
            } catch (IndexOutOfBoundsException e) {
                mSecondaryBitmapObject.setVisible(false);
            }
        }
    }

    /**
     * Hidden bitmaps are skipped and keep their previous transform; x and each top value are
     * passed straight to transformTo.
     */
    protected void updateToastBitmapPositions(float primaryTop, float secondaryTop, float x) {
        // Update the primary toast position
        if (mPrimaryBitmapObject.isVisible()) {
            mPrimaryBitmapObject.transformTo(0f, 1f, 1f, x, primaryTop);
        }

        // Update the secondary toast position
        if (mSecondaryBitmapObject.isVisible()) {
            mSecondaryBitmapObject.transformTo(0f, 1f, 1f, x, secondaryTop);
        }
    }

    /**
     * Widens the pill beyond TOAST_WIDTH only by the amount the text overflows the space between
     * the rounded ends. At scale 320 that space is 144 - 2*22 = 100, so a 130-pixel label adds 30
     * and gives a 174-pixel pill. On a 320-pixel surface the pill spans x 73..247 and y 2..46
     * around the centre (160, 24).
     */
    private void measureToast(String text) {
        float maximumWidth = getScreenValue(TOAST_WIDTH) - getScreenValue(TOAST_FRAME_EDGE_RADIUS)*2;
        float textWidth = mToastMessagePaint.measureText(text);
        float extraWidth = 0;
        if (textWidth > maximumWidth) {
            extraWidth = textWidth - maximumWidth;
        }

        float toastWidth = getScreenValue(TOAST_WIDTH) + extraWidth;

        float left = mCenterX - toastWidth/2f;
        float top = mCenterY - getScreenValue(TOAST_HEIGHT)/2f;
        float right = mCenterX + toastWidth/2f;
        float bottom = mCenterY + getScreenValue(TOAST_HEIGHT)/2f;

        // The stroke is centred on its path, so insetting the frame by half the stroke width (1 at
        // scale 320) keeps the whole stroke inside the pill bounds. The fill is inset by a full
        // stroke width (2) so it sits inside the frame.
        float widthAdjustment = getScreenValue(TOAST_FRAME_WIDTH)/2f;
        mToastFrameRect.set(left + widthAdjustment, top+widthAdjustment, right - widthAdjustment, bottom - widthAdjustment);

        widthAdjustment = getScreenValue(TOAST_FRAME_WIDTH);
        mToastRect.set(left + widthAdjustment, top+widthAdjustment, right - widthAdjustment, bottom - widthAdjustment);
    }

    /**
     * Mirrors measureToast but writes the secondary rectangles. The text is measured with the
     * primary message paint, which has the same text size as its secondary copy.
     */
    private void measureSecondaryToast(String text) {
        float maximumWidth = getScreenValue(TOAST_WIDTH) - getScreenValue(TOAST_FRAME_EDGE_RADIUS)*2f;
        float textWidth = mToastMessagePaint.measureText(text);
        float extraWidth = 0;
        if (textWidth > maximumWidth) {
            extraWidth = textWidth - maximumWidth;
        }

        float toastWidth = (getScreenValue(TOAST_WIDTH) + extraWidth);

        float left = mCenterX - toastWidth/2f;
        float top = mCenterY - getScreenValue(TOAST_HEIGHT)/2f;
        float right = mCenterX + toastWidth/2f;
        float bottom = mCenterY + getScreenValue(TOAST_HEIGHT)/2f;

        float widthAdjustment = getScreenValue(TOAST_FRAME_WIDTH)/2f;
        mSecondaryToastFrameRect.set(left + widthAdjustment, top+widthAdjustment, right - widthAdjustment, bottom - widthAdjustment);

        widthAdjustment = getScreenValue(TOAST_FRAME_WIDTH);
        mSecondaryToastRect.set(left + widthAdjustment, top+widthAdjustment, right - widthAdjustment, bottom - widthAdjustment);
    }

    /**
     * Finishes the fade. The flag records whether the run was cancelled and is reset each time the
     * fade starts.
     */
    private class ToastAnimationListener implements Animator.AnimatorListener {
        private boolean mCancelled = false;
        @Override
        public void onAnimationStart(Animator animation) {
            mCancelled = false;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // A fade that ran to its end hides the toast, and a cancelled fade leaves it visible.
            // In both cases alpha is restored to 1, so the next showing starts opaque.
            mPrimaryBitmapObject.setVisible(mCancelled);
            mPrimaryBitmapObject.setAlpha(1f);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            mCancelled = true;
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }

    private class ToastAnimationUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // Applies the animator's current value, which falls from 1 to 0, as the primary
            // bitmap's alpha.
            mPrimaryBitmapObject.setAlpha((float)animation.getAnimatedValue());
        }
    }

    private void startToastTimeOut()  {
        // Posting runs the restart on the handler's thread, which is also where the animator is
        // cancelled and started.
        mHandler.post(mTimeOutRunnable);
    }

    private class TimeOutRunnable implements Runnable {
        @Override
        public void run() {
            // Cancelling the pending task restarts the countdown, so rapid page changes keep the
            // toast up until one second after the last change.
            if (mToastTimeoutTimerTask != null) {
                mToastTimeoutTimerTask.cancel();
            }
            // Update listeners are removed before cancel so no further alpha steps are applied,
            // while the lifecycle listener stays attached through cancel. ValueAnimator.cancel on
            // a started animation reports cancel and then end, so the toast is left visible at
            // full alpha.
            if (mToastAlphaAnimator != null) {
                mToastAlphaAnimator.removeAllUpdateListeners();
                mToastAlphaAnimator.cancel();
                mToastAlphaAnimator.removeAllListeners();
            }
            mToastTimeoutTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the timer thread. It builds a 250 ms fade from 1 to 0 and posts the
                    // start to the handler, so the animation runs on the handler's thread.
                    mToastAlphaAnimator = ValueAnimator.ofFloat(1f, 0f);
                    mToastAlphaAnimator.setDuration(TOAST_FADE_OUT_DURATION);
                    mToastAlphaAnimator.addUpdateListener(mToastAnimationUpdateListener);
                    mToastAlphaAnimator.addListener(mToastAnimationListener);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mToastAlphaAnimator.start();
                        }
                    });
                }
            };
            mToastTimeoutTimer.schedule(mToastTimeoutTimerTask, TOAST_TIMEOUT);
        }
    };

    /**
     * Shows or hides the secondary toast without redrawing it.
     */
    public void setSecondaryToastVisible(boolean visible) {
        if (mSecondaryBitmapObject != null) {
            mSecondaryBitmapObject.setVisible(visible);
        }
    }
}
