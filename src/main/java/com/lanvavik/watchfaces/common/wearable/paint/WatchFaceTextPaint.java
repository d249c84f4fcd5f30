package com.lanvavik.watchfaces.common.wearable.paint;

import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * Anti-aliased text paint in the given font family, style and alignment.
 */
public class WatchFaceTextPaint extends Paint {

    public WatchFaceTextPaint(String family, int typefaceStyle, Paint.Align align) {
        super(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        setTypeface(Typeface.create(family, typefaceStyle));
        setTextAlign(align);
    }
}
