/*
 * Drives a phone-side DataLayerClient against a WatchFaceChronos run by WearHost, and checks where
 * config ends up: merged into the stored config item, in default shared preferences, and at the
 * face's two config hooks. Config arrives as messages, pushed changes or companion prefs items.
 * Recorder keeps each delivered DataMap as the text sorted gives, plus each preference key, so the
 * assertions compare plain strings. Several tests build ConfigWatchFaceExtension directly and call
 * onLayoutCompleted and onDestroy themselves. They show that changes arriving before layout are
 * held, and that only the newest is delivered.
 */
package com.lanvavik.watchfaces.common.wearable.extensions;

import static com.lanvavik.watchfaces.timer.DataLayerClient.idle;
import static com.lanvavik.watchfaces.timer.DataLayerClient.sorted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.wearable.BatchedDataEvents;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Wearable;
import com.lanvavik.clockwise.common.WearableAPIHelper;
import com.lanvavik.watchfaces.common.wearable.ConfigChangeResponder;
import com.lanvavik.watchfaces.common.wearable.R;
import com.lanvavik.watchfaces.common.wearable.config.CompanionConfigMessageReceivedHandler;
import com.lanvavik.watchfaces.common.wearable.config.ConfigWriteHelper;
import com.lanvavik.watchfaces.common.wearable.config.legacy.CompanionConfigChangedHandler;
import com.lanvavik.watchfaces.timer.DataLayerClient;
import com.lanvavik.watchfaces.timer.WatchFaceChronos;
import com.lanvavik.watchfaces.timer.WearHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.TreeSet;

