package com.lanvavik.watchfaces.common.wearable.facemaker.view;

import com.lanvavik.watchfaces.common.wearable.facemaker.model.Component;

/**
 * Factory class that creates a {@code ComponentView} for the given component.
 */
public abstract class ComponentViewFactory<T extends Enum> {

    /**
     * Returns the default {@code ComponentView} for the given face component.
     */
    public abstract ComponentView getFaceComponentView(Component<T> component);

}
