/*
 * Checks, under Robolectric, how a face session's metrics leave the watch, by matching the metric
 * strings and items that a DataLayerClient records against regular expressions. The instance
 * initializer stores a config map before the WearableAPIHelper is built. The helper's connection
 * callback forwards to each extension in mExtensions, so an extension added before idle() gets
 * onConnected and sends its loaded event carrying that config. Analytics checks read the newest
 * Tracker that GoogleAnalytics holds. Each test ends with disconnect, which destroys the helper
 * before disconnecting the client.
 */
package com.lanvavik.watchfaces.common.wearable.extensions;

import static com.lanvavik.watchfaces.timer.DataLayerClient.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.wearable.DataMap;
import com.lanvavik.clockwise.common.WatchShape;
import com.lanvavik.clockwise.common.WearableAPIHelper;
import com.lanvavik.watchfaces.common.wearable.R;
import com.lanvavik.watchfaces.common.wearable.WatchFaceAnalytics;
import com.lanvavik.watchfaces.timer.DataLayerClient;
import com.lanvavik.watchfaces.timer.WatchFaceChronos;
import com.lanvavik.watchfaces.timer.WearHost;
import com.lanvavik.watchfaces.timer.usage.TimerUsageMetricsUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * A face session's loaded and unloaded metrics (on the data layer, and through
 * WatchFaceAnalytics with MetricsDirectWatchFaceExtension), the timer events of
 * TimerUsageMetricsUtil, and how WatchFaceAnalytics names and sends.
 */
@RunWith(RobolectricTestRunner.class)
public class MetricsDataLayerWatchFaceExtensionTest {

    /**
     * Regex fragment that matches the timestamp field between session_id and the fields after it;
     * the doubled backslash becomes \d+ in the pattern.
     */
    private static final String STAMP = ";timestamp=\\d+;";

    private final DataLayerClient mPhone = new DataLayerClient();
    private final Context mContext = mPhone.context;
    private final DataMap mConfig = new DataMap();

    {
        // Stored before the helper below is made, so that the helper connects inside each test.
        mConfig.putInt("accent_color", 3);
        // Loaded events below expect raw_config to equal mConfig's text, so the extensions are
        // expected to read the config from the path named by R.string.data_path_config.
        mPhone.put(mContext.getString(R.string.data_path_config), mConfig);
    }

    /** Extensions told of the helper's connection, as the face's dispatcher tells them. */
    private final List<WatchFaceExtension> mExtensions = new ArrayList<>();
    /**
     * The helper is built while mExtensions is still empty, but the lambda reads the list only
     * when the connection completes, so extensions added later in a test are still reached.
     */
    private final WearableAPIHelper mHelper = mPhone.helper(client -> {
        for (WatchFaceExtension extension : mExtensions) {
            extension.onConnected(client);
        }
    });

    @After
    public void disconnect() {
        // The helper is torn down while the client is still connected; the client is closed last.
        mHelper.onDestroy();
        mPhone.client.disconnect();
    }

    @Test
    public void chronosSendsItsTimerEventsUnderItsSessionIdAndSetsUpAnalytics() {
        // Building the face through WearHost is enough to set up analytics, as the tracker checks
        // just below show.
        WearHost<WatchFaceChronos> wear = new WearHost<>(WatchFaceChronos.class, true);
        // Every expected Chronos event carries this same session fragment, taken from the face's
        // own metric session id.
        String session = "session_id=" + wear.face.getMetricSessionId() + STAMP;
        // The tracker's user id is the phone's node id and its screen name is the lowercased face
        // name.
        assertEquals(mPhone.nodeId, lastTracker().get("&uid"));
        assertEquals("chronos", lastTracker().get("&cd"));
        // One tap near the right edge at mid-height, which the comment below reads as setting a
        // 15-minute timer.
        wear.tap(WearHost.SIZE - 8, WearHost.SIZE / 2);
        wear.ambient(true, false, false);
        // Sixteen minutes passes the 15-minute timer, so it expires before the face is destroyed.
        wear.waitMillis(TimeUnit.MINUTES.toMillis(16));
        // Destroying the face produces the timer_session summary checked last.
        wear.destroy();

        // A 15-minute timer set with one tap, committed on leaving interactive, then expired.
        String chronos = "/metrics/wearable/" + mPhone.nodeId + "/chronos/actions/\\d+ ";
        assertHas(chronos + "timer_set " + session + "timer_minutes=15;timer_number_of_taps=1;");
        assertHas(chronos + "timer_expired " + session + "timer_minutes=15;");
        // Canceled and average are left open: teardown counts as a cancel.
        assertHas(chronos + "timer_session " + session + "timer_number_of_times_committed=1;"
                + "timer_number_of_times_expired=1;timer_number_of_times_canceled=\\d+;"
                + "timer_average_expired_timer_duration=\\d+;");
    }

