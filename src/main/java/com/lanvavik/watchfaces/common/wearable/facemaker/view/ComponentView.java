/*
 * Shared base for a watch-face view that draws one component into its own GL bitmap object. A
 * container calls onCreate first, then onLayout and onRendererReady; the last reads the surface
 * and maximum bitmap sizes and asks the container for the bitmap object that invalidateBitmap and
 * the tap feedback draw on. Property changes reported by the component are queued onto the
 * renderer, which runs handleSettingsPropertyChangedGL and then asks the container to recompose
 * its combined bitmap. Time, watch mode and 24-hour state are stored by the lifecycle callbacks
 * for subclasses to read in onUpdate and onDraw, and a per-property VariationRenderer map decides
 * which variation each property shows.
 */
package com.lanvavik.watchfaces.common.wearable.facemaker.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.support.annotation.CallSuper;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.Log;

import com.lanvavik.clockwise.common.WatchFaceTime;
import com.lanvavik.clockwise.common.WatchMode;
import com.lanvavik.clockwise.common.WatchShape;
import com.lanvavik.watchfaces.common.GL.GLBitmapObject;
import com.lanvavik.watchfaces.common.GL.GLBitmapRenderer;
import com.lanvavik.watchfaces.common.wearable.complications.ComplicationBehavior;
import com.lanvavik.watchfaces.common.wearable.complications.ComplicationInfo;
import com.lanvavik.watchfaces.common.wearable.facemaker.config.ConfigMode;
import com.lanvavik.watchfaces.common.wearable.facemaker.model.AnimationData;
import com.lanvavik.watchfaces.common.wearable.facemaker.model.Component;
import com.lanvavik.watchfaces.common.wearable.facemaker.model.ComponentChangedListener;
import com.lanvavik.watchfaces.common.wearable.facemaker.model.ComponentProperty;

import java.util.HashMap;
import java.util.List;

/**
 * Base class for individual view components.
 */
public abstract class ComponentView implements ComponentChangedListener {

    private static final String TAG = ComponentView.class.getSimpleName();

    /**
     * This view registers itself as the component's change listener in setComponent and detaches
     * again in setComponent and onDestroy.
     */
    private Component<?> mComponent;

    public Component<?> getComponent() {
        return mComponent;
    }

    /**
     * Detaches from the old component before attaching to the new one, then rebuilds
     * mVariationRenderers so each property of the new component starts with a
     * SelectedVariationRenderer; renderers set earlier through setVariationRenderer are dropped,
     * so set them after this call. Passing null detaches and leaves the map empty.
     */
    public void setComponent(Component<?> component) {
        if (mComponent != null) {
            mComponent.removeComponentChangedListener();
        }

        mComponent = component;

        if (mComponent != null) {
            mComponent.setComponentChangedListener(this);
        }

        mVariationRenderers.clear();
        if (component != null) {
            for (ComponentProperty<?> componentProperty : component.getComponentProperties()) {
                mVariationRenderers.put(componentProperty, new SelectedVariationRenderer());
            }
        }
    }

    /**
     * Set in onCreate; setIsWorkingWithBitmaps, onComponentPropertiesChanged,
     * tryDrawingNotificationIndicator and onTap call into it, so onCreate must run before them.
     */
    protected ComponentViewContainer mComponentViewContainer;

    /**
     * Keyed by property; getCurrentComponentPropertyVariation returns null for a property with no
     * entry here.
     */
    protected HashMap<ComponentProperty, VariationRenderer> mVariationRenderers = new HashMap<>();

    protected WatchFaceTime mCurrentTime = new WatchFaceTime();

    protected WatchMode mCurrentWatchMode = WatchMode.INTERACTIVE;

    protected WatchShape mWatchShape = WatchShape.CIRCLE;

    /**
     * Placeholder sizes of 2, matching the centre of (1, 1), used until onRendererReady replaces
     * them with the renderer's sizes.
     */
    protected int mScreenWidth = 2;
    protected int mScreenHeight = 2;

    protected int mMaxRenderWidth = 2;
    protected int mMaxRenderHeight = 2;

    /**
     * Half of the maximum bitmap size, set in onRendererReady; the notification indicator is
     * centred horizontally on its x.
     */
    protected PointF mRenderCenter = new PointF(1, 1);

