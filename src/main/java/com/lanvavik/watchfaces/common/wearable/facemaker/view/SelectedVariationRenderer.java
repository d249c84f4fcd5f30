package com.lanvavik.watchfaces.common.wearable.facemaker.view;

import com.lanvavik.watchfaces.common.wearable.facemaker.model.Component;
import com.lanvavik.watchfaces.common.wearable.facemaker.model.ComponentProperty;

/**
 * {@see VariationRenderer}
 * Returns the selected variation of a component property.
 */
public class SelectedVariationRenderer implements VariationRenderer {

    /**
     * This method will return a variation if found. It will iterate over the different properties of
     * a component and return the selected variation of the one that matches the property passed as
     * argument (componentProperty).
     *
     * @param component Component from where the different properties will be taken
     * @param componentProperty Current property needed
     * @return Selected variation or null
     */
    @Override
    public Enum getComponentPropertyVariation(Component<?> component, ComponentProperty<?> componentProperty) {
        // A null component or property gives null.
        if (    component == null ||
                componentProperty == null) {
            return null;
        }
        // Properties match by identity (==), not equals, so an equal but distinct instance is not
        // found. When nothing matches, the result is null.
        for (ComponentProperty property : component.getComponentProperties()) {
            if (property == componentProperty) {
                return property.getSelectedPropertyVariation();
            }
        }
        return null;
    }
}
