/*
 * Opens the face's alarm and settings activities through WearHost, as the system starts them,
 * under a 320dp square configuration. One test lets a 5-minute timer expire, clicks the alarm
 * screen's first button and checks that the face stops ringing. The other picks the fourth accent
 * colour in the settings list and reads the stored config item back through a WearableAPIHelper.
 * It then checks that a new timer arc is drawn in that colour and that reopening settings centres
 * the saved row.
 */
package com.lanvavik.watchfaces.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataMap;
import com.lanvavik.clockwise.common.WearableAPIHelper;
import com.lanvavik.watchfaces.timer.config.ChronosConfigActivity;
import com.lanvavik.watchfaces.timer.specs.WatchFaceChronosSpecs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.concurrent.TimeUnit;

/**
 * The alarm screen and the Chronos settings screen, opened as Wear OS opens them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h320dp")
public class ScreensTest {

    /**
     * The list's first child holds the colour rows in order, so row 3 is the fourth colour.
     */
    private static ViewGroup rows(Activity settings) {
        return (ViewGroup) ((ViewGroup) settings.findViewById(R.id.config_list_listview)).getChildAt(0);
    }

    @Test
    public void dismissingTheAlarmScreenSilencesTheFace() throws Exception {
        WearHost<WatchFaceChronos> host = new WearHost<>(WatchFaceChronos.class, true);
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        // Tapping the 5 mark and waiting past 5 minutes expires the timer and starts the alarm
        // activity.
        host.tap(WearHost.CENTER + 65, WearHost.CENTER - 113);
        host.waitMillis(TimeUnit.MINUTES.toMillis(5) + 1500);
        ActivityController<? extends Activity> alarm = host.launchStartedActivity();
        assertTrue(shadowOf(vibrator).isVibrating());

        // The first child of the alarm layout's root is clicked as the dismiss button.
        ViewGroup screen = (ViewGroup) ((ViewGroup) alarm.get().findViewById(android.R.id.content)).getChildAt(0);
        ((Button) screen.getChildAt(0)).performClick();
        // The isDestroyed check below depends on the host closing the activity that the click
        // finished.
        host.closeIfFinishing(alarm);

        assertTrue(alarm.get().isDestroyed());
        assertEquals(TimerKeeperState.STOPPED, host.face.mTimeKeeper.getCurrentState());
        assertFalse(shadowOf(vibrator).isVibrating());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        host.destroy();
    }

    @Test
    public void pickingAnAccentColourStoresItAndTheFaceDrawsInIt() throws Exception {
        WearHost<WatchFaceChronos> host = new WearHost<>(WatchFaceChronos.class, true);
        ActivityController<? extends Activity> settings = host.openSettings();
        assertEquals(ChronosConfigActivity.class, settings.get().getClass());
        // Row 3's label equals ACCENT_COLOR_NAMES[3], so list position and colour index line up.
        assertEquals(WatchFaceChronosSpecs.ACCENT_COLOR_NAMES[3],
                ((TextView) rows(settings.get()).getChildAt(3).findViewById(R.id.config_item_name)).getText());

        // Clicking a row picks its colour and finishes the settings screen.
        rows(settings.get()).getChildAt(3).performClick();
        host.closeIfFinishing(settings);
        assertTrue(settings.get().isDestroyed());

        // One-element arrays let the anonymous listener store the result and call the helper that
        // is assigned only after construction.
        final DataMap[] stored = new DataMap[1];
        final WearableAPIHelper[] helper = new WearableAPIHelper[1];
        helper[0] = new WearableAPIHelper(RuntimeEnvironment.getApplication(), new WearableAPIHelper.WearableAPIHelperListener() {
            @Override
            public void onWearableAPIConnected(GoogleApiClient client) {
                // The config item lives at the local node id between slashes, followed by
                // config_data.
                helper[0].getLocalDataItem("/" + helper[0].getLocalNodeId() + "/config_data",
                        new WearableAPIHelper.FetchDataMapCallback() {
                            @Override
                            public void onDataMapFetched(DataMap dataMap) {
                                stored[0] = dataMap;
                            }
                        });
            }

            @Override
            public void onWearableAPIConnectionSuspended(int cause) {
            }

            @Override
            public void onWearableAPIConnectionFailed(ConnectionResult result) {
            }
        });
        // Runs the main looper so the helper connects and the fetch callback fills stored[0].
        host.idle();
        // The default of -1 makes a missing key fail the check instead of passing it.
        assertEquals(3, stored[0].getInt("accent_color", -1));

        // The running face picked the change up: a 15-minute timer's arc is in the new colour.
        host.tap(WearHost.CENTER + 126, WearHost.CENTER);
        host.waitMillis(1000);
        // A second after tapping the 15 mark, pixel (249, 71) must hold
        // ACCENT_COLORS_TIMER_INDICATOR[3].
        assertEquals(WatchFaceChronosSpecs.ACCENT_COLORS_TIMER_INDICATOR[3], host.frame().getPixel(249, 71));

        // Reopened, the list scrolls the saved choice to its centre.
        ActivityController<? extends Activity> reopened = host.openSettings();
        View list = reopened.get().findViewById(R.id.config_list_listview);
        View row = rows(reopened.get()).getChildAt(3);
        // The row's centre is the container's top plus the row's top plus half its height; minus
        // the list's scroll, it must land within 1px of the list's middle.
        int rowCentre = rows(reopened.get()).getTop() + row.getTop() + row.getHeight() / 2;
        assertEquals(list.getHeight() / 2, rowCentre - list.getScrollY(), 1);
        helper[0].onDestroy();
        host.destroy();
    }
}
