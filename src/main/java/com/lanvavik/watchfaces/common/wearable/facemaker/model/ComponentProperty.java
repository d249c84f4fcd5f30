/*
 * One selectable enum setting of a component, holding its allowed variations, the selected
 * variation and the settings mode it belongs to. Selecting a different variation raises a pending
 * flag. Component.notifyComponentChanged reads that flag and clears it through onDidNotify. Only
 * the selection is serialized; the variations and the mode come back from their field defaults or
 * are filled in again.
 */
package com.lanvavik.watchfaces.common.wearable.facemaker.model;

import com.lanvavik.watchfaces.common.wearable.facemaker.config.ConfigMode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class ComponentProperty<T extends Enum> implements Serializable {
    private static final long serialVersionUID = 0L;

    private T mSelectedPropertyVariation;

    /**
     * Starts true, so a new property is reported by the first notification even before anything is
     * selected.
     */
    private transient boolean mPendingNotifyChange = true;

    /**
     * Transient, so the variations must be filled in again before a stored selection can be set
     * anew.
     */
    private transient List<T> mPropertyVariations = new ArrayList<>();

    private transient ConfigMode mConfigMode = ConfigMode.STYLES;

    public List<T> getPropertyVariations() {
        return mPropertyVariations;
    }

    public T getSelectedPropertyVariation() {
        return mSelectedPropertyVariation;
    }

    public void setSelectedPropertyVariation(T selectedPropertyVariation) {
        // Variations must be populated first; any value outside the list is rejected. Null clears
        // the selection.
        if (selectedPropertyVariation != null && !mPropertyVariations.contains(selectedPropertyVariation)) {
            throw new IllegalArgumentException("Variation " + selectedPropertyVariation.name() + " does not exist for " +
                    this.getClass().getSimpleName());
        }

        // Equal ordinals leave the flag alone, so reselecting the current value sends no report.
        // Setting null always raises the flag, even when the selection is already null.
        if (selectedPropertyVariation == null ||
                mSelectedPropertyVariation == null ||
                mSelectedPropertyVariation.ordinal() != selectedPropertyVariation.ordinal()) {
            mSelectedPropertyVariation = selectedPropertyVariation;
            mPendingNotifyChange = true;
        }
    }

    public boolean isPendingNotifyChange() {
        return mPendingNotifyChange;
    }

    public void onDidNotify() {
        mPendingNotifyChange = false;
    }

    public ConfigMode getConfigMode() {
        return mConfigMode;
    }

    public void setConfigMode(ConfigMode configMode) {
        mConfigMode = configMode;
    }

    public boolean shouldAppearInSettings(ConfigMode configMode) {
        // A property with one variation or none is hidden, since there is nothing to choose. For
        // example, a STYLES property with 3 variations appears in STYLES mode but not in
        // COMPLICATIONS mode.
        return configMode == mConfigMode && mPropertyVariations.size() > 1;
    }
}
