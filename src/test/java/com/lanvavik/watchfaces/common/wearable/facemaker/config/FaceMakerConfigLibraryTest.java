/*
 * Tests, under Robolectric, the facemaker settings screens: the root settings fragment hosted in a
 * plain Activity, the adapter filling a WearableListView, and the scroll listener that moves a
 * header. tapRow clicks a settings row and returns the intent the activity then started, so each
 * button is checked by where it leads. The adapter test binds three rows, then scrolls to check
 * that only the centred row is full size and fully opaque. The header test feeds scroll calls and
 * reads the header's y.
 */
package com.lanvavik.watchfaces.common.wearable.facemaker.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.wearable.view.CircledImageView;
import android.support.wearable.view.WearableListView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvavik.watchfaces.common.wearable.facemaker.R;
import com.lanvavik.watchfaces.timer.WatchFaceChronos;
import com.lanvavik.watchfaces.timer.config.ChronosConfigActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The facemaker config pieces: RootFaceMakerConfigFragment with xml/settings, WearConfigAdapter
 * with WearConfigListItemModel rows, WearConfigListItemLayout and WearConfigStandardScrollListener.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceMakerConfigLibraryTest {

    /**
     * Supplies the watch face class, which sets the preferences file name, and the activity that
     * the settings buttons open.
     */
    public static class ChronosSettingsFragment extends RootFaceMakerConfigFragment {
        @Override
        public Class<?> getWatchFaceClass() {
            return WatchFaceChronos.class;
        }

        @Override
        public Class<?> getConfigActivityClass() {
            return ChronosConfigActivity.class;
        }
    }

    /**
     * Turns off styles, so the styles button must be missing while the data button stays.
     */
    public static class NoStylesFragment extends ChronosSettingsFragment {
        @Override
        protected boolean supportsStyles() {
            return false;
        }
    }

    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * commitNow makes the fragment's view exist before the test reads its list.
     */
    private static Activity host(RootFaceMakerConfigFragment fragment) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return activity;
    }

    private static Intent tapRow(Activity activity, RootFaceMakerConfigFragment fragment, int row) {
        // Clicking a row, not only its preference, runs the same path a user tap does.
        ListView list = fragment.getView().findViewById(android.R.id.list);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // The intent the row started, read from the activity's shadow; null if nothing started.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void settingsButtonsOpenTheConfigActivityInTheirMode() {
        ChronosSettingsFragment fragment = new ChronosSettingsFragment();
        Activity activity = host(fragment);
        // The fragment's preferences file is named "hero_" plus the watch face class name.
        assertEquals("hero_" + WatchFaceChronos.class.getName(),
                fragment.getPreferenceManager().getSharedPreferencesName());

        Intent data = tapRow(activity, fragment, 0);
        assertEquals(ChronosConfigActivity.class.getName(), data.getComponent().getClassName());
        // The mode is sent as the enum's ordinal; -1 as the default would show a missing extra.
        assertEquals(ConfigMode.COMPLICATIONS.ordinal(), data.getIntExtra("EXTRA_CONFIG_MODE", -1));
        Intent styles = tapRow(activity, fragment, 1);
        assertEquals(ChronosConfigActivity.class.getName(), styles.getComponent().getClassName());
        assertEquals(ConfigMode.STYLES.ordinal(), styles.getIntExtra("EXTRA_CONFIG_MODE", -1));

        NoStylesFragment noStyles = new NoStylesFragment();
        host(noStyles);
        assertNotNull(noStyles.findPreference("button_data_key"));
        assertNull(noStyles.findPreference("button_styles_key"));
    }

    @Test
    public void adapterBindsEachRowAndTheCentredRowScalesUp() {
        Drawable swatch = new ColorDrawable(0xFF2196F3);
        // Icon resource, title and subtitle; the subtitle shows as a visible second line.
        WearConfigListItemModel iconRow = new WearConfigListItemModel(
                R.drawable.btn_clear, R.string.settings_data_title, R.string.settings_styles_title);
        // Built with an icon resource, but the drawable set next is the one that ends up in the
        // circle.
        WearConfigListItemModel drawableRow = new WearConfigListItemModel(
                R.drawable.btn_clear, R.string.settings_styles_title);
        drawableRow.setIconDrawable(swatch);
        // No icon at all leaves the circle without a drawable.
        WearConfigListItemModel bareRow = new WearConfigListItemModel(null, R.string.settings_data_title);
        WearableListView list = new WearableListView(mContext, null);
        list.setAdapter(new WearConfigAdapter(mContext, List.of(iconRow, drawableRow, bareRow)));
        // The list holds its rows in a single child group, read here as the three bound rows.
        ViewGroup rows = (ViewGroup) list.getChildAt(0);
        assertEquals(3, rows.getChildCount());

        View first = rows.getChildAt(0);
        assertEquals("Data", ((TextView) first.findViewById(R.id.line1)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.line2).getVisibility());
        assertEquals("Styles", ((TextView) first.findViewById(R.id.line2)).getText().toString());
        assertNotNull(((CircledImageView) first.findViewById(R.id.circle)).getDrawable());
        View second = rows.getChildAt(1);
        assertEquals("Styles", ((TextView) second.findViewById(R.id.line1)).getText().toString());
        assertEquals(View.GONE, second.findViewById(R.id.line2).getVisibility());
        assertSame(swatch, ((CircledImageView) second.findViewById(R.id.circle)).getDrawable());
        assertNull(((CircledImageView) rows.getChildAt(2).findViewById(R.id.circle)).getDrawable());

        // Row 0 starts centred at full size while the others are scaled to 0.7.
        assertEquals(1f, first.findViewById(R.id.circle).getScaleX(), 0f);
        assertEquals(0.7f, second.findViewById(R.id.circle).getScaleX(), 1e-6f);
        // After centring row 1 the sizes swap, and the row moved off centre also fades to 0.58
        // alpha.
        list.scrollToPosition(1);
        assertEquals(0.7f, first.findViewById(R.id.circle).getScaleY(), 1e-6f);
        assertEquals(0.58f, first.getAlpha(), 1e-6f);
        assertEquals(1f, second.findViewById(R.id.circle).getScaleY(), 0f);
        assertEquals(1f, second.getAlpha(), 0f);
    }

    @Test
    public void headerScrollsUpWithTheListButNeverBelowItsStart() {
        View header = new View(mContext);
        header.setY(20f);
        // The header starts at y 20, which is the limit it may not pass going down.
        WearConfigStandardScrollListener listener = new WearConfigStandardScrollListener(header);

        listener.onAbsoluteScrollChange(10);
        // An absolute scroll of 10 moves the header up by 10, from 20 to 10.
        assertEquals(10f, header.getY(), 0f);
        listener.onScroll(40);
        listener.onAbsoluteScrollChange(999);
        // -30 is 10 less the 40 of onScroll, so the absolute value of 999 did not set the position
        // here.
        assertEquals(-30f, header.getY(), 0f);
        listener.onScroll(-80);
        // Scrolling back 80 from -30 would give 50, but the header stops at its start of 20.
        assertEquals(20f, header.getY(), 0f);
    }
}
