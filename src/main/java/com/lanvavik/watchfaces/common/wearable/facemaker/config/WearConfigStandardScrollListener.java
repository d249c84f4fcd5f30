/*
 * Moves a header view up as the list scrolls. It keeps a running scroll total and never lets the
 * header go below where it started.
 */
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

    public WearConfigStandardScrollListener(View header) {
        mHeader = header;
    }

    @Override
    public void onAbsoluteScrollChange(int scroll) {
        // Only the first absolute report is used, to seed the total and record the header's
        // starting position. Later absolute values are ignored, and onScroll deltas take over.
        if (mInitialHeaderY == null) {
            mCumulativeScrollAmount = scroll;
            mInitialHeaderY = mHeader.getY();
            performScroll();
        }
    }

    @Override
    public void onScroll(int scroll) {
        if (mInitialHeaderY == null) {
            mInitialHeaderY = mHeader.getY();
        }

        mCumulativeScrollAmount += scroll;
        performScroll();
    }

    private void performScroll() {
        // Example: a start Y of 40 and a total of 25 gives 15. A total of -10 would give 50, which
        // is clamped back to 40. There is no upper limit, so the header can move off the screen.
        float headerY = mInitialHeaderY - mCumulativeScrollAmount;
        if (headerY > mInitialHeaderY) {
            headerY = mInitialHeaderY;
        }

        mHeader.setY(headerY);
    }

    @Override
    public void onScrollStateChanged(int scrollState) {

    }

    @Override
    public void onCentralPositionChanged(int centralPosition) {

    }
}