    protected boolean mIs24HourFormat;

    /**
     * Read and written under this object's lock.
     */
    private boolean mIsWorkingWithBitmaps = false;

    private ConfigMode mConfigMode = ConfigMode.NONE;

    /**
     * Non-null only between onRendererReady and onRendererDestroyed; invalidateBitmap and
     * onComponentPropertiesChanged do nothing while it is null.
     */
    protected GLBitmapRenderer mGLBitmapRenderer = null;
    protected GLBitmapObject mBitmapObject = null;

    private Paint mIndicatorPaint = null;

    /**
     * Sizes for a 480-pixel-wide screen, scaled to the real width through getScreenValue.
     */
    private static final float INDICATOR_CIRCLE_RADIUS_OUTER = 12.0f;
    private static final float INDICATOR_CIRCLE_RADIUS_MIDDLE = 10.0f;
    private static final float INDICATOR_CIRCLE_RADIUS_INNER = 6.0f;
    private static final float INDICATOR_CIRCLE_BOTTOM_OFFSET = 2.0f;

    /**
     * Complication from the last onTap, or null; while it is set, the tap-feedback methods draw a
     * fading circle.
     */
    private ComplicationInfo mTappedComplication = null;
    private PointF mCenterPoint = new PointF();

    /**
     * Length passed to the face's user animation on a complication tap; the feedback drawing reads
     * that animation's progress.
     */
    private static final int COMPLICATION_TAP_ANIMATION_DURATION = 300;
    private Paint mComplicationTapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public synchronized boolean isWorkingWithBitmaps() {
        return mIsWorkingWithBitmaps;
    }

    /**
     * Writes the flag under the lock but calls the container outside it; turning the flag off asks
     * the container to try composing the combined bitmap again.
     */
    public void setIsWorkingWithBitmaps(boolean isWorkingWithBitmaps) {
        synchronized (this) {
            mIsWorkingWithBitmaps = isWorkingWithBitmaps;
        }

        if (!isWorkingWithBitmaps) {
            mComponentViewContainer.tryRenderingToCombinedBitmap();
        }
    }

    public ConfigMode getConfigMode() {
        return mConfigMode;
    }

    public void setConfigMode(ConfigMode configMode) {
        mConfigMode = configMode;
    }

    //region lifecycle events

    @CallSuper
    public void onCreate(ComponentViewContainer componentViewContainer) {
        // Reads the system 24-hour setting once here; later changes arrive through
        // setIs24HourFormat or onTimeChanged.
        mComponentViewContainer = componentViewContainer;
        mIs24HourFormat = DateFormat.is24HourFormat(componentViewContainer.getContext());
        mComplicationTapPaint.setStyle(Paint.Style.FILL);
        mComplicationTapPaint.setColor(Color.WHITE);
    }

    @CallSuper
    public void onLayout(WatchShape watchShape, Rect bounds, Rect insets) {
        // Stores only the shape; bounds and insets are left to subclasses.
        mWatchShape = watchShape;
    }

    @CallSuper
    public void onDestroy() {
        if (mComponent != null) {
            mComponent.removeComponentChangedListener();
        }
    }

    protected boolean isInSettings() {
        // Any config mode other than NONE counts as settings, in which update skips onUpdate.
        return mConfigMode != ConfigMode.NONE;
    }

    @CallSuper
    public void onRendererReady(GLBitmapRenderer bitmapRenderer) {
        mGLBitmapRenderer = bitmapRenderer;

        mScreenWidth = mGLBitmapRenderer.getSurfaceWidth();
        mScreenHeight = mGLBitmapRenderer.getSurfaceHeight();

        mMaxRenderWidth = mGLBitmapRenderer.getMaxBitmapWidth();
        mMaxRenderHeight = mGLBitmapRenderer.getMaxBitmapHeight();

        // Integer division happens before conversion to float, so an odd width such as 455 gives a
        // centre x of 227.
        mRenderCenter.set(mMaxRenderWidth / 2, mMaxRenderHeight / 2);

        // Without a container no bitmap object is made and mBitmapObject keeps its earlier value.
        if (mComponentViewContainer != null) {
            Log.v(TAG, "createBitmapObject");
            mBitmapObject = mComponentViewContainer.createBitmapObject(bitmapRenderer.getMaxBitmapWidth(), bitmapRenderer.getMaxBitmapHeight(), null);
        }
    }

