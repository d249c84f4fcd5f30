/*
 * Keeps a single process-wide cache of bitmaps keyed first by page id and then by view id. Every
 * access is synchronized on the outer SparseArray, so callers on different threads see one
 * consistent map. The free methods recycle the bitmaps they drop, so any bitmap obtained through
 * get must not be used after its page, or the whole cache, is freed.
 */
package com.lanvavik.watchfaces.common.wearable.facemaker.view;

import android.graphics.Bitmap;
import android.util.SparseArray;

public class ViewBitmapCache {

    private final SparseArray<SparseArray<Bitmap>> mBitmaps = new SparseArray<SparseArray<Bitmap>>(0);

    /**
     * Created eagerly at class load. The private constructor keeps getInstance as the only way to
     * reach it.
     */
    private static ViewBitmapCache ourInstance = new ViewBitmapCache();

    public static ViewBitmapCache getInstance() {
        return ourInstance;
    }

    private ViewBitmapCache() {
    }

    /**
     * True once any bitmap has been put for the page, until free(pageId) or free() removes the
     * page.
     */
    public boolean contains(final int pageId) {

        synchronized (mBitmaps) {
            return mBitmaps.get(pageId) != null;
        }
    }

    public boolean contains(final int pageId, final int viewId) {

        synchronized (mBitmaps) {
            return mBitmaps.get(pageId) != null && mBitmaps.get(pageId).get(viewId) != null;
        }
    }

    public Bitmap get(final int pageId, final int viewId) {

        synchronized (mBitmaps) {
            return mBitmaps.get(pageId) != null ? mBitmaps.get(pageId).get(viewId) : null;
        }
    }

    /**
     * Creates the page's inner map on first use. A second put for the same ids replaces the entry
     * without recycling the earlier bitmap.
     */
    public void put(final int pageId, final int viewId, Bitmap bitmap) {

        synchronized (mBitmaps) {

            if (mBitmaps.get(pageId) == null) {
                mBitmaps.put(pageId, new SparseArray<Bitmap>(1));
            }

            mBitmaps.get(pageId).put(viewId, bitmap);
        }
    }

    /**
     * Recycles every bitmap on every page, then drops all pages.
     */
    public void free() {

        synchronized (mBitmaps) {

            for (int i = 0; i < mBitmaps.size(); i++) {
                int pageId = mBitmaps.keyAt(i);
                SparseArray<Bitmap> bitmaps = mBitmaps.get(pageId);
                free(bitmaps);
            }

            mBitmaps.clear();
        }
    }

    /**
     * Has no effect for an unknown page id, because the private overload ignores null.
     */
    public void free(final int pageId) {

        synchronized (mBitmaps) {

            free(mBitmaps.get(pageId));
            mBitmaps.remove(pageId);
        }
    }

    /**
     * Recycles each stored bitmap and empties the inner map. The caller must hold the lock on
     * mBitmaps.
     */
    private void free(final SparseArray<Bitmap> bitmaps) {

        if (bitmaps != null) {

            for (int i = 0; i < bitmaps.size(); i++) {
                int viewId = bitmaps.keyAt(i);
                bitmaps.get(viewId).recycle();
            }

            bitmaps.clear();
        }
    }
}
