/*
 * Supplies rows for a WearableListView from a list of WearConfigListItemModel objects.
 * onCreateViewHolder inflates the row layout and caches its circle icon and two text views in a
 * holder. onBindViewHolder then copies one model's icon, title and optional value into a recycled
 * holder.
 */
package com.lanvavik.watchfaces.common.wearable.facemaker.config;

import android.content.Context;
import android.support.wearable.view.CircledImageView;
import android.support.wearable.view.WearableListView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvavik.watchfaces.common.wearable.facemaker.R;

import java.util.List;

/**
 * The adapter. Just contain the layout for the row, as well as a ViewHolder.
 */
public class WearConfigAdapter extends WearableListView.Adapter {
    private final LayoutInflater mInflater;

    /**
     * Stores the view lookups done once per inflated row, so binding does not search the view tree
     * again.
     */
    private static class ItemViewHolder extends WearableListView.ViewHolder {
        private CircledImageView mIcon;
        private TextView mTitle;
        private TextView mValue;

        public ItemViewHolder(View itemView) {
            super(itemView);
            mIcon = ((CircledImageView) itemView.findViewById(R.id.circle));
            mTitle = ((TextView) itemView.findViewById(R.id.line1));
            mValue = ((TextView) itemView.findViewById(R.id.line2));
        }
    }

    private List<WearConfigListItemModel> mItems;

    public WearConfigAdapter(Context context, List<WearConfigListItemModel> items) {
        mInflater = LayoutInflater.from(context);
        mItems = items;
    }

    @Override
    public WearableListView.ViewHolder onCreateViewHolder(
            ViewGroup parent, int viewType) {
        // The root of the row layout must be a WearConfigListItemLayout, or this cast fails. The
        // row is inflated without a parent, and the list attaches it.
        WearConfigListItemLayout itemView = (WearConfigListItemLayout)
                mInflater.inflate(R.layout.wear_config_item_layout, null);
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(
            WearableListView.ViewHolder holder, int position) {
        ItemViewHolder itemHolder = (ItemViewHolder) holder;
        WearConfigListItemModel item = mItems.get(position);

        // A drawable takes precedence over a resource id. With neither, the image is cleared so a
        // recycled row does not keep an old icon.
        if (item.getIconDrawable() != null) {
            itemHolder.mIcon.setImageDrawable(item.getIconDrawable());
        } else if (item.getIconResourceId() != null) {
            itemHolder.mIcon.setImageResource(item.getIconResourceId());
        } else {
            itemHolder.mIcon.setImageDrawable(null);
        }
        // With no title resource, the title view is left unchanged.
        if (item.getTitleResourceId() != null) {
            itemHolder.mTitle.setText(item.getTitleResourceId());
        }

        // A row without a value hides the second line with GONE, so the line takes no space.
        if (item.getValueResourceId() != null) {
            itemHolder.mValue.setVisibility(View.VISIBLE);
            itemHolder.mValue.setText(item.getValueResourceId());
        } else {
            itemHolder.mValue.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }
}
