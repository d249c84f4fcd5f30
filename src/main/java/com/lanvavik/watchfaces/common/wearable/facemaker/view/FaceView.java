/*
 * Coordinates a watch face made of component views that draw into renderer-owned bitmap objects,
 * and handles taps and the complication-editing overlay. The host calls onCreate, onLayout and
 * onRendererReady to store the shape, bounds and renderer. updateComponentViews then creates one
 * view per component type through the subclass's factory and runs each new view through the same
 * lifecycle. Every bitmap object is made through createBitmapObject, which records it in a
 * lock-guarded list so transforms, alpha, visibility, masking and destruction can be applied to
 * all of them at once. Taps are routed by config mode: complication editing opens the provider
 * chooser, while normal mode lets views react first and then fires the nearest complication's tap
 * action.
 */
package com.lanvavik.watchfaces.common.wearable.facemaker.view;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.support.wearable.complications.ComplicationData;
import android.support.wearable.complications.ComplicationHelperActivity;
import android.support.wearable.complications.ComplicationProviderInfo;
import android.text.format.DateUtils;
import android.util.Log;

import com.lanvavik.clockwise.common.WatchFaceTime;
import com.lanvavik.clockwise.common.WatchMode;
import com.lanvavik.clockwise.common.WatchShape;
import com.lanvavik.watchfaces.common.GL.GLBitmapObject;
import com.lanvavik.watchfaces.common.GL.GLBitmapRenderer;
import com.lanvavik.watchfaces.common.GL.TransformState;
import com.lanvavik.watchfaces.common.wearable.complications.ComplicationBehavior;
import com.lanvavik.watchfaces.common.wearable.complications.ComplicationInfo;
import com.lanvavik.watchfaces.common.wearable.complications.ComplicationModel;
import com.lanvavik.watchfaces.common.wearable.complications.ComplicationProviderInfoStore;
import com.lanvavik.watchfaces.common.wearable.facemaker.Face;
import com.lanvavik.watchfaces.common.wearable.facemaker.R;
import com.lanvavik.watchfaces.common.wearable.facemaker.WatchFaceEventListener;
import com.lanvavik.watchfaces.common.wearable.facemaker.config.ConfigMode;
import com.lanvavik.watchfaces.common.wearable.facemaker.config.ElapsedMetrics;
import com.lanvavik.watchfaces.common.wearable.facemaker.model.Component;
import com.lanvavik.watchfaces.common.wearable.facemaker.model.FaceModel;
import com.lanvavik.watchfaces.common.wearable.util.DisplayUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * This class represents a watchface, it is responsible for drawing and changing the characteristics
 * of every component. In order to read the properties of every component it needs a
 * ComponentViewFactory
 *
 * {@see ComponentViewFactory}
 */
public abstract class FaceView implements ComponentViewContainer, WatchFaceEventListener {
    private static final String TAG = FaceView.class.getSimpleName();
    /**
     * ARGB black whose alpha byte 0x1e (30 of 255) gives a light dim; it is drawn onto the overlay
     * in complication-editing mode.
     */
    private static final int COMPLICATION_CONFIG_DIM_COLOR = 0x1e000000;

    /**
     * Views are matched to components by type. This list is read and changed without a lock,
     * unlike the bitmap object list.
     */
    private List<ComponentView> mComponentViews = new ArrayList<>();

    protected WatchShape mWatchShape;
    protected Rect mScreenBounds;
    protected Rect mScreenInsets;
    protected GLBitmapRenderer mGLBitmapRenderer = null;
    protected Face mFace;

    /**
     * Visibility given to newly created bitmap objects; setVisible only updates it while no
     * objects exist.
     */
    private boolean mInitialBitmapVisibility = true;
    /**
     * Holds every bitmap object created through createBitmapObject; all access is guarded by
     * synchronizing on the list itself.
     */
    private final List<GLBitmapObject> mBitmapObjects = new ArrayList<>(5);

    /**
     * Redraw interval in milliseconds: the minimum over all views, capped at one second.
     */
    private long mUpdateRate = DateUtils.SECOND_IN_MILLIS;

