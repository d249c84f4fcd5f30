/*
 * Declares one lookup that returns the enum variation to use for a given component and one of its
 * properties.
 */
package com.lanvavik.watchfaces.common.wearable.facemaker.view;

import com.lanvavik.watchfaces.common.wearable.facemaker.model.Component;
import com.lanvavik.watchfaces.common.wearable.facemaker.model.ComponentProperty;

public interface VariationRenderer {
    Enum getComponentPropertyVariation(Component<?> component, ComponentProperty<?> componentProperty);
}
