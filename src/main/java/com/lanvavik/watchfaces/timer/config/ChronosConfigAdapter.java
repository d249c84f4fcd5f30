/*
 * Turns the colour items into list rows. Each row is inflated from the item layout, its name label
 * is set, and the item is handed to the row's custom icon view, which draws the two colours.
 */
package com.lanvavik.watchfaces.timer.config;

import android.content.Context;
import android.support.wearable.view.WearableListView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvavik.watchfaces.common.wearable.widget.ConfigListItemViewHolder;
import com.lanvavik.watchfaces.timer.R;

import java.util.List;

public class ChronosConfigAdapter extends WearableListView.Adapter {

    private final LayoutInflater mInflater;
    /**
     * May be null; getItemCount then reports 0, so no row is bound.
     */
    private List<ChronosConfigItem> mItems;

    public ChronosConfigAdapter(final Context context, final List<ChronosConfigItem> items) {
        mInflater = LayoutInflater.from(context);
        mItems = items;
    }

    @Override
    public WearableListView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View view = mInflater.inflate(R.layout.config_item_layout, parent, false);
        // The view holder is given the icon and name ids; onBindViewHolder finds both views by the
        // same ids.
        return new ConfigListItemViewHolder(view, R.id.config_item_icon, R.id.config_item_name);
    }

    @Override
    public void onBindViewHolder(final WearableListView.ViewHolder holder, final int position) {
        final ChronosConfigItem configItem = mItems.get(position);

        TextView textView = (TextView) holder.itemView.findViewById(R.id.config_item_name);
        textView.setText(configItem.getName());

        // The cast needs config_item_icon in the layout to be a ChronosConfigImageView.
        ChronosConfigImageView imageView = (ChronosConfigImageView) holder.itemView.findViewById(R.id.config_item_icon);
        imageView.setConfigItem(configItem);
    }

    @Override
    public int getItemCount() {
        return mItems == null ? 0 : mItems.size();
    }
}