    private FaceModel mFaceModel = null;
    private Bitmap mAddComplicationBitmap = null;
    private Bitmap mAddedComplicationBitmap = null;
    private Paint mComplicationIconsBitmapPaint = null;
    /**
     * Kept so views created later in updateComponentViews start in the same mode.
     */
    private ConfigMode mCurrentConfigMode = ConfigMode.NONE;
    /**
     * Squared tap radius in pixels; zero or less means it has not yet been computed from the
     * display density.
     */
    private float mMinimumPixelsForTapSquared = -1;
    /**
     * The complication-editing overlay, created lazily and dropped when the renderer is destroyed.
     */
    private GLBitmapObject mAddComplicationBitmapObject = null;
    /**
     * Passed to each new bitmap object; objects made with false are the ones drawNonGL paints onto
     * a canvas.
     */
    private boolean mRenderWithGL = true;
    /**
     * Reused for each object in drawNonGL so no matrix is allocated while drawing.
     */
    private Matrix mCombinedMatrix = new Matrix();
    private Paint mCombinedBitmapPaint = null;

    private Rect mTempDstRect = new Rect();
    /**
     * Null until postTransformTo is first called; after that it is applied to every object
     * created.
     */
    private TransformState mPostTransformState;

    /**
     * Paint and path are built together on first use, sized from the first canvas seen.
     */
    private Paint mRoundMaskPaint;
    private Path mRoundMaskPath;

    public void setRenderWithGL(boolean renderWithGL) {
        mRenderWithGL = renderWithGL;
    }

    /**
     * Squared Euclidean distance; comparing squares avoids a square root. For example, (0,0) to
     * (3,4) gives 25.
     */
    private static float getDistanceSquared(float x1, float y1, float x2, float y2) {
        return (x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1);
    }

    /**
     * Stores the transform so createBitmapObject can apply it to objects made later, then pushes
     * it onto every existing object. The TransformState setter takes translation before scale, so
     * values are read back through its getters instead of being passed straight through.
     */
    public void postTransformTo(float angle, float scaleX, float scaleY, float x, float y) {
        if (mPostTransformState == null) {
            mPostTransformState = new TransformState();
        }
        mPostTransformState.set(angle, x, y, scaleX, scaleY);
        synchronized (mBitmapObjects) {
            for (GLBitmapObject bitmapObject : mBitmapObjects) {
                bitmapObject.postTransformTo(mPostTransformState.getAngleDegrees(),
                                             mPostTransformState.getScaleX(),
                                             mPostTransformState.getScaleY(),
                                             mPostTransformState.getTranslationX(),
                                             mPostTransformState.getTranslationY());
            }
        }
    }

    @Override
    public Face getFace() {
        return mFace;
    }

    public void setFace(Face face) {
        mFace = face;
    }

    /**
     * Views created afterwards pick up the stored mode in updateComponentViews.
     */
    public void setConfigMode(ConfigMode configMode) {
        mCurrentConfigMode = configMode;
        for (ComponentView componentView : mComponentViews) {
            componentView.setConfigMode(configMode);
        }
    }

    public abstract ComponentViewFactory getComponentViewFactory();

    /**
     * Views draw in list order, which is the order in which they were created.
     */
    public void onDraw(GLBitmapRenderer glBitmapRenderer) {
        for (ComponentView componentView : mComponentViews) {
            componentView.onDraw(glBitmapRenderer);
        }
    }

    /**
     * Marks every existing object to be drawn a second time, shifted by (x, y) with no rotation
     * and unit scale; objects created afterwards are not marked.
     */
    public void setRenderAgainOffset(float x, float y) {

        synchronized (mBitmapObjects) {
            for (GLBitmapObject bitmapObject : mBitmapObjects) {
                bitmapObject.setRenderAgain(true);
                bitmapObject.renderAgainTransformTo(0, 1, 1, x, y);
            }
        }
    }

    /**
     * Turns the second draw off for every object currently in the list.
     */
    public void stopRenderAgain() {
        synchronized (mBitmapObjects) {
            for (GLBitmapObject bitmapObject : mBitmapObjects) {
                bitmapObject.setRenderAgain(false);
            }
        }
    }

    /**
     * Recomputed by updateComponentViews; it is one second until the first call.
     */
    public long getUpdateRate() {
        return mUpdateRate;
    }