/**
 * Companion config reaches a running face through ConfigWatchFaceExtension, which holds
 * what comes before layout; and the config library pieces (ConfigWriteHelper, the legacy
 * CompanionConfigChangedHandler).
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigWatchFaceExtensionTest {

    /** Chronos as Wear OS runs it, keeping what reaches its two config hooks. */
    public static class RecordingChronos extends WatchFaceChronos {
        /**
         * Each hosted face keeps its own recorder, which the tests reach as wear.face.recorder.
         */
        final Recorder recorder = new Recorder();

        @Override
        public void onWatchFaceConfigChanged(DataMap config) {
            recorder.onWatchFaceConfigChanged(config);
        }

        @Override
        public void onWatchFaceConfigChanged(SharedPreferences prefs, String key) {
            recorder.onWatchFaceConfigChanged(prefs, key);
        }
    }

    /**
     * Stores each map as the text sorted gives, which the assertions show in key order. Each
     * preference key is stored in arrival order.
     */
    static class Recorder implements ConfigChangeResponder {
        final List<String> configs = new ArrayList<>();
        final List<String> prefKeys = new ArrayList<>();

        @Override
        public void onWatchFaceConfigChanged(SharedPreferences prefs, String key) {
            prefKeys.add(key);
        }

        @Override
        public void onWatchFaceConfigChanged(DataMap config) {
            configs.add(sorted(config));
        }

        /**
         * Throws when no config has arrived, so a test that expected one fails here.
         */
        String lastConfig() {
            return configs.get(configs.size() - 1);
        }
    }

    /**
     * mPhone plays the phone's side of the data layer. Its context, the config path from resources
     * and the default preferences are shared by every test.
     */
    private final DataLayerClient mPhone = new DataLayerClient();
    private final Context mContext = mPhone.context;
    private final String mConfigPath = mContext.getString(R.string.data_path_config);
    private final SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);

    @After
    public void disconnect() {
        mPhone.client.disconnect();
    }

    @Test
    public void companionMessageAndPushAreMergedIntoStoredConfigAndReachTheRunningFace() {
        // The stored item holds kept=stored and shared=1 before the face starts. The merge below
        // must therefore keep kept and take shared=2 from the message.
        mPhone.put(mConfigPath, map("kept", "stored", "shared", 1));
        WearHost<RecordingChronos> wear = new WearHost<>(RecordingChronos.class, true);
        try {
            byte[] delta = map("added", "message", "shared", 2).toByteArray();
            // The message on the suffixed path goes first, and it must leave no item at that path.
            Wearable.MessageApi.sendMessage(mPhone.client, mPhone.nodeId, mConfigPath + "-other", delta);
            Wearable.MessageApi.sendMessage(mPhone.client, mPhone.nodeId, mConfigPath, delta);
            wear.idle();
            // Received keys win, the others are kept; a message on another path is ignored.
            assertEquals("{added=message, kept=stored, shared=2}", sorted(mPhone.items.get(mConfigPath)));
            assertEquals("{added=message, kept=stored, shared=2}", wear.face.recorder.lastConfig());
            assertNull(mPhone.items.get(mConfigPath + "-other"));

            // pushConfigurationChange goes through the same merge: added changes to pushed, kept
            // stays, and the face hears the merged map.
            wear.face.pushConfigurationChange(map("added", "pushed", "shared", 2));
            wear.idle();
            assertEquals("{added=pushed, kept=stored, shared=2}", sorted(mPhone.items.get(mConfigPath)));
            assertEquals("{added=pushed, kept=stored, shared=2}", wear.face.recorder.lastConfig());
        } finally {
            wear.destroy();
        }
    }

    @Test
    public void companionPrefsLandInDefaultPreferencesAndReachTheRunningFace() {
        WearHost<RecordingChronos> wear = new WearHost<>(RecordingChronos.class, false);
        try {
            DataMap prefs = map("label", "on", "count", 5);
            // The prefs map rides inside the companion item under the config prefs key, next to a
            // nested map that preferences can't hold.
            prefs.putDataMap("nested", new DataMap());
            DataMap item = new DataMap();
            item.putDataMap(mContext.getString(R.string.data_key_config_prefs), prefs);
            mPhone.put(mContext.getString(R.string.data_path_config_companion), item);
            wear.idle();

            // The value putObject can't store is skipped; the others land and are reported.
            assertEquals("on", mPreferences.getString("label", null));
            assertEquals(5, mPreferences.getInt("count", 0));
            assertFalse(mPreferences.contains("nested"));
            // Compared as sets, so the order in which keys are reported doesn't matter. nested is
            // not among them.
            assertEquals(new HashSet<>(Arrays.asList("label", "count")), new HashSet<>(wear.face.recorder.prefKeys));
        } finally {
            wear.destroy();
        }
    }

    @Test
    public void aBufferWithCompanionPrefsThenAConfigItemAppliesBoth() {
        List<DataEvent> events = new ArrayList<>();
        // Collects the events the phone's listener sees, so that both puts can be handed to the
        // extension as one buffer.
        Wearable.DataApi.addListener(mPhone.client, buffer -> buffer.forEach(events::add));
        DataMap item = new DataMap();
        item.putDataMap(mContext.getString(R.string.data_key_config_prefs), map("label", "batched", "count", 6));
        mPhone.put(mContext.getString(R.string.data_path_config_companion), item);
        mPhone.put(mConfigPath, map("id", "batched", "n", 4));

        Recorder recorder = new Recorder();
        ConfigWatchFaceExtension extension = new ConfigWatchFaceExtension(mContext, null, recorder);
        // Layout completes before the buffer arrives, so neither event is held back.
        extension.onLayoutCompleted();
        extension.onDataChanged(BatchedDataEvents.buffer(events));
        extension.onDestroy();
        assertEquals("batched", mPreferences.getString("label", null));
        // Only the item at the config path is delivered as a config. The companion item shows up
        // in preferences instead.
        assertEquals("[{id=batched, n=4}]", recorder.configs.toString());
    }

    @Test
    public void changesBeforeLayoutAreHeldAndTheNewestDeliveredAtLayoutCompleted() {
        // The config read on connect, with the extension built as ConfigurableWatchFace builds it.
        mPhone.put(mConfigPath, map("id", "stored", "n", 0));
        Recorder onConnect = new Recorder();
        // The extension needs the helper to be built, yet the helper's connect callback must reach
        // the extension. The one-element array lets the lambda read the extension once it is set.
        ConfigWatchFaceExtension[] connected = new ConfigWatchFaceExtension[1];
        WearableAPIHelper helper = mPhone.helper(client -> connected[0].onConnected(client));
        connected[0] = new ConfigWatchFaceExtension(mContext, helper, onConnect);
        idle();
        // The stored item has been read by now, but nothing is delivered before layout completes.
        assertTrue(onConnect.configs.isEmpty());
        connected[0].onLayoutCompleted();
        assertEquals("[{id=stored, n=0}]", onConnect.configs.toString());
        connected[0].onDestroy();
        helper.onDestroy();

        // Config items changed before layout: the newest is held, and delivered once (layout runs
        // again on every inset or size change); after layout they go straight on.
        Recorder onData = new Recorder();
        ConfigWatchFaceExtension listening = new ConfigWatchFaceExtension(mContext, null, onData);
        // Data changes reach this extension through a listener on the phone's own client, not
        // through a helper.
        Wearable.DataApi.addListener(mPhone.client, listening::onDataChanged);
        mPhone.put(mConfigPath, map("id", "older", "n", 1));
        mPhone.put(mConfigPath, map("id", "newer", "n", 2));
        assertTrue(onData.configs.isEmpty());
        listening.onLayoutCompleted();
        // The second onLayoutCompleted delivers nothing more. The list below holds newer once and
        // older never, while later goes straight on.
        listening.onLayoutCompleted();
        mPhone.put(mConfigPath, map("id", "later", "n", 3));
        assertEquals("[{id=newer, n=2}, {id=later, n=3}]", onData.configs.toString());
        listening.onDestroy();

        // A preference change is held the same way; onDestroy stops listening.
        Recorder onPrefs = new Recorder();
        ConfigWatchFaceExtension unlaidOut = new ConfigWatchFaceExtension(mContext, null, onPrefs);
        // Two separate applies give two preference changes before layout, and only the later key,
        // second, is delivered.
        mPreferences.edit().putString("first", "1").apply();
        mPreferences.edit().putString("second", "2").apply();
        assertTrue(onPrefs.prefKeys.isEmpty());
        unlaidOut.onLayoutCompleted();
        unlaidOut.onDestroy();
        // third is written after onDestroy, so it is not reported.
        mPreferences.edit().putString("third", "3").apply();
        assertEquals(Arrays.asList("second"), onPrefs.prefKeys);
    }

    @Test
    public void configWriteHelperMergesPushesAndPublishesLegacyPreferences() {
        WearableAPIHelper helper = mPhone.helper(client -> { });
        mPhone.put(mConfigPath, map("kept", "stored", "shared", 1));
        DataMap delta = map("added", "delta", "shared", 2);
        // pushConfig merges the delta into the stored item, just as a companion message does.
        ConfigWriteHelper.pushConfig(mContext, delta, helper);
        idle();
        assertEquals("{added=delta, kept=stored, shared=2}", sorted(mPhone.items.get(mConfigPath)));

        // With nothing stored at the path, the merge holds the received keys alone.
        new CompanionConfigMessageReceivedHandler(mContext).onMessageReceived(mConfigPath + "-empty", delta, helper);
        idle();
        assertEquals("{added=delta, shared=2}", sorted(mPhone.items.get(mConfigPath + "-empty")));

        // A legacy value is stored locally and published alone, with a timestamp.
        mPreferences.edit().putString("unrelated", "x").apply();
        ConfigWriteHelper.pushLegacyConfig(mContext, helper, "legacy_count", 7);
        idle();
        assertEquals(7, mPreferences.getInt("legacy_count", 0));
        DataMap published = mPhone.items.get(mContext.getString(R.string.data_path_config_wearable));
        assertEquals("{legacy_count=7}", sorted(published.getDataMap(mContext.getString(R.string.data_key_config_prefs))));
        // A TreeSet puts the keys in order, so the text compares stably.
        assertEquals("[prefs, timestamp]", new TreeSet<>(published.keySet()).toString());
    }

    @Test
    public void legacyCompanionHandlerCopiesAnItemsPrefsMapIntoDefaultPreferences() {
        // Routed as a data-changed dispatcher routes: by the handler's supported paths.
        CompanionConfigChangedHandler handler = new CompanionConfigChangedHandler(mContext);
        Wearable.DataApi.addListener(mPhone.client, events -> {
            for (DataEvent event : events) {
                String path = event.getDataItem().getUri().getPath();
                if (handler.getSupportedPaths().contains(path)) {
                    // The handler gets no helper, yet it still copies the prefs map into
                    // preferences.
                    handler.onDataChanged(path, event, null);
                }
            }
        });
        String companionPath = mContext.getString(R.string.data_path_config_companion);
        DataMap item = new DataMap();
        item.putDataMap(mContext.getString(R.string.data_key_config_prefs), map("theme", "dark", "size", 3));
        mPhone.put(companionPath, item);
        assertEquals("dark", mPreferences.getString("theme", null));
        assertEquals(3, mPreferences.getInt("size", 0));

        // An item without a prefs map changes nothing.
        mPhone.put(companionPath, map("theme", "light", "size", 4));
        assertEquals("dark", mPreferences.getString("theme", null));
    }

    /**
     * Builds a map with one string and one int, the shape that every test's config uses.
     */
    private static DataMap map(String key, String value, String intKey, int intValue) {
        DataMap map = new DataMap();
        map.putString(key, value);
        map.putInt(intKey, intValue);
        return map;
    }
}
