/*
 * Lets the user pick the watch face's accent colour from a scrolling list and saves the choice
 * through the wearable data layer. The list items come from the parallel colour arrays in the
 * specs class, so the index of each item is the value that gets stored. When the wearable API
 * connects, the saved data item for this node is read back and the list scrolls to the stored
 * index. A tap writes the tapped position to that same path, logs a metrics event and closes the
 * activity.
 */
package com.lanvavik.watchfaces.timer.config;

import android.os.Bundle;
import android.support.wearable.view.WearableListView;
import android.view.View;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataMap;
import com.lanvavik.clockwise.common.WearableAPIHelper;
import com.lanvavik.watchfaces.common.wearable.config.WearableConfigActivity;
import com.lanvavik.watchfaces.timer.R;
import com.lanvavik.watchfaces.timer.specs.WatchFaceChronosSpecs;
import com.lanvavik.watchfaces.timer.usage.TimerUsageMetricsUtil;

import java.util.ArrayList;
import java.util.List;

public class ChronosConfigActivity extends WearableConfigActivity {

    /**
     * Kept as a field so that onConfigurationChanged can scroll it once the saved setting arrives.
     */
    private WearableListView mListView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.config);

        final View titleView = findViewById(R.id.config_list_textview_header);
        mListView = (WearableListView) findViewById(R.id.config_list_listview);
        mListView.setClickListener(mClickListener);
        mListView.addOnScrollListener(new WearableListView.OnScrollListener() {

            @Override
            public void onScroll(int scroll) {
                //Unused
            }

            // For example, an absolute scroll of 30 puts the title at y = -30, so it moves up with
            // the list; 0 or a negative overscroll keeps it at y = 0.
            @Override
            public void onAbsoluteScrollChange(int scroll) {
                //Move title view offscreen as the list scrolls up
                titleView.setY(scroll > 0 ? -scroll : 0);
            }

            @Override
            public void onScrollStateChanged(int scrollState) {
                //Unused
            }

            @Override
            public void onCentralPositionChanged(int centralPosition) {
                //Unused
            }
        });

        // The adapter receives the whole list once; items are never added or removed afterwards.
        mListView.setAdapter(new ChronosConfigAdapter(this, createListItems()));
    }

    /**
     * Each index i takes the name, hand colour and indicator colour at i, so the name and
     * indicator arrays must be at least as long as ACCENT_COLORS_HAND. The order of the list fixes
     * what each stored integer means.
     */
    private List<ChronosConfigItem> createListItems() {
        List<ChronosConfigItem> chronosConfigItems = new ArrayList<>();
        for (int i = 0; i < WatchFaceChronosSpecs.ACCENT_COLORS_HAND.length; ++i) {
            ChronosConfigItem chronosConfigItem = new ChronosConfigItem(
                    WatchFaceChronosSpecs.ACCENT_COLOR_NAMES[i],
                    WatchFaceChronosSpecs.ACCENT_COLORS_HAND[i],
                    WatchFaceChronosSpecs.ACCENT_COLORS_TIMER_INDICATOR[i]
            );
            chronosConfigItems.add(chronosConfigItem);
        }

        return chronosConfigItems;
    }

    @Override
    public void onWearableAPIConnected(final GoogleApiClient client) {
        // Reads the copy saved on this node, so the list can show the current choice before any
        // tap.
        getWearableAPIHelper().getLocalDataItem(createConfigDataPath(), new WearableAPIHelper.FetchDataMapCallback() {
            @Override
            public void onDataMapFetched(final DataMap dataMap) {
                onConfigurationChanged(dataMap);
            }
        });
    }

    /**
     * Taps on the empty top area do nothing; only taps on an item save a value.
     */
    private WearableListView.ClickListener mClickListener = new WearableListView.ClickListener() {

        @Override
        public void onClick(WearableListView.ViewHolder viewHolder) {
            updateColor(viewHolder);
        }

        @Override
        public void onTopEmptyRegionClick() {
        }
    };

    /**
     * Updates the Color settings
     */
    private void updateColor(final WearableListView.ViewHolder viewHolder) {
        final DataMap dataMap = new DataMap();
        // The adapter position is stored as is, so position 2 saves accent colour index 2.
        dataMap.putInt(getString(R.string.chronos_config_accent_color), viewHolder.getAdapterPosition());

        // The callback is null, so the activity closes without waiting for the write to finish.
        getWearableAPIHelper().putDataMap(createConfigDataPath(), dataMap, null);

        TimerUsageMetricsUtil.getInstance().addMetricsConfigChangedWearableEvent(this, getWearableAPIHelper(), dataMap);

        finish();
    }

    @Override
    public void onConfigurationChanged(final DataMap dataMap) {
        if (dataMap != null) {
            // A DataMap with no value under this key returns 0, which scrolls to the first item.
            mListView.scrollToPosition(dataMap.getInt(getString(R.string.chronos_config_accent_color)));
        }
    }

    private String createConfigDataPath() {
        // The node id is part of the path, so the read in onWearableAPIConnected and the write in
        // updateColor use the same per-node location.
        return "/" + getWearableAPIHelper().getLocalNodeId() + getString(R.string.data_path_config_data);
    }
}
