package com.lanvavik.watchfaces.common.wearable.facemaker.config;

import android.graphics.drawable.Drawable;

/**
 * model for a row in the selection page
 */
public class WearConfigListItemModel {
    /**
     * Every field is nullable. A null means that part of the row is absent, and the adapter skips
     * it or hides it.
     */
    private Integer mIconResourceId;
    private Drawable mIconDrawable;
    private Integer mTitleResourceId;
    private Integer mValueResourceId = null;

    /**
     * Model representing a row in the list. If only an icon resource and title resource are used.
     */
    public WearConfigListItemModel(Integer iconResourceId, Integer titleResourceId) {
        mIconResourceId = iconResourceId;
        mTitleResourceId = titleResourceId;
        mValueResourceId = null;
    }

    /**
     * Model representing a row in the list with an icon resource, title resource and value resource.
     */
    public WearConfigListItemModel(Integer iconResourceId, Integer titleResourceId, Integer valueResourceId) {
        mIconResourceId = iconResourceId;
        mTitleResourceId = titleResourceId;
        mValueResourceId = valueResourceId;
    }

    public Integer getIconResourceId() {
        return mIconResourceId;
    }

    public void setIconResourceId(Integer iconResourceId) {
        mIconResourceId = iconResourceId;
    }

    public Drawable getIconDrawable() {
        return mIconDrawable;
    }

    /**
     * When this is set, the adapter shows this drawable instead of the icon resource id.
     */
    public void setIconDrawable(Drawable iconDrawable) {
        mIconDrawable = iconDrawable;
    }

    public Integer getTitleResourceId() {
        return mTitleResourceId;
    }

    public Integer getValueResourceId() {
        return mValueResourceId;
    }

    public void setValueResourceId(Integer valueResourceId) {
        mValueResourceId = valueResourceId;
    }

}
