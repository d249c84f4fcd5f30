package com.lanvavik.watchfaces.common.wearable.widget;

import android.support.wearable.view.WearableListView;
import android.view.View;
import android.widget.TextView;

/**
 * Holder for a config list row that shows an icon and a name. The row layout's ids are passed in,
 * so each screen can use its own layout.
 */
public class ConfigListItemViewHolder extends WearableListView.ViewHolder {

    protected final View mIconView;
    protected final TextView mNameView;

    public ConfigListItemViewHolder(View itemView, int iconViewId, int nameViewId) {
        super(itemView);
        mIconView = itemView.findViewById(iconViewId);
        mNameView = (TextView) itemView.findViewById(nameViewId);
    }
}
