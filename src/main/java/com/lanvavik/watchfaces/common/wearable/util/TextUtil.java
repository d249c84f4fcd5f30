/*
 * Static helpers that format hour and AM/PM labels for a watch face, and shrink a Paint's text
 * size until a string fits a given width.
 */
package com.lanvavik.watchfaces.common.wearable.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.format.DateFormat;

import com.lanvavik.watchfaces.common.wearable.R;

public class TextUtil {
    public static String getTwoDigitNumber(int number) {
        return String.format("%02d", number);
    }

    public static String getAmPmText(Context context, float hourOfDay) {
        String amPmString;
        Resources res = context.getResources();
        // Hours below 12 take the AM string and all others take PM, so a fractional hour such as
        // 11.5 still counts as AM.
        amPmString = hourOfDay < 12f ?
                res.getString(R.string.time_format_am) :
                res.getString(R.string.time_format_pm);
        return amPmString;
    }

    public static String getFormattedHourText(Context context, float hourOfDay) {
        // The hour is truncated before the mod, and in 12-hour mode 0 becomes 12: 0.5 gives "12"
        // and 13.7 gives "1", while 24-hour mode turns 13.7 into "13".
        int hour12 = ((int) hourOfDay) % 12;
        String hourText;
        if (DateFormat.is24HourFormat(context)) {
            hourText = getTwoDigitNumber((int) hourOfDay);
        } else {
            if (hour12 == 0) {
                hourText = Integer.toString(hour12 + 12);
            } else {
                hourText = Integer.toString(hour12);
            }
        }
        return hourText;
    }

    public static void fitPaintTextSizeToText(Paint textPaintToUpdate,
                                              String text, Rect textBounds, float maxWidth) {
        textPaintToUpdate.getTextBounds(text, 0, text.length(), textBounds);
        // Lowers the size by one unit per pass and measures again each time, so textBounds ends up
        // holding the bounds at the size that fits.
        while (textBounds.width() > maxWidth) {
            float textSize = textPaintToUpdate.getTextSize();
            textPaintToUpdate.setTextSize(textSize - 1f);
            textPaintToUpdate.getTextBounds(text, 0, text.length(), textBounds);
        }
    }
}