    @CallSuper
    public void onRendererDestroyed(GLBitmapRenderer renderer) {
        // Drops only the renderer; mBitmapObject is kept, so getBitmapObject can still return the
        // object made for the old renderer.
        mGLBitmapRenderer = null;
    }

    /**
     * Before onRendererReady or after onRendererDestroyed this does nothing.
     */
    public void invalidateBitmap() {
        if (mGLBitmapRenderer != null) {
            mGLBitmapRenderer.invalidateBitmapObject(mBitmapObject);
        }
    }

    public GLBitmapObject getBitmapObject() {
        return mBitmapObject;
    }

    public void onDraw(GLBitmapRenderer bitmapRenderer) {
    }

    @CallSuper
    public void onWatchModeChanged(WatchMode watchMode) {
        mCurrentWatchMode = watchMode;

        // Marks the bitmap for redraw so the next render shows the new mode.
        invalidateBitmap();
    }

    public void setCurrentTime(WatchFaceTime currentTime) {
        mCurrentTime = currentTime;
    }

    public void setIs24HourFormat(boolean is24HourFormat) {
        mIs24HourFormat = is24HourFormat;
    }

    @CallSuper
    public void onTimeChanged(WatchFaceTime oldTime, WatchFaceTime newTime, boolean is24HourFormat) {
        // oldTime is not stored; subclasses that need it compare it in their override.
        mCurrentTime = newTime;
        mIs24HourFormat = is24HourFormat;
    }

    //endregion lifecycle events

    //region Component variations

    public final void setVariationRenderer(ComponentProperty componentProperty, VariationRenderer variationRenderer) {
        mVariationRenderers.put(componentProperty, variationRenderer);
    }

    /**
     * Asks the renderer registered for this property which variation to show for the current
     * component; returns null when none is registered.
     */
    public Enum getCurrentComponentPropertyVariation(ComponentProperty<?> componentProperty) {
        return mVariationRenderers.containsKey(componentProperty) ?
                mVariationRenderers.get(componentProperty).getComponentPropertyVariation(mComponent, componentProperty) :
                null;
    }

    public long getUpdateRate() {
        // One second in milliseconds; subclasses may return another rate.
        return DateUtils.SECOND_IN_MILLIS;
    }

    /**
     * Runs on the renderer's queue from onComponentPropertiesChanged and calls onUpdate even in
     * settings mode, unlike update.
     */
    public void handleSettingsPropertyChangedGL(List<ComponentProperty> changedProperties) {
        Log.d("NODRAW", "handleSettingsPropertyChangedGL");
        onUpdate(true);
    }


    /**
     * Skips onUpdate while in settings; forceUpdate and handleSettingsPropertyChangedGL bypass
     * this check.
     */
    protected void update(boolean animationTimeChanged) {
        if (!isInSettings()) {
            onUpdate(animationTimeChanged);
        }
    }

    public void forceUpdate() {
        onUpdate(true);
    }

    @CallSuper
    protected void onUpdate(boolean animationTimeChanged) {

    }

    @Override
    public void onComponentPropertiesChanged(final List<ComponentProperty> changedProperties) {

        Log.d("NODRAW", "onComponentPropertiesChanged");

        // Changes reported while no renderer is attached are dropped, not queued. Otherwise the
        // work runs on the renderer's queue, and the container recomposes only after this view has
        // handled the change.
        if (mGLBitmapRenderer != null) {
            mGLBitmapRenderer.queue(new Runnable() {
                @Override
                public void run() {
                    handleSettingsPropertyChangedGL(changedProperties);
                    mComponentViewContainer.tryRenderingToCombinedBitmap();
                }
            });
        }
    }

    //endregion Component variations

    //region utility drawing methods

    protected float getScreenValue(float valueAt480pixels) {
        // Scales linearly with screen width from a 480-pixel reference: at width 320 an outer
        // radius of 12 becomes 12 / 480 * 320 = 8.
        if (mScreenWidth == 480) {
            return valueAt480pixels;
        } else {
            return valueAt480pixels / 480.0f * mScreenWidth;
        }
    }

