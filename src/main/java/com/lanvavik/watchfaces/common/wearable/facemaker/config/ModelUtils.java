/*
 * Looks up the ordinal of the selected variation of the Nth property visible in the given config
 * mode, counting across components in settings order.
 */
package com.lanvavik.watchfaces.common.wearable.facemaker.config;

import com.lanvavik.watchfaces.common.wearable.facemaker.model.Component;
import com.lanvavik.watchfaces.common.wearable.facemaker.model.ComponentProperty;
import com.lanvavik.watchfaces.common.wearable.facemaker.model.FaceModel;

public class ModelUtils {

    public static int getSelectedPropertyVariationIndex(FaceModel model, int propertyIndex,
                                                        ConfigMode configMode) {
        int propertyCount = 0;
        for (Component<?> c : model.getComponentsSortedForSettings()) {
            for (ComponentProperty p : c.getComponentProperties()) {
                if (!p.shouldAppearInSettings(configMode)) {
                    continue;
                }

                if (propertyCount == propertyIndex) {
                    return p.getSelectedPropertyVariation().ordinal();
                }

                propertyCount++;
            }
        }
        // Also returned when the index is past the last visible property, so this result can't be
        // told apart from a selection with ordinal 0.
        return 0;
    }
}
