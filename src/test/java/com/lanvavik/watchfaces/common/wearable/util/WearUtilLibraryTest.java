/*
 * Checks small wearable helpers under Robolectric with native graphics. TextUtil turns a
 * fractional hour of the day into hour and AM/PM text, and shrinks a paint until text fits a
 * width. LazyResourceBitmap decodes once and caches. ConfigToggleView is inflated from its layout
 * and driven by clicks. Every test uses the application context; the hour test changes the system
 * 24-hour setting through ShadowSettings before each group of calls.
 */
package com.lanvavik.watchfaces.common.wearable.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lanvavik.watchfaces.common.wearable.R;
import com.lanvavik.watchfaces.common.wearable.widget.ConfigToggleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Library pieces of the wearable util and widget families: TextUtil, LazyResourceBitmap and
 * ConfigToggleView inflated from layout/config_toggle_view.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WearUtilLibraryTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void hoursAreFormattedInTwelveAndTwentyFourHourMode() {
        ShadowSettings.set24HourTimeFormat(false);
        // In 12-hour mode 0.25 (a quarter past midnight) reads 12, 13.5 reads 1 and 12 reads 12,
        // so midnight and noon both show as 12.
        assertEquals("12", TextUtil.getFormattedHourText(mContext, 0.25f));
        assertEquals("1", TextUtil.getFormattedHourText(mContext, 13.5f));
        assertEquals("12", TextUtil.getFormattedHourText(mContext, 12f));
        // 11.9 is still AM and the switch to PM happens at exactly 12.
        assertEquals("AM", TextUtil.getAmPmText(mContext, 11.9f));
        assertEquals("PM", TextUtil.getAmPmText(mContext, 12f));

        ShadowSettings.set24HourTimeFormat(true);
        // In 24-hour mode the hour is zero-padded to two digits, so 9.5 reads 09.
        assertEquals("09", TextUtil.getFormattedHourText(mContext, 9.5f));
        assertEquals("13", TextUtil.getFormattedHourText(mContext, 13.5f));
    }

    @Test
    public void paintTextSizeIsLoweredUntilTheTextFitsTheWidth() {
        Paint paint = new Paint();
        paint.setTextSize(100f);
        Rect bounds = new Rect();

        // Shrinks from 100 until "12:00" fits 60px and leaves the text's measured bounds in
        // bounds.
        TextUtil.fitPaintTextSizeToText(paint, "12:00", bounds, 60f);

        assertTrue(paint.getTextSize() < 100f);
        assertTrue(bounds.width() > 0 && bounds.width() <= 60);
        // One unit larger no longer fits, so the size found is within one unit of the largest size
        // that fits.
        Rect oneSizeUp = new Rect();
        paint.setTextSize(paint.getTextSize() + 1f);
        paint.getTextBounds("12:00", 0, 5, oneSizeUp);
        assertTrue(oneSizeUp.width() > 60);
    }

    @Test
    public void resourceBitmapIsDecodedOnFirstUseAndThenKept() {
        LazyResourceBitmap lazy = new LazyResourceBitmap(mContext, R.drawable.btn_clear);

        Bitmap bitmap = lazy.get();

        assertNotNull(bitmap);
        // Only checks that the decoded drawable is square.
        assertEquals(bitmap.getWidth(), bitmap.getHeight());
        // The second get returns the same instance instead of decoding again.
        assertSame(bitmap, lazy.get());
    }

    @Test
    public void toggleShowsItsStateTextAndTogglesFromATapOnItsLabels() {
        ConfigToggleView toggle = (ConfigToggleView) LayoutInflater.from(mContext)
                .inflate(R.layout.config_toggle_view, null);
        TextView state = toggle.findViewById(R.id.config_toggle_textview_state);
        CheckBox checkBox = toggle.findViewById(R.id.config_toggle_checbox);
        List<String> heard = new ArrayList<>();
        // Records the checked value with the state text seen inside the callback, so the log also
        // shows the text changed before the listener ran.
        toggle.setOnCheckChangedListener((button, checked) -> heard.add(checked + ":" + state.getText()));
        toggle.setStates("On", "Off");
        // The toggle starts unchecked, so setting the states shows the off text immediately.
        assertEquals("Off", state.getText().toString());

        // A click on the labels group toggles the check box, not only a click on the box itself.
        toggle.findViewById(R.id.config_toggle_viewgroup_labels).performClick();
        assertTrue(checkBox.isChecked());
        assertEquals("On", state.getText().toString());

        toggle.findViewById(R.id.config_toggle_viewgroup_labels).performClick();
        // setChecked(true) after the second click turns the toggle back on and also notifies the
        // listener, which gives three entries.
        toggle.setChecked(true);
        assertEquals("On", state.getText().toString());
        assertEquals(List.of("true:On", "false:Off", "true:On"), heard);
    }
}
