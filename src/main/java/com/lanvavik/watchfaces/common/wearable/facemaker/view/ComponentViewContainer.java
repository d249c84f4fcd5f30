/*
 * Host contract for component views: gives access to the face and context, makes bitmap objects
 * for views, finds views by component, and recomposes their combined bitmap on request.
 */
package com.lanvavik.watchfaces.common.wearable.facemaker.view;

import android.content.Context;

import com.lanvavik.watchfaces.common.GL.GLBitmapObject;
import com.lanvavik.watchfaces.common.wearable.facemaker.Face;

import java.util.List;

public interface ComponentViewContainer {

    Face getFace();

    Context getContext();

    void tryRenderingToCombinedBitmap();

    GLBitmapObject createBitmapObject(int width, int height, Integer z);

    ComponentView getViewForComponent(Enum component);

    List<ComponentView> getComponentViews();
}