    /**
     * This is the main method responsible for manage the components based on the properties. This
     * function should be called every time a property changes. It will internally call
     * {@link ComponentViewFactory#getFaceComponentView(Component)} to create the different views.
     *
     * {@see ComponentView}
     * @param faceModel Current state of the face to be rendered
     */
    public void updateComponentViews(FaceModel faceModel) {
        ElapsedMetrics.getInstance().log(TAG, "IN updateComponentViews");
        Log.v(TAG, "updateComponentViews (" + Thread.currentThread()
                                                    .getName() + ")");

        // Kept for tap handling and complication lookups, both of which return early while it is
        // null.
        mFaceModel = faceModel;

        ComponentViewFactory componentViewFactory = getComponentViewFactory();
        // Matches by component type with ==. Every view of that type is updated, and a new view is
        // created only when none matches. Views whose type is absent from the model stay in the
        // list.
        for (Component component : faceModel.getComponents()) {
            boolean updatedExistingView = false;
            for (ComponentView componentView : mComponentViews) {
                if (componentView.getComponent()
                        .getType() == component.getType()) {
                    updatedExistingView = true;
                    componentView.setComponent(component);
                }
            }
            if (!updatedExistingView) { // Create component view ( only in creation )
                // A new view goes through mode, component, onCreate, renderer and layout in that
                // order, using the stored shape, bounds and insets. The renderer passed is null if
                // onRendererReady has not run or the renderer was destroyed.
                ComponentView componentView = componentViewFactory.getFaceComponentView(component);
                ElapsedMetrics.getInstance().log(TAG, "updateComponentViews ctor done");
                componentView.setConfigMode(mCurrentConfigMode);
                componentView.setComponent(component);
                ElapsedMetrics.getInstance().log(TAG, "updateComponentViews setComponent done");
                componentView.onCreate(this);
                ElapsedMetrics.getInstance().log(TAG, "updateComponentViews onCreate done");
                componentView.onRendererReady(mGLBitmapRenderer);
                ElapsedMetrics.getInstance().log(TAG, "updateComponentViews onRendererReady done");
                componentView.onLayout(mWatchShape, mScreenBounds, mScreenInsets);
                ElapsedMetrics.getInstance().log(TAG, "updateComponentViews onLayout done");
                mComponentViews.add(componentView);
            }
        }

        // Recalculate update rate
        mUpdateRate = DateUtils.SECOND_IN_MILLIS;
        // Takes the smallest rate, starting from one second. Views at 1000 and 16 ms give 16 ms,
        // while views all slower than a second still give 1000 ms.
        for (ComponentView componentView : mComponentViews) {
            long componentUpdateRate = componentView.getUpdateRate();
            if (componentUpdateRate < mUpdateRate) {
                mUpdateRate = componentUpdateRate;
            }
        }
        ElapsedMetrics.getInstance().log(TAG, "OUT updateComponentViews");
    }

    // Watchface Events

    @CallSuper
    @Override
    public void onCreate() {
        Log.v(TAG, "onCreate (" + Thread.currentThread()
                                         .getName() + ")");
    }

    @CallSuper
    @Override
    public void onLayout(WatchShape watchShape, Rect screenBounds, Rect screenInsets) {
        Log.v(TAG, "onLayout (" + Thread.currentThread()
                                        .getName() + ")");
        // Stored by reference; used to lay out views created later and for all tap and position
        // math.
        mWatchShape = watchShape;
        mScreenBounds = screenBounds;
        mScreenInsets = screenInsets;
    }

    @Override
    public void onDestroy() {
        Log.v(TAG, "onDestroy (" + Thread.currentThread()
                                          .getName() + ")");
        // Tears down and drops every view, then clears the model, face and renderer references.
        for (ComponentView componentView : mComponentViews) {
            componentView.onDestroy();
        }
        mComponentViews.clear();
        mGLBitmapRenderer = null;
        mFaceModel = null;
        mFace = null;
    }

    @Override
    public void onRendererReady(GLBitmapRenderer glBitmapRenderer) {
        Log.v(TAG, "onRendererReady (" + Thread.currentThread()
                                                .getName() + ")");
        // Stored for views created afterwards; views that already exist are not handed the
        // renderer here.
        mGLBitmapRenderer = glBitmapRenderer;
    }

