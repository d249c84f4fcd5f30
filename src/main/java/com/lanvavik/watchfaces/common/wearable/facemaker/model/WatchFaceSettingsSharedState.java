/*
 * Single process-wide store shared by the settings screens. It holds a preview bitmap and two
 * start-up settings states: one for COMPLICATIONS mode and one shared by every other mode.
 * getInitialSettingsState picks the slot, and setInitialSettingsState overwrites it in place.
 */
package com.lanvavik.watchfaces.common.wearable.facemaker.model;

import android.graphics.Bitmap;

import com.lanvavik.watchfaces.common.wearable.facemaker.config.ConfigMode;

public class WatchFaceSettingsSharedState {

    private Bitmap mPreviewBitmap = null;

    /**
     * Slot 0 is for COMPLICATIONS and slot 1 is for any other mode; both start as zero pages, zero
     * variations and selection 0.
     */
    private InitialSettingsState[] mInitialSettingsStates = {
            new InitialSettingsState(0, 0, 0),
            new InitialSettingsState(0, 0, 0)
    };

    public void setPreviewBitmap(Bitmap previewBitmap) {
        mPreviewBitmap = previewBitmap;
    }

    public Bitmap getPreviewBitmap() {
        return mPreviewBitmap;
    }

    /**
     * The Holder class is initialized by the JVM on the first call, which creates the one instance
     * at that point.
     */
    public static WatchFaceSettingsSharedState getInstance() {
        return Holder.sInstance;
    }

    /**
     * The state object is updated in place, so references returned earlier by
     * getInitialSettingsState see the new values.
     */
    public void setInitialSettingsState(ConfigMode mode, int pageCount, int variationCount, int selectedVariationIndex) {
        InitialSettingsState state = getInitialSettingsState(mode);
        state.set(pageCount, variationCount, selectedVariationIndex);
    }

    public InitialSettingsState getInitialSettingsState(ConfigMode mode) {
        // Any mode other than COMPLICATIONS, including STYLES, maps to the second slot.
        return mode == ConfigMode.COMPLICATIONS ? mInitialSettingsStates[0] : mInitialSettingsStates[1];
    }

    /**
     * Non-static inner class, so each state is tied to the shared instance that built it.
     */
    public class InitialSettingsState {
        private int mSelectedVariationIndex = 0;
        private int mVariationCount = 0;
        private int mPageCount = 0;

        public InitialSettingsState(int pageCount, int variationCount, int selectedVariationIndex) {
            mPageCount = pageCount;
            mSelectedVariationIndex = selectedVariationIndex;
            mVariationCount = variationCount;
        }

        /**
         * The arguments come in the order page count, variation count, selected index, the same
         * order as the constructor.
         */
        public void set(int pageCount, int variationCount, int selectedVariationIndex) {
            mPageCount = pageCount;
            mSelectedVariationIndex = selectedVariationIndex;
            mVariationCount = variationCount;
        }

        public int getPageCount() {
            return mPageCount;
        }

        public int getSelectedVariationIndex() {
            return mSelectedVariationIndex;
        }

        public int getVariationCount() {
            return mVariationCount;
        }
    }

    private static class Holder {
        static final WatchFaceSettingsSharedState sInstance = new WatchFaceSettingsSharedState();
    }
}
