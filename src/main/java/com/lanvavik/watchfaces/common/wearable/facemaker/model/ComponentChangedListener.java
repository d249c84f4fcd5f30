/*
 * Callback that receives the properties of one component that changed since the last report.
 */
package com.lanvavik.watchfaces.common.wearable.facemaker.model;

import java.util.List;

public interface ComponentChangedListener {

    void onComponentPropertiesChanged(List<ComponentProperty> componentProperties);
}