    @Override
    public void onRendererDestroyed(GLBitmapRenderer glBitmapRenderer) {
        Log.v(TAG, "onRendererDestroyed (" + Thread.currentThread()
                                                    .getName() + ")");
        // Views release their own renderer resources before the shared list is emptied.
        for (ComponentView componentView : mComponentViews) {
            componentView.onRendererDestroyed(glBitmapRenderer);
        }
        synchronized (mBitmapObjects) {
            // Objects can only be destroyed through the renderer still held; if it is already
            // null, the list is just cleared.
            if (mBitmapObjects.size() > 0 && mGLBitmapRenderer != null) {
                for (GLBitmapObject bitmapObject : mBitmapObjects) {
                    mGLBitmapRenderer.destroyBitmapObject(bitmapObject);
                }
            }
            mBitmapObjects.clear();
        }
        // The overlay was among the objects destroyed above; the next one comes from the new
        // renderer.
        mAddComplicationBitmapObject = null;
        mGLBitmapRenderer = null;
    }

    @Override
    public void onWatchModeChanged(WatchMode watchMode) {
        Log.v(TAG, "onWatchModeChanged (" + Thread.currentThread()
                                                   .getName() + ")");
        for (ComponentView componentView : mComponentViews) {
            componentView.onWatchModeChanged(watchMode);
        }
    }

    @Override
    public void onTimeChanged(WatchFaceTime oldTime, WatchFaceTime newTime, boolean is24HourFormat) {
        for (ComponentView componentView : mComponentViews) {
            componentView.onTimeChanged(oldTime, newTime, is24HourFormat);
        }
    }

    @Override
    public List<ComponentView> getComponentViews() {
        // Returns the live list, not a copy.
        return mComponentViews;
    }

    @Override
    public ComponentView getViewForComponent(Enum componentType) {
        for (ComponentView componentView : mComponentViews) {
            if (componentView.getComponent()
                    .getType() == componentType) {
                return componentView;
            }
        }
        return null;
    }

    @Override
    public Context getContext() {
        // Null before setFace is called and after onDestroy clears the face.
        return mFace != null ? mFace.getContext() : null;
    }

    @Override
    public GLBitmapObject createBitmapObject(int width, int height, Integer z) {
        // Returns null while no renderer is set, so callers have to check the result.
        GLBitmapObject bitmapObject = null;
        if (mGLBitmapRenderer != null) {
            bitmapObject = mGLBitmapRenderer.createBitmapObject(width, height, z, mRenderWithGL);
            // Applies the current post-transform so late objects line up with earlier ones.
            if (mPostTransformState != null) {
                bitmapObject.postTransformTo(mPostTransformState.getAngleDegrees(),
                                             mPostTransformState.getScaleX(),
                                             mPostTransformState.getScaleY(),
                                             mPostTransformState.getTranslationX(),
                                             mPostTransformState.getTranslationY());
            }

            bitmapObject.setVisible(mInitialBitmapVisibility);

            synchronized (mBitmapObjects) {
                mBitmapObjects.add(bitmapObject);
            }
        }
        return bitmapObject;
    }