    @Test
    public void timerCanceledAndConfigChangedEventsLandAsItemsUnderTheMetricsPath() {
        // Drains work left over from building the helper, so that only the three events added
        // below are counted by the size check.
        idle();
        TimerUsageMetricsUtil metrics = TimerUsageMetricsUtil.getInstance();
        // The session id and face name are set before any event, since both appear in every event
        // string and the face name becomes a path segment.
        metrics.setSessionId("s-1");
        metrics.setWatchFaceName("probe");
        metrics.addMetricsTimerCanceledByUserEvent(mContext, mHelper);
        metrics.addMetricsConfigChangedWearableEvent(mContext, mHelper, mConfig);
        // A companion event goes under /metrics/companion/ with the given node id instead of the
        // phone's, and a null config yields an empty raw_config.
        metrics.addMetricsConfigChangedCompanionEvent(mContext, mHelper, "watch-node", null);
        // Lets the queued sends reach the client before the assertions read mPhone.metrics.
        idle();

        String wearable = "/metrics/wearable/" + mPhone.nodeId + "/probe/actions/\\d+ ";
        assertEquals(3, mPhone.metrics.size());
        assertHas(wearable + "timer_canceled_by_user session_id=s-1" + STAMP);
        // The wearable config event writes the map as text, here {accent_color=3}.
        assertHas(wearable + "config_changed session_id=s-1" + STAMP + "raw_config=\\{accent_color=3\\};");
        assertHas("/metrics/companion/watch-node/probe/actions/\\d+ config_changed session_id=s-1" + STAMP
                + "raw_config=;");
    }

    @Test
    public void loadedAndUnloadedAreWrittenUnderThePerNodePerFaceMetricsPathWithTheirLabels() throws Exception {
        MetricsDataLayerWatchFaceExtension extension = new MetricsDataLayerWatchFaceExtension(mContext, mHelper,
                "Classic Watch Face", WatchShape.CIRCLE);
        // Registered so that the helper's connection, completed during idle(), calls its
        // onConnected and it sends the loaded event.
        mExtensions.add(extension);
        // Taken before the connection and the sleep, so elapsedMillis is an upper bound on the
        // unloaded duration.
        long start = System.nanoTime();
        idle();
        // The unloaded value must be at least these 40 ms.
        Thread.sleep(40);
        extension.onDestroy();
        long elapsedMillis = (System.nanoTime() - start) / 1000000;
        idle();

        // "Classic Watch Face" is expected to become the path segment "classic".
        String classic = "/metrics/wearable/" + mPhone.nodeId + "/classic/actions/\\d+ ";
        String session = "session_id=" + extension.getMetricSessionId() + STAMP;
        // Pattern.quote is needed because the config text contains braces and '=' that would
        // otherwise be read as regex syntax.
        assertMatches(classic + "loaded " + session + "shape=circle;raw_config=" + Pattern.quote(mConfig + ";"),
                mPhone.metrics.get(0));
        assertMatches(classic + "unloaded " + session, mPhone.metrics.get(1));
        // The second recorded item carries the session duration in milliseconds under "value".
        long value = mPhone.metricsItems.get(1).get("value");
        assertTrue(value + " ms", value >= 40 && value <= elapsedMillis);

        // No name gives "unknown"; no config gives an empty raw config.
        MetricsDataLayerWatchFaceExtension unnamed = new MetricsDataLayerWatchFaceExtension(mContext, mHelper,
                null, WatchShape.SQUARE);
        // Called directly with a null config, without any connection, to get the fallback values.
        unnamed.addMetricsLoadedEvent(null);
        idle();
        assertMatches("/metrics/wearable/" + mPhone.nodeId + "/unknown/actions/\\d+ loaded session_id="
                + unnamed.getMetricSessionId() + STAMP + "shape=square;raw_config=;", mPhone.metrics.get(2));
        // Three entries in total: the unnamed extension sent only the one loaded event.
        assertEquals(3, mPhone.metrics.size());
    }

