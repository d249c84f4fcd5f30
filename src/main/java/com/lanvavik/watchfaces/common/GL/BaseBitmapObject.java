/*
 * Owns a fixed-size ARGB_8888 bitmap and a Canvas that draws into it. Subclasses render into the
 * bitmap through the canvas and define placement through the two abstract transform methods. The
 * bitmap starts fully transparent, clear() wipes it back to that state, and onDestroy() releases
 * it.
 */
package com.lanvavik.watchfaces.common.GL;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.annotation.CallSuper;

public abstract class BaseBitmapObject {

    private static final String TAG = BaseBitmapObject.class.getSimpleName();

    protected Bitmap mBitmap;

    protected Canvas mCanvas = null;

    protected final int mBitmapWidth;

    protected final int mBitmapHeight;

    public BaseBitmapObject(final int bitmapWidth, final int bitmapHeight) {
        mBitmapWidth = bitmapWidth;
        mBitmapHeight = bitmapHeight;
        mBitmap = Bitmap.createBitmap(mBitmapWidth, mBitmapHeight, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);
        mBitmap.eraseColor(Color.TRANSPARENT);
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public Canvas getCanvas() {
        return mCanvas;
    }

    public int getBitmapHeight() {
        return mBitmapHeight;
    }

    public int getBitmapWidth() {
        return mBitmapWidth;
    }

    @CallSuper
    public void onDestroy() {
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }

    @CallSuper
    public void clear() {
        if (mBitmap != null) {
            mBitmap.eraseColor(Color.TRANSPARENT);
        }
    }

    public abstract void postTransformTo(float x, float y, float scaleX, float scaleY, float angle);

    public abstract void transformTo(float x, float y, float scaleX, float scaleY, float angle);
}
