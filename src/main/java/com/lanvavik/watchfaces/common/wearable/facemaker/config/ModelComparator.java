/*
 * Orders face models by the selected variation of one settings property. Each model's components
 * are walked in settings order, properties hidden for the config mode are skipped, and the Nth
 * visible property (N being the constructor index) is taken from each side. The result is the
 * difference of the two selected variations' ordinals.
 */
package com.lanvavik.watchfaces.common.wearable.facemaker.config;

import com.lanvavik.watchfaces.common.wearable.facemaker.model.Component;
import com.lanvavik.watchfaces.common.wearable.facemaker.model.ComponentProperty;
import com.lanvavik.watchfaces.common.wearable.facemaker.model.FaceModel;

import java.util.Comparator;

/**
 * A simple model comparator that compares models at a given {@link com.lanvavik.watchfaces.common.wearable.facemaker.model.ComponentProperty}
 * index.
 */
public class ModelComparator implements Comparator<FaceModel> {
    private int mComponentPropertyIndex = 0;
    private ConfigMode mConfigMode;

    public ModelComparator(int componentPropertyIndex, ConfigMode configMode) {
        mComponentPropertyIndex = componentPropertyIndex;
        mConfigMode = configMode;
    }

    @Override
    public int compare(FaceModel lhs, FaceModel rhs) {
        int propertyCount = 0;
        ComponentProperty lhsProperty = null;
        ComponentProperty rhsProperty = null;

        for (Component<?> c : lhs.getComponentsSortedForSettings()) {
            // The inner break only leaves the property loop; this check stops the component walk
            // once a match is found.
            if (lhsProperty != null) {
                break;
            }

            for (ComponentProperty p : c.getComponentProperties()) {
                if (!p.shouldAppearInSettings(mConfigMode)) {
                    continue;
                }

                if (propertyCount == mComponentPropertyIndex) {
                    lhsProperty = p;
                    break;
                }

                propertyCount++;
            }
        }

        // The counter restarts so that the right-hand model is indexed independently of the left.
        propertyCount = 0;
        for (Component<?> c : rhs.getComponentsSortedForSettings()) {
            if (rhsProperty != null) {
                break;
            }

            for (ComponentProperty p : c.getComponentProperties()) {
                if (!p.shouldAppearInSettings(mConfigMode)) {
                    continue;
                }

                if (propertyCount == mComponentPropertyIndex) {
                    rhsProperty = p;
                    break;
                }

                propertyCount++;
            }
        }

        // Both models must expose the indexed property. Ordinals 3 and 1 give 2, so lhs sorts
        // after rhs.
        return lhsProperty.getSelectedPropertyVariation().ordinal() - rhsProperty.getSelectedPropertyVariation().ordinal();
    }
}
