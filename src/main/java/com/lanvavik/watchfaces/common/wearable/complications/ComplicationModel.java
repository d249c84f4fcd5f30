/*
 * Holds the latest data for one complication slot and turns it into pieces a renderer can draw.
 * updateData sorts incoming ComplicationData into one of three draw states, loading icon and small
 * image drawables and caching the short and long texts and titles. Renderers then ask the
 * shouldRender methods and read the getters. A circular copy of the small image is built lazily at
 * the requested size and kept until the data or the width changes. Helpers format ranged values
 * and shorten short texts.
 */
package com.lanvavik.watchfaces.common.wearable.complications;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.wearable.complications.ComplicationData;
import android.support.wearable.complications.ComplicationText;

import java.util.Locale;

public class ComplicationModel {
    // NOTE / You may want to adjust this value to match your design
    private static final int SHORT_TEXT_MAX_LENGTH = 8;
    private static final String ELLIPSIS = "\u2026";
    /**
     * Six kept characters plus the ellipsis make at most seven, below the limit of eight.
     */
    private static final int SHORT_TEXT_TRUNCATE_INDEX = 6;
    /**
     * Placeholder returned by getRangedValueAsString when there is no data.
     */
    public static final String NO_DATA = "- -";
    private final int mComplicationId;
    private ComplicationData mLatestComplicationData;
    private DrawState mDrawState = DrawState.EMPTY;
    private Drawable mIconDrawable = null;
    private Drawable mSmallImageDrawable = null;
    private Bitmap mSmallImageCircularBitmap = null;
    private ComplicationText mShortText = null;
    private ComplicationText mShortTitle = null;
    private ComplicationText mLongTitle = null;
    private ComplicationText mLongText = null;
    /**
     * Set to true only by the data branch of updateData; EMPTY and NO_DATA updates leave it as it
     * was.
     */
    private boolean mDirty;

    public ComplicationModel(int complicationId) {
        mComplicationId = complicationId;
    }

    public int getComplicationId() {
        return mComplicationId;
    }

    public boolean shouldRenderEmpty() {
        return mDrawState == DrawState.EMPTY;
    }

    public boolean shouldRenderNoData() {
        return mDrawState == DrawState.NO_DATA;
    }

    public boolean shouldRenderData() {
        return mDrawState == DrawState.HAS_DATA;
    }

    public Drawable getIconDrawable() {
        return mIconDrawable;
    }

    public Drawable getSmallImageDrawable() {
        return mSmallImageDrawable;
    }

    public ComplicationText getShortText() {
        return mShortText;
    }

    public ComplicationText getShortTitle() {
        return mShortTitle;
    }

    public ComplicationText getLongText() {
        return mLongText;
    }

    public ComplicationText getLongTitle() {
        return mLongTitle;
    }

    public ComplicationData getData() {
        return mLatestComplicationData;
    }

    public void setDirty(boolean isDirty) {
        this.mDirty = isDirty;
    }

    public boolean isDirty() {
        return mDirty;
    }

    /**
     * Null, not-configured and empty data all map to EMPTY, no-data maps to NO_DATA, and both
     * clear every cached field including the stored data; any other type is kept and its fields
     * are read one by one.
     */
    public void updateData(final ComplicationData data, Context context) {
        if (data == null || data.getType() == ComplicationData.TYPE_NOT_CONFIGURED || data.getType() == ComplicationData.TYPE_EMPTY) {
            mDrawState = DrawState.EMPTY;
            clear();
        } else if (data.getType() == ComplicationData.TYPE_NO_DATA) {
            mDrawState = DrawState.NO_DATA;
            clear();
        } else {
            mDrawState = DrawState.HAS_DATA;
            mLatestComplicationData = data;
            // Each field read has its own catch because ComplicationData getters throw
            // IllegalStateException for fields the data's type does not carry, so a missing field
            // becomes null without losing the others.
            try {
                if (data.getIcon() != null) {
                    mIconDrawable = data.getIcon().loadDrawable(context);
                    if (mIconDrawable != null) {
                        // mutate gives this drawable its own state, so later tint or alpha changes
                        // do not reach other drawables loaded from the same source.
                        mIconDrawable.mutate();
                    }
                } else {
                    mIconDrawable = null;
                }
            } catch (IllegalStateException ex) {
                mIconDrawable = null;
            }
            try {
                if (data.getSmallImage() != null) {
                    mSmallImageDrawable = data.getSmallImage().loadDrawable(context);
                } else {
                    mSmallImageDrawable = null;
                }
                // The circular cache is dropped so getCircularSmallImage rebuilds it from the new
                // drawable.
                mSmallImageCircularBitmap = null;
            } catch (IllegalStateException ex) {
                mSmallImageDrawable = null;
                mSmallImageCircularBitmap = null;
            }
            try {
                mShortTitle = data.getShortTitle();
            } catch (IllegalStateException ex) {
                mShortTitle = null;
            }
            try {
                mShortText = data.getShortText();
            } catch (IllegalStateException ex) {
                mShortText = null;
            }
            try {
                mLongTitle = data.getLongTitle();
            } catch (IllegalStateException ex) {
                mLongTitle = null;
            }
            try {
                mLongText = data.getLongText();
            } catch (IllegalStateException ex) {
                mLongText = null;
            }
            setDirty(true);
        }
    }

