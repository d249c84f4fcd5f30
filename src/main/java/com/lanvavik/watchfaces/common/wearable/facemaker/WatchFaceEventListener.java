package com.lanvavik.watchfaces.common.wearable.facemaker;

import android.graphics.Rect;

import com.lanvavik.clockwise.common.WatchFaceTime;
import com.lanvavik.clockwise.common.WatchMode;
import com.lanvavik.clockwise.common.WatchShape;
import com.lanvavik.watchfaces.common.GL.GLBitmapRenderer;

/**
 * Every method is abstract, so each implementer must define all of them, even events it ignores.
 */
public interface WatchFaceEventListener {

    /**
     * Called once at the instantiation of the underlying classes.
     */
    void onCreate();

    /**
     * Called when the watch face is destroyed.
     */
    void onDestroy();

    /**
     * Called when the watch mode changes.
     */
    void onWatchModeChanged(WatchMode mode);

    /**
     * Called when the time changes.
     */
    void onTimeChanged(WatchFaceTime oldTime, WatchFaceTime newTime, boolean seconds);

    /**
     * Called when the layout changes.
     */

    void onLayout(WatchShape shape, Rect screenBounds, Rect screenInsets);

    /**
     * Called on a screen tap.
     */

    boolean onTapCommand(int tapEvent, int xPos, int yPos);

    //these are set from the gl renderhandler on creation and destruction
    void onRendererReady(GLBitmapRenderer bitmapRenderer);

    /**
     * Any reference kept from onRendererReady should be dropped here, since this renderer is being
     * destroyed.
     */
    void onRendererDestroyed(GLBitmapRenderer bitmapRenderer);
}