    protected synchronized void tryDrawingNotificationIndicator(Canvas canvas, int indicatorColor) {
        int unreadNotifications = mComponentViewContainer.getFace().getCurrentUnreadNotificationCount();

        // Draws nothing when the unread count is zero; otherwise three concentric circles give a
        // ring in indicatorColor around a black ring around a white dot.
        if (unreadNotifications != 0) {
            float offset = getScreenValue(INDICATOR_CIRCLE_BOTTOM_OFFSET);
            float radOuter = getScreenValue(INDICATOR_CIRCLE_RADIUS_OUTER);
            float radMiddle = getScreenValue(INDICATOR_CIRCLE_RADIUS_MIDDLE);
            float radInner = getScreenValue(INDICATOR_CIRCLE_RADIUS_INNER);

            // Puts the outer circle's bottom offset pixels above the lower edge; at height 480 the
            // centre is 480 - 12 - 2 = 466.
            float centerY = mScreenHeight - radOuter - offset;

            // Paint is made on first use and reused; its colour is set before each circle.
            if (mIndicatorPaint == null) {
                mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                mIndicatorPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            }

            mIndicatorPaint.setColor(indicatorColor);
            canvas.drawCircle(mRenderCenter.x, centerY, radOuter, mIndicatorPaint);

            mIndicatorPaint.setColor(Color.BLACK);
            canvas.drawCircle(mRenderCenter.x, centerY, radMiddle, mIndicatorPaint);

            mIndicatorPaint.setColor(Color.WHITE);
            canvas.drawCircle(mRenderCenter.x, centerY, radInner, mIndicatorPaint);
        }
    }

    //endregion utility drawing methods

    //region complication tap logic

    @CallSuper
    public boolean onTap(int tapX, int tapY, ComplicationInfo tappedComplication) {

        // Records the tap point and complication even when the complication is null, which stops
        // the feedback from drawing; the animation starts only for a real complication. The tap is
        // always reported as handled.
        mTappedComplication = tappedComplication;
        mCenterPoint.set(tapX, tapY);

        if (tappedComplication != null) {
            mComponentViewContainer.getFace().startUserAnimation(COMPLICATION_TAP_ANIMATION_DURATION);
        }

        return true;
    }

    protected void drawOnComplicationTapFeedback(float hitRadius) {
        // Draws on this view's own bitmap canvas at the complication's position, so mBitmapObject
        // must exist, which needs onRendererReady with a container.
        drawOnComplicationTapFeedback(mBitmapObject.getCanvas(), hitRadius, false);
    }

    protected void drawOnComplicationTapFeedback(Canvas canvas, float hitRadius, boolean centerAtTap) {
        if (mTappedComplication != null) {

            // The complication position is in spec units, so a position of SPEC_SIZE / 2 maps to
            // the middle of the screen; this overwrites mCenterPoint, so a later call with
            // centerAtTap true uses that position rather than the tap.
            if (!centerAtTap) {
                PointF position = mTappedComplication.getComplicationPosition();

                mCenterPoint.set((position.x / ComplicationBehavior.SPEC_SIZE) * mScreenWidth, (position.y / ComplicationBehavior.SPEC_SIZE) * mScreenHeight);
            }

            drawOnComplicationTapFeedback(canvas, hitRadius, mCenterPoint);
        }
    }

    protected void drawOnComplicationTapFeedback(Canvas canvas, float hitRadius, PointF centerPoint) {
        if (mTappedComplication != null) {

            AnimationData animationData = mComponentViewContainer.getFace().getCurrentUserAnimationState();

            // Draws only while animation progress is below 1; alpha grows from 25 with
            // animationTime, so an animationTime of 0.5 gives 25 + 45 = 70.
            if (animationData.animationProgress < 1.0f) {
                mComplicationTapPaint.setAlpha(25 + (int) (animationData.animationTime * 90));

                canvas.drawCircle(centerPoint.x, centerPoint.y, hitRadius, mComplicationTapPaint);
            }
        }
    }

    //endregion complication tap logic
}
