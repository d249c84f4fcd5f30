/*
 * Acts as a second participant on the Wearable data layer inside the test process. The constructor
 * connects a GoogleApiClient, records the local node id and registers a data listener that files
 * every written item into items and, for metrics paths, into metrics and metricsItems. Each step
 * that expects callbacks is followed by idle(), which runs queued work on the main looper. helper
 * builds a WearableAPIHelper for code under test, and sorted prints a DataMap in a fixed key
 * order.
 */
package com.lanvavik.watchfaces.timer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.lanvavik.clockwise.common.WearableAPIHelper;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Consumer;

/** The test's client of the in-process data layer: writes items and hears every item written. */
public class DataLayerClient {
    public final Context context = RuntimeEnvironment.getApplication();
    public final GoogleApiClient client = new GoogleApiClient.Builder(context).addApi(Wearable.API).build();
    /**
     * Set by the local node callback, so it stays null until the main looper has run; the
     * constructor idles for that reason.
     */
    public String nodeId;
    /** The last item written at each path while connected. */
    public final Map<String, DataMap> items = new HashMap<>();
    /** Each metrics item written while connected, as "path type label", and its map. */
    public final List<String> metrics = new ArrayList<>();
    public final List<DataMap> metricsItems = new ArrayList<>();

    public DataLayerClient() {
        client.connect();
        Wearable.NodeApi.getLocalNode(client).setResultCallback(result -> nodeId = result.getNode().getId());
        Wearable.DataApi.addListener(client, events -> {
            for (DataEvent event : events) {
                // items keeps only the latest map for each path, overwriting earlier ones, while
                // metrics writes are also appended so repeats and their order survive.
                String path = event.getDataItem().getUri().getPath();
                DataMap item = DataMapItem.fromDataItem(event.getDataItem()).getDataMap();
                items.put(path, item);
                if (path.startsWith("/metrics/")) {
                    metrics.add(path + " " + item.get("type") + " " + item.get("label"));
                    metricsItems.add(item);
                }
            }
        });
        // Runs queued callbacks so the connection and node lookup have completed before the
        // constructor returns.
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void put(String path, DataMap map) {
        // The map is sent as serialised bytes, and the listener sees it once idle runs.
        Wearable.DataApi.putDataItem(client, PutDataRequest.create(path).setData(map.toByteArray()));
        idle();
    }

    /** A helper for the code under test; it connects when the main looper next runs. */
    public WearableAPIHelper helper(final Consumer<GoogleApiClient> onConnected) {
        // Only a successful connection is forwarded; suspension and failure are ignored.
        return new WearableAPIHelper(context, new WearableAPIHelper.WearableAPIHelperListener() {
            @Override
            public void onWearableAPIConnected(GoogleApiClient apiClient) {
                onConnected.accept(apiClient);
            }

            @Override
            public void onWearableAPIConnectionSuspended(int cause) {
            }

            @Override
            public void onWearableAPIConnectionFailed(ConnectionResult result) {
            }
        });
    }

    /** The map's entries in key order, e.g. "{a=1, b=x}". */
    public static String sorted(DataMap map) {
        // A TreeMap orders the keys, so the string does not depend on the DataMap's own iteration
        // order.
        TreeMap<String, Object> entries = new TreeMap<>();
        for (String key : map.keySet()) {
            entries.put(key, map.get(key));
        }
        return entries.toString();
    }
}
