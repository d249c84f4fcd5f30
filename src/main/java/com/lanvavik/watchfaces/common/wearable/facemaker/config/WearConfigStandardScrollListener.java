package com.lanvavik.watchfaces.common.wearable.facemaker.config;

import android.support.wearable.view.WearableListView;
import android.view.View;

/**
 * Just scroll global header
 */
public class WearConfigStandardScrollListener implements WearableListView.OnScrollListener {
    private final View mHeader;
    private Float mInitialHeaderY = null;
    private long mCumulativeScrollAmount = 0L;

    public WearConfigStandardScrollListener(View component) {
        mHeader = component;
    }

    @Override
    public void onAbsoluteScrollChange(int i) {
        // The absolute position is used only to seed the running total before the first scroll
        // event. After that, relative onScroll deltas alone move the header.
        if (mInitialHeaderY == null) {
            mCumulativeScrollAmount = i;
            mInitialHeaderY = mHeader.getY();
            performScroll();
        }
    }

    @Override
    public void onScroll(int i) {
        if (mInitialHeaderY == null) {
            mInitialHeaderY = mHeader.getY();
        }

        mCumulativeScrollAmount += i;
        performScroll();
    }

    private void performScroll() {
        // The header is clamped so it never moves below its starting y. With a start of 20 and a
        // total of 50, y is -30. With a total of -15, y stays 20.
        float ny = mInitialHeaderY - mCumulativeScrollAmount;
        if (ny > mInitialHeaderY) {
            ny = mInitialHeaderY;
        }

        mHeader.setY(ny);
    }

    @Override
    public void onScrollStateChanged(int i) {

    }

    @Override
    public void onCentralPositionChanged(int i) {

    }
}