    private void clear() {
        mIconDrawable = null;
        mSmallImageDrawable = null;
        mSmallImageCircularBitmap = null;
        mShortTitle = null;
        mShortText = null;
        mLongTitle = null;
        mLongText = null;
        mLatestComplicationData = null;
    }

    /**
     * Rebuilds when nothing is cached but a drawable exists, or when the cached width differs from
     * forWidth; a change in height alone reuses the old bitmap. With no small image it returns
     * null.
     */
    public Bitmap getCircularSmallImage(int forWidth, int forHeight) {
        if ((mSmallImageCircularBitmap == null && mSmallImageDrawable != null) || (mSmallImageCircularBitmap != null && forWidth != mSmallImageCircularBitmap.getWidth())) {
            mSmallImageCircularBitmap = getCircularBitmap(convertToBitmap(mSmallImageDrawable, forWidth, forHeight));
        }
        return mSmallImageCircularBitmap;
    }

    private Bitmap convertToBitmap(Drawable drawable, int widthPixels, int heightPixels) {
        Bitmap mutableBitmap = Bitmap.createBitmap(widthPixels, heightPixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mutableBitmap);
        drawable.setBounds(0, 0, widthPixels, heightPixels);
        drawable.draw(canvas);

        return mutableBitmap;
    }

    /**
     * Paints an opaque circle centred in the bitmap whose diameter is the bitmap width, then draws
     * the source with SRC_IN so only pixels inside the circle remain; integer division makes a
     * 41-pixel width give centre 20 and radius 20.
     */
    private Bitmap getCircularBitmap(Bitmap bitmap) {
        final int color = 0xff424242;
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        paint.setColor(color);
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2, bitmap.getWidth() / 2, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    /**
     * Fraction of the range covered by the value, e.g. min 0, max 200 and value 50 give 0.25; the
     * result is not clamped, and non-ranged data or a range of zero or less yields 0.
     */
    public float getRangedValueProgress() {
        if (getData() != null && getData().getType() == ComplicationData.TYPE_RANGED_VALUE) {
            float rangeLength = getData().getMaxValue() - getData().getMinValue();
            if (rangeLength > 0f) {
                return (getData().getValue() - getData().getMinValue()) / rangeLength;
            } else {
                return 0f;
            }
        }
        return 0f;
    }

    /**
     * Null data yields NO_DATA; values strictly between 0 and 1 keep one decimal (0.7 gives
     * "0.7"), and all others are rounded to whole numbers (12.6 gives "13"), using the default
     * locale's decimal separator.
     */
    public String getRangedValueAsString() {
        final String rangeValueString;
        if (getData() == null) {
            rangeValueString = NO_DATA;
        } else {
            float value = getData().getValue();
            if (value > 0f && value < 1f) {
                rangeValueString = String.format(Locale.getDefault(), "%.1f", value);
            } else {
                rangeValueString = String.format(Locale.getDefault(), "%.0f", value);
            }
        }
        return rangeValueString;
    }

    /**
     * Strings of up to eight characters pass through unchanged; longer ones keep six characters,
     * trimmed, plus an ellipsis, so "Alarm  set" becomes "Alarm…". Null is returned as null.
     */
    public String truncateShortText(String shortText) {
        if (shortText == null) {
            return shortText;
        }
        if (shortText.length() > SHORT_TEXT_MAX_LENGTH) {
            return String.format("%s%s", shortText.substring(0, SHORT_TEXT_TRUNCATE_INDEX).trim(), ELLIPSIS);
        } else {
            return shortText;
        }
    }

    /**
     * States chosen by updateData and queried by the shouldRender methods; a new model starts as
     * EMPTY.
     */
    private enum DrawState {
        EMPTY,
        NO_DATA,
        HAS_DATA,
    }
}
