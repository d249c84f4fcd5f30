/*
 * Declares what a watch face host exposes to face code: redraw requests, user animation and
 * update-rate control, permission checks and requests, the unread notification count, filling and
 * releasing a view bitmap cache at a given size, factories for the face model and view, and access
 * to complication models with their shared behavior.
 */
package com.lanvavik.watchfaces.common.wearable.facemaker;

import android.content.Context;

import com.lanvavik.watchfaces.common.wearable.complications.ComplicationBehavior;
import com.lanvavik.watchfaces.common.wearable.complications.ComplicationModel;
import com.lanvavik.watchfaces.common.wearable.facemaker.model.AnimationData;
import com.lanvavik.watchfaces.common.wearable.facemaker.model.FaceModel;
import com.lanvavik.watchfaces.common.wearable.facemaker.view.FaceView;
import com.lanvavik.watchfaces.common.wearable.facemaker.view.ViewBitmapCache;

import java.util.HashMap;

public interface Face {

    void invalidateView();

    void showComplicationDataProviderChooser(int complicationId);

    void startUserAnimation(long durationMs);

    void setUpdateRate(long updateRate);

    AnimationData getCurrentUserAnimationState(); //set if we are mid user animation

    AnimationData getCurrentStartupAnimationState(); //set if we are mid startup animation

    Boolean getPermissionState(String permission);

    void requestPermission(String permission);

    int getCurrentUnreadNotificationCount();

    /**
     * Receives the target width and height along with the context used to build the cache
     * contents.
     */
    void populateBitmapCache(ViewBitmapCache viewBitmapCache, Context context, int width, int height);

    void releaseBitmapCache(ViewBitmapCache viewBitmapCache);

    FaceModel createFaceModel();

    FaceView createFaceView();

    Context getContext();

    /**
     * Maps integer keys to complication models.
     */
    HashMap<Integer, ComplicationModel> getComplicationModels();

    ComplicationBehavior getComplicationBehavior();
}