    public void drawNonGL(Canvas canvas) {
        // Paints only the bitmap objects flagged for non-GL rendering, in the renderer's
        // comparator order; nothing happens without both a renderer and a canvas.
        if (mGLBitmapRenderer != null && canvas != null) {
            if (mCombinedBitmapPaint == null) {
                mCombinedBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG
                                                         | Paint.ANTI_ALIAS_FLAG);
            }
            // Sorted and drawn under the list's lock, since bitmap objects may be added from
            // another thread.
            synchronized (mBitmapObjects) {
                Collections.sort(mBitmapObjects,
                                 mGLBitmapRenderer.getBitmapObjectComparator());

                for (GLBitmapObject bitmapObject : mBitmapObjects) {
                    if (!bitmapObject.isRenderWithGL()) {
                        TransformState transformState = bitmapObject.getTransformState();
                        if (transformState != null) {
                            // The matrix puts the bitmap's centre at the stored translation: shift
                            // the centre to the origin, scale and rotate about it, then move it
                            // out. A 100 by 100 bitmap translated to (200, 150) with no scale or
                            // rotation covers x 150 to 250 and y 100 to 200.
                            mCombinedMatrix.reset();
                            mCombinedMatrix.postTranslate(-bitmapObject.getBitmapWidth() / 2,
                                                          -bitmapObject.getBitmapHeight() / 2);
                            // Identity scale and zero angle skip their steps; the matrix comes out
                            // the same either way.
                            if (transformState.getScaleX() != 1.0f || transformState.getScaleY() != 1.0f) {
                                mCombinedMatrix.postScale(transformState.getScaleX(),
                                                          transformState.getScaleY());
                            }
                            if (transformState.getAngleDegrees() != 0.0f) {
                                mCombinedMatrix.postRotate(transformState.getAngleDegrees());
                            }
                            mCombinedMatrix.postTranslate(transformState.getTranslationX(),
                                                          transformState.getTranslationY());
                            canvas.drawBitmap(bitmapObject.getBitmap(), mCombinedMatrix,
                                              mCombinedBitmapPaint);
                        } else {
                            // Without a transform state, the bitmap is drawn at the canvas origin.
                            canvas.drawBitmap(bitmapObject.getBitmap(), 0, 0,
                                              mCombinedBitmapPaint);
                        }
                    }
                }
            }
            // Masking runs after all objects are painted, so one pass clears every pixel outside
            // the circle.
            if (mWatchShape == WatchShape.CIRCLE) {
                applyRoundMask(canvas);
            }
        }
    }

    /**
     * Refreshes every bitmap object for a settings preview. In complication-editing mode it first
     * redraws the overlay with a marker at each complication slot. It then masks each object to a
     * circle on round screens and asks the renderer to upload it again.
     */
    private void decoratePreviewForSettings() {
        Log.d("NODRAW", "decoratePreviewForSettings");
        if (mGLBitmapRenderer == null) {
            Log.w(TAG,
                  "decoratePreviewForSettings: Attempted to combine bitmap objects when renderer isn't set");
        } else {
            if (mCurrentConfigMode == ConfigMode.COMPLICATIONS) {
                // As we mix the two bitmaps the add button has a higher z-index
                if (mAddComplicationBitmapObject == null) {
                    // A z of 2000 puts the overlay above the component bitmaps. Because it is made
                    // through createBitmapObject, it also joins the shared list and gets masked
                    // and invalidated in the loop below.
                    mAddComplicationBitmapObject = createBitmapObject(mGLBitmapRenderer.getMaxBitmapWidth(),
                                                                      mGLBitmapRenderer.getMaxBitmapHeight(),
                                                                      2000);
                }
                // Cleared on every call so markers don't pile up between refreshes.
                mAddComplicationBitmapObject.clear();
                mAddComplicationBitmapObject.getCanvas()
                        .drawColor(COMPLICATION_CONFIG_DIM_COLOR,
                                   PorterDuff.Mode.SRC_ATOP);
                drawComplicationsEditableState(mAddComplicationBitmapObject.getCanvas());
                mGLBitmapRenderer.invalidateBitmapObject(mAddComplicationBitmapObject);
            }

            // Runs in every config mode, after the overlay step, so the overlay is masked too.
            synchronized (mBitmapObjects) {
                for (GLBitmapObject bitmapObject : mBitmapObjects) {
                    if (mWatchShape == WatchShape.CIRCLE) {
                        applyRoundMask(bitmapObject.getCanvas());
                    }
                    mGLBitmapRenderer.invalidateBitmapObject(bitmapObject);
                }
            }
        }
    }

    /**
     * Transform point to screen coordinates
     *
     * @param x original X pan point
     * @param y original Y pan point
     * @return transformed {@link PointF}
     */
    public PointF getTransformedPoint(float x, float y) {
        // Maps a tap on the shrunk settings preview back to face pixels: subtract an offset of one
        // eighth of the screen width, then enlarge by 4/3. On a 400-pixel screen, x = 250 becomes
        // (250 - 50) × 4/3 ≈ 266.7.
        float scaleFactor = 0.25f * .5f;
        float screenOffset = mScreenBounds.width() * scaleFactor;
        float scale = 4.0f / 3.0f;
        x = (x - screenOffset) * scale;
        y = (y - screenOffset) * scale;

        return new PointF(x, y);
    }

    /**
     * Transform point from screen coordinates to pixel coordinates
     *
     * @param x original X pan point
     * @param y original Y pan point
     * @return transformed {@link PointF}
     */
    public PointF getReverseTransformedPoint(float x, float y) {
        // Scales by width/480, shrinks by 0.75 and adds the one-eighth offset. On a 480-pixel
        // screen, x = 200 gives 0.75 × 200 + 60 = 210, and getTransformedPoint maps 210 back to
        // 200. The width/480 factor appears only in this direction.
        float scale = mScreenBounds.width() / 480.0f;
        float scaleFactor = 0.25f * .5f;
        float screenOffset = scaleFactor * mScreenBounds.width();
        x = 0.75f * x * scale + screenOffset;
        y = 0.75f * y * scale + screenOffset;

        return new PointF(x, y);
    }

    @Override
    public boolean onTapCommand(int tapType, int x, int y) {
        // Without a model, no complications or view state can be looked up, so the tap is not
        // handled.
        if (mFaceModel == null) {
            return false;
        } else if (mCurrentConfigMode == ConfigMode.COMPLICATIONS) {
            // In editing mode the face is drawn shrunk, so the tap is converted before the lookup;
            // a hit opens the provider chooser for that complication id.
            PointF tapPoint = getTransformedPoint(x, y);
            ComplicationInfo complicationInfo = getNearestComplication((int) tapPoint.x,
                                                                       (int) tapPoint.y);
            if (complicationInfo != null) {
                int complicationId = complicationInfo.getComplicationId();
                getFace().showComplicationDataProviderChooser(complicationId);
                return true;
            }
            return false;
        } else if (mCurrentConfigMode == ConfigMode.STYLES) {
            return false;
        } else if (mCurrentConfigMode == ConfigMode.NONE) {
            // Here the raw tap is used, since the face fills the screen; the nearest complication,
            // or null, is handed to every view.
            ComplicationInfo complicationInfo = getNearestComplication(x, y);
            // Stays true only if every view returns true from onTap. Any false means a view
            // consumed the tap, so the complication action is skipped and the method returns true.
            boolean bubbleEvent = true;
            for (ComponentView componentView : mComponentViews) {
                if (!componentView.onTap(x, y, complicationInfo)) {
                    bubbleEvent = false;
                }
            }

            HashMap<Integer, ComplicationModel> complicationModels = getFace().getComplicationModels();
            if (bubbleEvent && complicationModels != null && complicationModels.size() > 0 && complicationInfo != null) {
                ComplicationModel complicationModel = complicationModels.get(complicationInfo.getComplicationId());
                if (complicationModel != null) {
                    ComplicationData complicationData = complicationModel.getData();
                    if (complicationData != null) {
                        PendingIntent pendingIntent = null;
                        try {
                            pendingIntent = complicationData.getTapAction();
                        } catch (Exception e) {}
                        if (pendingIntent != null) {
                            try {
                                // Sent with the face's context, request code 0 and no fill-in
                                // intent. A cancelled intent is logged, but the tap still counts
                                // as handled.
                                pendingIntent.send(getContext(), 0, null);
                            } catch (PendingIntent.CanceledException e) {
                                Log.w(TAG,
                                      "On complication tap action error " + e);
                            }
                            return true;
                        } else {
                            // A complication with no tap action but lacking permission launches
                            // the helper that requests it, targeting the watch face class from the
                            // complication behaviour. NEW_TASK lets the activity start from a
                            // context that is not an activity.
                            if (complicationData.getType() == ComplicationData.TYPE_NO_PERMISSION) {
                                ComponentName componentName = new ComponentName(getContext(),
                                                                                getFace().getComplicationBehavior()
                                                                                        .getWatchFaceClass());
                                Intent permissionRequestIntent = ComplicationHelperActivity.createPermissionRequestHelperIntent(
                                        getContext(),
                                        componentName);
                                permissionRequestIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                getContext().startActivity(permissionRequestIntent);
                                return true;
                            }
                        }
                    }
                }
            }

            // True when some view consumed the tap; false when it bubbled and no complication
            // action ran.
            return !bubbleEvent;
        } else {
            return false;
        }
    }

    /**
     * Finds the complication of the selected data variation closest to the given point.
     *
     * @param x X coordinate in screen pixels
     * @param y Y coordinate in screen pixels
     * @return nearest complication within the minimum tap radius, or null
     */
    public ComplicationInfo getNearestComplication(int x, int y) {
        if (mFaceModel == null) {
            return null;
        } else {
            // Candidates are the complications of the currently selected data variation, in spec
            // coordinates.
            int selectedDataVariationOrdinal = mFaceModel.getSelectedDataVariationOrdinal();
            ComplicationBehavior complicationBehavior = getFace().getComplicationBehavior();
            ComplicationInfo[] complications = complicationBehavior.getComplicationInfosForVariation(
                    selectedDataVariationOrdinal);

            if (complications != null && complications.length != 0) {
                // Starting from the first entry and the largest float means any finite distance
                // replaces them, so the loop ends on a real minimum.
                ComplicationInfo nearestComplication = complications[0];
                float nearestDistanceSquared = Float.MAX_VALUE;
                // Get points from complication transformation
                for (ComplicationInfo complicationInfo : complications) {
                    PointF complicationPosition = complicationInfo.getComplicationPosition();
                    float complicationX = complicationPosition.x;
                    float complicationY = complicationPosition.y;

                    // Spec coordinates run from 0 to SPEC_SIZE and are scaled to the screen, so a
                    // spec x of SPEC_SIZE/2 on 400-pixel bounds maps to 200.
                    complicationX = complicationX / ComplicationBehavior.SPEC_SIZE * mScreenBounds.width();
                    complicationY = complicationY / ComplicationBehavior.SPEC_SIZE * mScreenBounds.height();

                    float distanceSquared = getDistanceSquared(x, y, complicationX, complicationY);
                    if (distanceSquared < nearestDistanceSquared) {
                        nearestDistanceSquared = distanceSquared;
                        nearestComplication = complicationInfo;
                    }
                }

                // Computed once: 30 dp converted to pixels, then squared. At a density of 2, that
                // is 60 pixels and a threshold of 3600.
                if (mMinimumPixelsForTapSquared <= 0) {
                    mMinimumPixelsForTapSquared = DisplayUtil.convertDpToPixel(getContext()
                                                                                               .getResources()
                                                                                               .getDisplayMetrics(),
                                                                               30.0f);
                    mMinimumPixelsForTapSquared *= mMinimumPixelsForTapSquared;
                }
                // Ignore taps farther than the minimum tap radius from the nearest complication
                if (nearestDistanceSquared > mMinimumPixelsForTapSquared) {
                    nearestComplication = null;
                }

                return nearestComplication;
            } else {
                return null;
            }
        }
    }

    /**
     * Draws an add or added marker at every complication slot of the selected variation; nothing
     * is drawn without a model or when the selected ordinal is -1.
     */
    private void drawComplicationsEditableState(Canvas canvas) {
        if (mFaceModel != null) {
            int selectedDataVariationOrdinal = mFaceModel.getSelectedDataVariationOrdinal();
            if (selectedDataVariationOrdinal != -1) {
                ComplicationBehavior complicationBehavior = getFace().getComplicationBehavior();
                ComplicationInfo[] complications = complicationBehavior.getComplicationInfosForVariation(
                        selectedDataVariationOrdinal);
                // Get points from complication transformation
                if (complications != null && complications.length > 0) {
                    for (ComplicationInfo complicationInfo : complications) {
                        Drawable providerIcon = null;

                        // Provider icon
                        int complicationId = complicationInfo.getComplicationId();
                        // A provider stored for this id marks the slot as filled, so its icon is
                        // loaded and the added marker is used; otherwise the add marker is drawn.
                        ComplicationProviderInfo providerInfo = ComplicationProviderInfoStore.getInstance()
                                .get(complicationId);
                        if (providerInfo != null) {
                            providerIcon = providerInfo.providerIcon.loadDrawable(getContext());
                        }

                        PointF complicationPosition = complicationInfo.getComplicationPosition();
                        float x = complicationPosition.x;
                        float y = complicationPosition.y;

                        // Map default positions from resources to screen
                        x = x / ComplicationBehavior.SPEC_SIZE * mScreenBounds.width();
                        y = y / ComplicationBehavior.SPEC_SIZE * mScreenBounds.height();

                        drawAddComplicationGL(canvas, x, y, providerIcon);
                    }
                }
            }
        }
    }

    /**
     * Draw the complication icon provided by support library Complication provider
     *
     * @param x            PointF.x to draw image
     * @param y            PointF.Y to draw image
     * @param providerIcon Image to draw in the center
     */
    protected void drawAddComplicationGL(Canvas canvas, float x, float y,
                                         @Nullable Drawable providerIcon) {
        // Sizes markers from the renderer's maximum bitmap width, so a renderer has to be set.
        int width = mGLBitmapRenderer.getMaxBitmapWidth();
        Context context = getContext();

        // Initialize bitmap Paint to avoid allocate inside onDraw.
        if (mComplicationIconsBitmapPaint == null) {
            mComplicationIconsBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG
                                                              | Paint.ANTI_ALIAS_FLAG);
        }

        // Initialize bitmaps for complications to avoid allocate inside onDraw.
        final float renderScale = 4.0f/3.0f;
        Bitmap bitmapToDraw;
        if (providerIcon == null) {
            // Each marker bitmap is decoded from resources once and reused on later calls.
            if (mAddComplicationBitmap == null) {
                mAddComplicationBitmap = BitmapFactory.decodeResource(context.getResources(),
                                                                      R.drawable.add_complication);
            }
            bitmapToDraw = mAddComplicationBitmap;
        } else {
            if (mAddedComplicationBitmap == null) {
                mAddedComplicationBitmap = BitmapFactory.decodeResource(context.getResources(),
                                                                        R.drawable.added_complication);
            }
            bitmapToDraw = mAddedComplicationBitmap;
        }

        // The marker side is 0.1875 × width × 4/3, a quarter of the width: 120 pixels when the
        // width is 480.
        float sizeRatio = 0.1875f;
        float sizeFactor = sizeRatio * width * renderScale;
        mTempDstRect.set(0, 0, (int) sizeFactor, (int) sizeFactor);

        float addComplicationWidth = mTempDstRect.width();
        float addComplicationHeight = mTempDstRect.height();

        final float adjustment = 0.65f;
        // The slot position is scaled by 0.65 before centring. For x = 240 and a 120-pixel marker,
        // x becomes 156 and the left edge 96.
        x *= adjustment;
        y *= adjustment;

        float left = x - 0.5f * addComplicationWidth;
        float top = y - 0.5f * addComplicationHeight;

        // Move the rect so that it is centered on (x, y)
        mTempDstRect.offset((int) left, (int) top);

        canvas.drawBitmap(bitmapToDraw, null, mTempDstRect, mComplicationIconsBitmapPaint);

        if (providerIcon != null) {
            // The provider icon is 60% of the marker's width, used for both sides and centred on
            // the same adjusted point. A 120-pixel marker gets a 72-pixel icon whose corner is 36
            // pixels up and left of the centre.
            float targetIconSizeToBackgroundRatio = 0.6f;
            float iconWidth = addComplicationWidth * targetIconSizeToBackgroundRatio;
            float iconHeight = addComplicationWidth * targetIconSizeToBackgroundRatio;
            providerIcon.setBounds(0, 0, (int) iconWidth, (int) iconHeight);

            // Save and restore keep the translation from leaking into later draws on the shared
            // overlay canvas.
            canvas.save();
            canvas.translate(x - iconWidth / 2.0f, y - iconHeight / 2.0f);
            providerIcon.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Clears everything outside a circle inscribed in the canvas: the inverse fill type selects
     * the area outside the path, and CLEAR mode erases it. A 454-pixel canvas gets a circle
     * centred at 227 with radius 227.
     */
    private void applyRoundMask(Canvas canvas) {
        if (mRoundMaskPaint == null) {
            mRoundMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mRoundMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            mRoundMaskPath = new Path();
            mRoundMaskPath.setFillType(Path.FillType.INVERSE_WINDING);
            // The path is built from the first canvas seen and reused for all later canvases,
            // whatever their size.
            mRoundMaskPath.addCircle(canvas.getWidth() / 2, canvas.getHeight() / 2,
                                     canvas.getWidth() / 2, Path.Direction.CW);
        }
        canvas.drawPath(mRoundMaskPath, mRoundMaskPaint);
    }

    @Override
    public void tryRenderingToCombinedBitmap() {
        decoratePreviewForSettings();
    }

    /**
     * Applies only to objects that exist now; objects created later do not get this alpha.
     */
    public void setAlpha(float alpha) {
        synchronized (mBitmapObjects) {
            for (GLBitmapObject bitmapObject : mBitmapObjects) {
                bitmapObject.setAlpha(alpha);
            }
        }
    }

    /**
     * With no objects yet, the value is stored for objects created later. Once objects exist, only
     * they are changed, and the stored value stays as it was.
     */
    public void setVisible(boolean visible) {
        synchronized (mBitmapObjects) {
            if (mBitmapObjects.size() > 0) {
                for (GLBitmapObject bitmapObject : mBitmapObjects) {
                    bitmapObject.setVisible(visible);
                }
            } else {
                mInitialBitmapVisibility = visible;
            }
        }
    }
}