    @Test
    public void directExtensionSendsLoadedAndUnloadedThroughAnalyticsNotTheDataLayer() throws Exception {
        // Analytics is initialised before the extension is made, so the tracker taken next is the
        // one that receives its hits.
        WatchFaceAnalytics.getInstance().init(mContext, "direct-uid", "Direct");
        Tracker tracker = lastTracker();
        MetricsDirectWatchFaceExtension extension = new MetricsDirectWatchFaceExtension(mContext, mHelper,
                "Direct", WatchShape.SQUARE);
        // Wired to the connection callback like the data layer extension, yet its hits go only to
        // the tracker.
        mExtensions.add(extension);
        idle();
        Thread.sleep(20);
        extension.onDestroy();
        idle();

        String session = "session_id=" + extension.getMetricSessionId() + STAMP;
        List<Map<String, String>> hits = tracker.getSentHits();
        assertEquals(2, hits.size());
        // Copying the hit into a TreeMap sorts its keys, giving a stable string; a loaded hit has
        // value 0.
        assertMatches("\\{&ea=loaded, &ec=wearable, &el=" + session + "shape=square;raw_config="
                + Pattern.quote(mConfig + ";") + ", &ev=0, &t=event\\}", new TreeMap<>(hits.get(0)).toString());
        assertMatches("\\{&ea=unloaded, &ec=wearable, &el=" + session + ", &ev=\\d+, &t=event\\}",
                new TreeMap<>(hits.get(1)).toString());
        // The unloaded hit's value covers at least the 20 ms slept between load and destroy.
        assertTrue(Long.parseLong(hits.get(1).get("&ev")) >= 20);
        // The direct extension writes nothing to the data layer.
        assertEquals("[]", mPhone.metrics.toString());
    }

    @Test
    public void analyticsDropsEventsBeforeInitAndNamesTheScreenFromTheFaceName() {
        // A fresh instance, not the shared one, so its state before init is known.
        WatchFaceAnalytics analytics = new WatchFaceAnalytics();
        // A hit count taken across all trackers, so a drop before init shows as no change wherever
        // a hit might land.
        int hits = allHits();
        analytics.sendEvent("category", "dropped", "label", 1);
        assertEquals(hits, allHits());

        analytics.init(mContext, "uid-1", "Minimal WatchFace");
        Tracker tracker = lastTracker();
        analytics.sendEvent("category", "action", "label", 7);
        assertEquals("uid-1", tracker.get("&uid"));
        // "Minimal WatchFace" gives the screen name "minimal".
        assertEquals("minimal", tracker.get("&cd"));
        assertEquals(1, tracker.getSentHits().size());
        assertEquals("{&ea=action, &ec=category, &el=label, &ev=7, &t=event}",
                new TreeMap<>(tracker.getSentHits().get(0)).toString());

        // An empty face name gives the screen name "unknown", as a null name does for the metrics
        // path.
        analytics.init(mContext, "uid-2", "");
        assertEquals("unknown", lastTracker().get("&cd"));
    }

    /**
     * Passes when any recorded event matches, so events may arrive in any order; on failure the
     * message lists everything recorded.
     */
    private void assertHas(String eventPattern) {
        for (String event : mPhone.metrics) {
            if (event.matches(eventPattern)) {
                return;
            }
        }
        assertTrue(eventPattern + " not in " + mPhone.metrics, false);
    }

    /**
     * String.matches tests the whole string, so each pattern must cover the full event text.
     */
    private static void assertMatches(String pattern, String actual) {
        assertTrue(actual, actual.matches(pattern));
    }

    /**
     * Takes the most recently added tracker; with no trackers the list index is -1 and the call
     * throws.
     */
    private Tracker lastTracker() {
        List<Tracker> trackers = GoogleAnalytics.getInstance(mContext).getTrackers();
        return trackers.get(trackers.size() - 1);
    }

    private int allHits() {
        int hits = 0;
        for (Tracker tracker : GoogleAnalytics.getInstance(mContext).getTrackers()) {
            hits += tracker.getSentHits().size();
        }
        return hits;
    }
}
