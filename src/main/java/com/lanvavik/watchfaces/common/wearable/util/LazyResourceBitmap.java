/*
 * Decodes a bitmap resource on the first get() call and caches the Bitmap for later calls.
 */
package com.lanvavik.watchfaces.common.wearable.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class LazyResourceBitmap {

    private Context mContext;
    private int mResourceId;
    private Bitmap mBitmap;

    public LazyResourceBitmap(Context context, int resourceId) {
        mContext = context;
        mResourceId = resourceId;
    }

    public Bitmap get() {
        // A null decode result leaves the cache empty, so the next call decodes again.
        if (mBitmap == null) {
            mBitmap = BitmapFactory.decodeResource(mContext.getResources(), mResourceId);
        }
        return mBitmap;
    }
}
