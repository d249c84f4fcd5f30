/*
 * Picks, for a given component property, the variation a fixed offset away from the one currently
 * selected. It returns null when either input is null, when the property isn't one of the
 * component's, or when the shifted index falls outside the variation list.
 */
package com.lanvavik.watchfaces.common.wearable.facemaker.config;

import com.lanvavik.watchfaces.common.wearable.facemaker.model.Component;
import com.lanvavik.watchfaces.common.wearable.facemaker.model.ComponentProperty;
import com.lanvavik.watchfaces.common.wearable.facemaker.view.VariationRenderer;

public class IndexVariationRenderer implements VariationRenderer {
    private int mOffset;

    public IndexVariationRenderer(int offset) {
        mOffset = offset;
    }

    @Override
    public Enum getComponentPropertyVariation(Component<?> component,
                                              ComponentProperty<?> componentProperty) {
        if (component == null || componentProperty == null) {
            return null;
        }

        // Get the selected property variation's index.
        for (ComponentProperty prop : component.getComponentProperties()) {
            // Matches by reference, not by equals.
            if (prop == componentProperty) {
                int idx = prop.getPropertyVariations().indexOf(prop.getSelectedPropertyVariation());

                try {
                    // With offset 1 and the selection at index 2, this returns the variation at
                    // index 3; a negative sum also ends up in the catch.
                    return (Enum) prop.getPropertyVariations().get(mOffset + idx);
                } catch (IndexOutOfBoundsException e) {
                    // The offset variation is out of range; there is none to return.
                    break;
                }
            }
        }
        return null;
    }
}
