/*
 * Callback fired after a component reports changed property selections.
 */
package com.lanvavik.watchfaces.common.wearable.facemaker.model;

public interface ModelChangedListener {

    void onModelChanged();
}
