/*
 * Renders the configuration screen's face previews with OpenGL ES 2 on a GLSurfaceView. It shows a
 * horizontal row of style variations for the current settings page and, while the user drags
 * vertically, a second row for the adjacent page. Public methods called from the UI thread mostly
 * hand their work to queueEvent, so the face-view lists, offsets and flags change on the GL
 * thread. Once per frame, onDraw eases the scroll, places every face view, draws the touch ripple
 * and positions the page-label toasts. createFaceViews first shows only the selected model and
 * builds the rest of the row one frame later. createNextFaceViews fills the adjacent row, and
 * swapPages exchanges the two rows.
 */
package com.lanvavik.watchfaces.common.wearable.facemaker.config;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.lanvavik.clockwise.common.WatchFaceTime;
import com.lanvavik.clockwise.common.WatchMode;
import com.lanvavik.clockwise.common.WatchShape;
import com.lanvavik.watchfaces.common.GL.GLBitmapObject;
import com.lanvavik.watchfaces.common.GL.GLBitmapRenderer;
import com.lanvavik.watchfaces.common.util.ColUtil;
import com.lanvavik.watchfaces.common.util.MathUtil;
import com.lanvavik.watchfaces.common.wearable.animation.WatchFaceAnimationEaseProvider;
import com.lanvavik.watchfaces.common.wearable.animation.ui.RealtimeUIAnimation;
import com.lanvavik.watchfaces.common.wearable.complications.ComplicationInfo;
import com.lanvavik.watchfaces.common.wearable.facemaker.Face;
import com.lanvavik.watchfaces.common.wearable.facemaker.WatchFaceEventListener;
import com.lanvavik.watchfaces.common.wearable.facemaker.model.Component;
import com.lanvavik.watchfaces.common.wearable.facemaker.model.ComponentProperty;
import com.lanvavik.watchfaces.common.wearable.facemaker.model.FaceModel;
import com.lanvavik.watchfaces.common.wearable.facemaker.model.ModelChangedListener;
import com.lanvavik.watchfaces.common.wearable.facemaker.view.ComponentView;
import com.lanvavik.watchfaces.common.wearable.facemaker.view.FaceView;
import com.lanvavik.watchfaces.common.wearable.facemaker.view.ViewBitmapCache;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The hosting Context must be both a Face and a ConfigActivity. ctor casts it to Face, and the
 * deferred row build casts it to ConfigActivity.
 */
public class SettingsView extends GLSurfaceView implements WatchFaceEventListener, ModelChangedListener {

    private static final String TAG = SettingsView.class.getSimpleName();

    /**
     * The opaque view background and the GL clear color use this same value, so removing the view
     * background once the surface exists shows no color change.
     */
    private static final int BACKGROUND_COLOR = 0xff455a64;

    public static final float PREVIEW_SCALE = 0.75f;
    /**
     * Horizontal spacing between variation previews, in the 320-unit design space of SPEC_SIZE.
     * getScreenValue scales it, so 260 becomes 325 px on a 400 px screen.
     */
    private static final float VARIATION_PREVIEW_OFFSET = 260.0f;
    /**
     * Vertical distance between the current row and the adjacent page's row, scaled like
     * VARIATION_PREVIEW_OFFSET. On a 400 px screen, 300 becomes 375 px.
     */
    private static final float COMPONENT_PROPERTY_PREVIEW_PADDING = 300.0f;
    /**
     * Reference screen size that the offset and padding specs are written for.
     */
    private static final float SPEC_SIZE = 320.0f;

    /**
     * Ripple radius as a fraction of the surface size. The ripple bitmap is twice the truncated
     * radius per side, so a 400 px wide surface gives (int)35.83 = 35, and a 70 px wide bitmap.
     */
    private static final float RIPPLE_RADIUS_AS_SCREEN_PERCENTAGE = 0.08958333f;
    /**
     * In tap mode, the ripple grows during the first half of its animation and fades during the
     * second half.
     */
    private static final float RIPPLE_TAP_SCALE_BREAK_POINT = 0.5f;
    /**
     * In select mode, the ripple stays full size and opaque until 65% of the animation, then
     * fades.
     */
    private static final float RIPPLE_SELECT_ALPHA_BREAK_POINT = 0.65f;

    /**
     * Scale handed to GLBitmapRenderer at creation. onDraw divides PREVIEW_SCALE by it to get the
     * transform scale of every face view.
     */
    private static final float PREVIEW_BITMAP_SCALE = 0.65f;

    /**
     * Press feedback range: a touch that misses every complication animates the preview scale from
     * 1.0 down to 0.85.
     */
    private static final float TOUCH_SCALE_MAX = 1.0f;
    private static final float TOUCH_SCALE_MIN = 0.85f;
    private static final long TOUCH_ANIMATION_DURATION = 300;
    private static final long TAP_ANIMATION_DURATION = 400;

    /**
     * Pixel distance to the scroll target below which easing stops and the scroll counts as
     * finished.
     */
    private static final int SCROLL_END_THRESHOLD = 3;

    private Face mFace;

    private SettingsRenderer mRenderer;
    private TouchAnimatorUpdateListener mTouchAnimatorUpdateListener;

    private Context mContext;

    private ScrollAnimationListener mAnimationListener;

    private ToastManager mToastManager;

    /**
     * Screen-scaled spacing values computed in onLayout. They stay zero until onLayout runs.
     */
    private float mVariationPreviewOffset;
    private float mComponentPropertyPreviewOffset;

    /**
     * Shorter side of the view in pixels, set in onLayout. getScreenValue multiplies by it.
     */
    private float mScreenScaleSize = 1F;

    /**
     * Number of component-property pages. A page index at or past this value shifts the current
     * row up by one page spacing (see updateFaceViewTransformsGL).
     */
    private int mPageCount;
    /**
     * Scroll targets and axis flags read by updateAnimationOffsetsGL. Only one axis animates at a
     * time, because animateToX and animateToY each clear the other flag.
     */
    private int mTargetX = 0;
    private int mTargetY = 0;
    private boolean mAnimatingX = false;
    private boolean mAnimatingY = false;

    /**
     * Animates mTouchScale. A new animator replaces it on each press, release or tap.
     */
    private ValueAnimator mTouchAnimator;
    private float mTouchScale = TOUCH_SCALE_MAX;
    /**
     * Scale passed to every face view transform. onDraw recomputes it each frame from
     * PREVIEW_SCALE, PREVIEW_BITMAP_SCALE and mTouchScale.
     */
    private float mTotalScaleFactor;

    /**
     * Layout inputs stored by applyLayoutProperties. UNKNOWN means they have not arrived yet,
     * which onRendererReady checks.
     */
    private WatchShape mWatchShape = WatchShape.UNKNOWN;
    private Rect mFaceRect;
    private Rect mFaceInsets;
    /**
     * Current vertical page. Only drawPage sets it, on the GL thread.
     */
    private int mPageIndex = 0;

    /**
     * Half the view size. It is the base position of the selected preview and of the toasts.
     */
    private float mCenterX = 0f;
    private float mCenterY = 0f;
    /**
     * Live scroll displacement in pixels. A negative Y means the drag is moving toward the next
     * page.
     */
    private float mOffsetX = 0f;
    private float mOffsetY = 0f;

    /**
     * Ripple centre in view coordinates, set from the touched complication's position rather than
     * the finger.
     */
    private float mTouchX = 0f;
    private float mTouchY = 0f;
    private boolean mIsTouchingComplication = false;

    /**
     * Created on the first ripple frame.
     */
    Paint mRipplePaint = null;

    /**
     * Selected item from the last frame in which the adjacent row was shown. Keeping it lets its
     * render-again state be stopped once that row hides.
     */
    private FaceViewModelItem mOldSelectedItem = null;
    /**
     * Item whose model was passed as selected to updateModelsOrder. Its order is the zero point of
     * the horizontal layout.
     */
    private FaceViewModelItem mSelectedFaceViewModelItem = null;
    /**
     * Selected item of the adjacent row. It is kept hidden while that row is visible.
     */
    private FaceViewModelItem mSelectedNextFaceViewModelItem = null;

    /**
     * Current row and adjacent row. swapPages exchanges their contents index by index.
     */
    private final List<FaceViewModelItem> mFaceViewModelItems = new ArrayList<>(3);
    private final List<FaceViewModelItem> mNextFaceViewModelItems = new ArrayList<>(3);

    /**
     * One label per component property that appears in settings, in settings sort order. The
     * labels are passed to ToastManager for the page toasts.
     */
    private ArrayList<String> mComponentPropertyLabels;


    /**
     * True when a complication touch started the ripple (grow, then fade). False when
     * drawConfirmationRipple started it (fade only).
     */
    private boolean mRippleModeTapped = false;


    /**
     * An animation that can be used to go between 0f and 1f representing the progression of a ripple animation.
     */
    RealtimeUIAnimation mTapRippleAnimation = new RealtimeUIAnimation(1000L,
            new WatchFaceAnimationEaseProvider() {
                @Override
                public float ease(float t, float b, float c, float d) {
                    // Cubic ease-out over duration d. At half time t/d = 0.5, the inner term is
                    // (-0.5)^3 + 1 = 0.875, so the value is already 87.5% of the way through its
                    // range.
                    return c*((t=t/d-1)*t*t + 1) + b;
                }
            });

    /**
     * Set once the full variation row has been built and ordered. After that, onLayout relays
     * layout to the face views; onDestroy resets it.
     */
    private boolean mDidOnceCompleteVerticalViewLayout = false;

    /**
     * Pairs a face view with the model it shows, plus its slot in the row and an alpha that fades
     * toward a target.
     */
    class FaceViewModelItem {
        private FaceView mFaceView;
        private FaceModel mModel;
        private int mOrder = -1;                /* -1 == not set */
        private float mAlpha = 1f;
        /**
         * Alpha the item eases toward, moving 5% of the remaining gap on each update call.
         */
        private float mTargetAlpha = 1f;

        public FaceViewModelItem(FaceView faceView, FaceModel model) {
            mFaceView = faceView;
            mModel = model;
        }

        public FaceView getFaceView() {
            return mFaceView;
        }

        public FaceModel getModel() {
            return mModel;
        }

        public int getOrder() {
            return mOrder;
        }
        public void setOrder(int order) {
            mOrder = order;
        }

        /**
         * Only drops references. The FaceView must be destroyed separately, and the outer
         * onDestroy does that just before calling this.
         */
        public void onDestroy() {
            mFaceView = null;
            mModel = null;
        }

        /**
         * Because update runs here, the stored alpha at once takes one easing step toward the
         * current target. For example, setAlpha(0f) with a target of 1 leaves 0.05.
         */
        public void setAlpha(float alpha) {
            mAlpha = alpha;
            update();
        }
        public float getAlpha() {
            return mAlpha;
        }
        private float lerp(float a, float b, float f) {
            return a + f * (b - a);
        }
        /**
         * Called once per frame for items in the current row. Going from 0 toward 1, the alpha
         * runs 0.05, 0.0975, and so on (that is, 1 - 0.95^n), crossing 0.5 after 14 frames.
         */
        public void update() {
            if (mAlpha != mTargetAlpha) {
                mAlpha = lerp(mAlpha, mTargetAlpha, 0.05f);
            }
            mFaceView.setAlpha(mAlpha);
        }
        public void setTargetAlpha(float targetAlpha) {
            mTargetAlpha = targetAlpha;
        }
    }

    /**
     * Notified when an eased scroll reaches its target. If no listener is set, the offset snaps
     * back to zero instead.
     */
    interface ScrollAnimationListener {
        public void onAnimationEnd();
    }

    public SettingsView(Context context) {
        super(context);
        ctor(context);
    }

    public SettingsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ctor(context);
    }

    /**
     * The cast throws unless the Context implements Face.
     */
    private void ctor(Context context) {
        ElapsedMetrics.getInstance().log(TAG, "IN ctor");
        Log.v(TAG, "ctor (" + Thread.currentThread().getName() + ")");
        mContext = context;
        mTouchAnimatorUpdateListener = new TouchAnimatorUpdateListener();
        mFace = (Face) context;
        ElapsedMetrics.getInstance().log(TAG, "OUT ctor");
    }

    /**
     * Reflects the last onTouchDown: true when the press landed near a complication in
     * COMPLICATIONS mode.
     */
    public boolean isTouchingComplication() {
        return mIsTouchingComplication;
    }



    /**
     * Set by the first createFaceViews event and cleared in onDraw after queueing
     * mAllFaceViewsRunnable. This way the rest of the row is built only after a frame has been
     * drawn with the selected face alone.
     */
    private boolean mQueueAllFaceViewsRunnable = false;

    /**
     * Assigned on the calling thread as soon as createFaceViews is called, and run on the GL
     * thread once onDraw queues it.
     */
    private Runnable mAllFaceViewsRunnable = null;

    /**
     * Builds the preview row in two steps. The queued event builds only the selected model's face
     * view at order 0, derives the page labels from the first model and raises
     * mQueueAllFaceViewsRunnable. onDraw then queues mAllFaceViewsRunnable, which builds every
     * other model. Without a renderer no face view is built, but the labels and the flag are still
     * set. models must hold at least one entry.
     */
    public void createFaceViews(final List<FaceModel> models,
                                final FaceModel selectedModel,
                                final ConfigMode configMode) {

        queueEvent(new Runnable() {
            @Override
            public void run() {
                ElapsedMetrics.getInstance().log(TAG, "IN createFaceViews (queued)");
                if (mRenderer.mGLBitmapRenderer != null) {
                    synchronized (ConfigActivity.GL_THREAD_SYNCHRONIZER) {
                        // Replaces any existing row with the single selected item.
                        mFaceViewModelItems.clear();

                        FaceView fv = mFace.createFaceView();
                        fv.setConfigMode(configMode);
                        fv.setFace(mFace);
                        fv.onCreate();
                        // Every face view in this class goes through the same sequence: create,
                        // bind to renderer, lay out, then fill with its model.
                        fv.onRendererReady(mRenderer.mGLBitmapRenderer);
                        fv.onLayout(mWatchShape, mFaceRect, mFaceInsets);
                        fv.updateComponentViews(selectedModel);

                        FaceViewModelItem primaryItem = new FaceViewModelItem(fv, selectedModel);
                        mFaceViewModelItems.add(primaryItem);
                        primaryItem.setOrder(0);

                        WatchFaceTime newTime = new WatchFaceTime();
                        // Pins every preview to the same fixed time fields (30, 10, 10), so all
                        // variations show an identical clock state rather than the live time.
                        newTime.set(30, 10, 10, newTime.monthDay, newTime.month, newTime.year);
                        for (ComponentView v : fv.getComponentViews()) {
                            v.setCurrentTime(newTime);
                            v.setIs24HourFormat(DateFormat.is24HourFormat(mContext));
                        }
                        selectedModel.notifyAllComponentChanges();
                    }
                }

                /* Create the component property labels */
                mComponentPropertyLabels = new ArrayList<String>();
                // Labels come from the first model only, so every model is taken to share the same
                // components and properties. get(0) throws on an empty list.
                for (Component<?> c : models.get(0).getComponentsSortedForSettings()) {
                    for (ComponentProperty cp : c.getComponentProperties()) {
                        if (cp.shouldAppearInSettings(configMode)) {
                            mComponentPropertyLabels.add(c.getSettingsLabel(cp));
                        }
                    }
                }

                // ToastManager may not exist yet. When onLayout creates one, it applies the stored
                // labels.
                if (mToastManager != null) {
                    mToastManager.setComponentPropertyLabels(mComponentPropertyLabels);
                }

                if (mRenderer.mGLBitmapRenderer != null) {
                    // New bitmap objects were added, so the renderer's draw order has to be
                    // re-sorted.
                    mRenderer.mGLBitmapRenderer.invalidateSortOrder();
                }

                // The remaining face views are created from the next drawn frame
                mQueueAllFaceViewsRunnable = true;
            }
        });

        mAllFaceViewsRunnable = new Runnable() {
            @Override
            public void run() {
                ElapsedMetrics.getInstance().log(TAG, "IN createFaceViews (queued)");
                if (mRenderer.mGLBitmapRenderer != null) {
                    synchronized (ConfigActivity.GL_THREAD_SYNCHRONIZER) {
                        // If the row holds more than the primary item, it is a full row from an
                        // earlier build and is rebuilt entirely, including the selected model.
                        // Otherwise the primary item is kept and only the selected model is
                        // skipped.
                        boolean skipCreatingMainFaceView = true;
                        if (mFaceViewModelItems.size() > 1) {
                            mFaceViewModelItems.clear();
                            skipCreatingMainFaceView = false;
                        }
                        for (FaceModel model : models) {

                            // Identity comparison: the primary item was built for this exact model
                            // instance.
                            if (model == selectedModel  && skipCreatingMainFaceView) continue;

                            FaceView fv = mFace.createFaceView();
                            fv.setConfigMode(configMode);
                            fv.setFace(mFace);
                            fv.onCreate();
                            fv.onRendererReady(mRenderer.mGLBitmapRenderer);
                            fv.onLayout(mWatchShape, mFaceRect, mFaceInsets);
                            fv.updateComponentViews(model);

                            FaceViewModelItem faceViewModelItem = new FaceViewModelItem(fv, model);
                            // New variations fade in. See setAlpha for the first step taken here.
                            faceViewModelItem.setAlpha(0f);
                            faceViewModelItem.setTargetAlpha(1f);
                            mFaceViewModelItems.add(faceViewModelItem);

                            WatchFaceTime newTime = new WatchFaceTime();
                            newTime.set(30, 10, 10, newTime.monthDay, newTime.month, newTime.year);
                            for (ComponentView v : fv.getComponentViews()) {
                                v.setCurrentTime(newTime);
                                v.setIs24HourFormat(DateFormat.is24HourFormat(mContext));
                            }
                            model.notifyAllComponentChanges();
                        }
                        // Gives each item its index in models and finds the selected item. There
                        // is no fade, because these are first placements.
                        updateModelsOrder(models, selectedModel, false);
                        mDidOnceCompleteVerticalViewLayout = true;
                    }
                    mRenderer.mGLBitmapRenderer.invalidateSortOrder();
                }
                ((ConfigActivity)mContext).onSettingsRenderComplete();
                ElapsedMetrics.getInstance().log(TAG, "OUT createFaceViews (queued)");
            }
        };
    }

    public boolean didOnceCompleteVerticalViewLayout() {
        return mDidOnceCompleteVerticalViewLayout;
    }

    /**
     * Switches to a page on the GL thread and drops any leftover scroll offset. The label toast is
     * redrawn only when requested and only if there is more than one page.
     */
    protected void drawPage(final int pageIndex, final boolean showToast) {
        this.queueEvent(new Runnable() {
            @Override
            public void run() {
                ElapsedMetrics.getInstance().log(TAG, "IN drawPage (queued)");
                mPageIndex = pageIndex;
                mOffsetX = 0;
                mOffsetY = 0;
                if (showToast && mToastManager != null && mPageCount > 1) {
                    mToastManager.setPageIndex(mPageIndex);
                    mToastManager.renderPrimaryToastBitmapGL();
                }
                ElapsedMetrics.getInstance().log(TAG, "OUT drawPage (queued)");
            }
        });
    }

    public void showPrimaryToast() {
        this.queueEvent(new Runnable() {
            @Override
            public void run() {
                if (mToastManager != null && mPageCount > 1) {
                    mToastManager.setPageIndex(mPageIndex);
                    mToastManager.renderPrimaryToastBitmapGL();
                }
            }
        });
    }


    /**
     * Handler() binds to the looper of the thread that constructs the view. clearBackground uses
     * it to reach that thread from the GL thread.
     */
    private Handler mHandler = new Handler();

    /**
     * Set at the start of onDestroy. From then on, onDraw stops right after offset easing.
     */
    private boolean mFinishing = false;

    /**
     * Called from the GL thread when the surface is first set up. The opaque view background is
     * removed on the handler's thread so the GL content shows through.
     */
    private void clearBackground() {

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ElapsedMetrics.getInstance().log(TAG, "IN clearBackground (queued)");
                setBackgroundColor(Color.TRANSPARENT);
                ElapsedMetrics.getInstance().log(TAG, "OUT clearBackground (queued)");
            }
        });
    }

    /**
     * Starts the select-style ripple: full size throughout, fading after 65%.
     */
    public void drawConfirmationRipple() {
        if (mTapRippleAnimation != null) {
            mRippleModeTapped = false;
            mTapRippleAnimation.startAnimating();
        }
    }

    public void cancelRipple() {
        if (mTapRippleAnimation != null) {
            mTapRippleAnimation.stopAnimating();
        }
    }

    /**
     * In COMPLICATIONS mode, the touch is mapped into face coordinates and matched to the nearest
     * complication. That complication's position is then mapped back to view coordinates, so the
     * ripple centres on the complication rather than the finger. Only a touch that hits no
     * complication shrinks the previews.
     */
    protected void onTouchDown(MotionEvent e, ConfigMode configMode) {
        float x = e.getX(), y = e.getY();

        boolean isHoldingComplication = false;

        if (configMode == ConfigMode.COMPLICATIONS && mSelectedFaceViewModelItem != null && mFace != null) {
            FaceView faceView = mSelectedFaceViewModelItem.getFaceView();
            PointF transformedPoint = faceView.getTransformedPoint(x, y);
            ComplicationInfo touchedComplication = mSelectedFaceViewModelItem.getFaceView().getNearestComplication((int)transformedPoint.x, (int)transformedPoint.y);
            if (touchedComplication != null) {
                // get the reverse transformed point (in view coordinates)
                PointF complicationTouchPoint = faceView.getReverseTransformedPoint(touchedComplication.getComplicationPosition().x, touchedComplication.getComplicationPosition().y);
                mTouchX = complicationTouchPoint.x;
                mTouchY = complicationTouchPoint.y;
                isHoldingComplication = true;
                mRippleModeTapped = true;
                // Tap-style ripple: it grows over the first half of the animation and fades over
                // the second.
                mTapRippleAnimation.startAnimating();
            }
        }

        if (!isHoldingComplication) {
            createTouchAnimator(TOUCH_SCALE_MAX, TOUCH_SCALE_MIN);
        }
        mIsTouchingComplication = isHoldingComplication;
    }

    /**
     * Starts from the current scale, so releasing during the shrink reverses smoothly instead of
     * first jumping to 0.85.
     */
    protected void onTouchUp() {
        createTouchAnimator(mTouchScale, TOUCH_SCALE_MAX);
    }

    /**
     * Refuses taps while a scroll is easing or nothing is selected. x and y go to the face view as
     * given, without getTransformedPoint.
     */
    public boolean onViewTapped(float x, float y) {
        // 2 == tap type "tap"
        return !isAnimating() && mSelectedFaceViewModelItem != null && mSelectedFaceViewModelItem.getFaceView().onTapCommand(2, (int) x, (int) y);
    }

    /**
     * Offsets are stored negated, so a positive drag distance moves the previews the other way.
     * Setting one axis zeroes the other.
     */
    protected void setScrollOffsetX(final float offset) {
        this.queueEvent(new Runnable() {
            @Override
            public void run() {
                mOffsetX = -offset;
                mOffsetY = 0;
            }
        });
    }

    /**
     * Negated as in setScrollOffsetX, then clamped: no pull toward the next page on the last page,
     * and none toward the previous page on the first. For example, with 3 pages at index 2, an
     * offset of 50 becomes -50 and is reset to 0.
     */
    protected void setScrollOffsetY(final float offset) {
        this.queueEvent(new Runnable() {
            @Override
            public void run() {
                mOffsetY = -offset;

                if (mOffsetY < 0 && mPageIndex >= mPageCount - 1) {
                    mOffsetY = 0;
                } else if (mOffsetY > 0 && mPageIndex == 0) {
                    mOffsetY = 0;
                }

                mOffsetX = 0;
            }
        });
    }

    /**
     * Assigned on the GL thread, where updateAnimationOffsetsGL reads it.
     */
    protected void setScrollAnimationListener(final ScrollAnimationListener listener) {
        this.queueEvent(new Runnable() {
            @Override
            public void run() {
                mAnimationListener = listener;
            }
        });
    }

    /**
     * A negative target moves toward the next page, following the same sign convention as
     * mOffsetY.
     */
    protected void animateToNextPage() {
        animateToY((int) -mComponentPropertyPreviewOffset);
    }

    protected void animateToPreviousPage() {
        animateToY((int) mComponentPropertyPreviewOffset);
    }

    /**
     * Only sets the target and flag. The motion itself happens frame by frame in
     * updateAnimationOffsetsGL, and any vertical offset is dropped.
     */
    protected void animateToX(final int x) {
        this.queueEvent(new Runnable() {
            @Override
            public void run() {
                mTargetX = x;
                mTargetY = 0;
                mOffsetY = 0;

                mAnimatingX = true;
                mAnimatingY = false;
            }
        });
    }

    /**
     * Moving one variation spacing to the left brings the next variation to the centre.
     */
    protected void animateToNextVariation() {
        animateToX((int) -mVariationPreviewOffset);
    }

    protected void animateToPreviousVariation() {
        animateToX((int) mVariationPreviewOffset);
    }

    /**
     * Vertical counterpart of animateToX. The horizontal offset is dropped.
     */
    protected void animateToY(final int y) {
        this.queueEvent(new Runnable() {
            @Override
            public void run() {
                mTargetY = y;
                mTargetX = 0;
                mOffsetX = 0;

                mAnimatingY = true;
                mAnimatingX = false;
            }
        });
    }

    /**
     * True from the queued animateToX or animateToY event until the offset comes within
     * SCROLL_END_THRESHOLD of its target.
     */
    public boolean isAnimating() {
        return mAnimatingX || mAnimatingY;
    }

    /**
     * Builds the adjacent page's row on the GL thread and ignores a null or empty list. These
     * items start fully opaque, and their time comes through onTimeChanged with a fresh
     * WatchFaceTime as the old time.
     */
    public void createNextFaceViews(final List<FaceModel> models, final FaceModel selectedModel, final ConfigMode configMode) {
        if (models == null || models.size() == 0) {
            return;
        }

        this.queueEvent(new Runnable() {
            @Override
            public void run() {
                ElapsedMetrics.getInstance().log(TAG, "IN createNextFaceViews (queued)");
                if (mRenderer.mGLBitmapRenderer != null) {
                    synchronized (ConfigActivity.GL_THREAD_SYNCHRONIZER) {
                        mNextFaceViewModelItems.clear();
                        for (FaceModel model : models) {
                            FaceView fv = mFace.createFaceView();
                            fv.setConfigMode(configMode);
                            fv.setFace(mFace);
                            fv.onCreate();
                            fv.onRendererReady(mRenderer.mGLBitmapRenderer);
                            fv.onLayout(mWatchShape, mFaceRect, mFaceInsets);
                            fv.updateComponentViews(model);

                            mNextFaceViewModelItems.add(new FaceViewModelItem(fv, model));

                            WatchFaceTime oldTime = new WatchFaceTime();
                            WatchFaceTime newTime = new WatchFaceTime();
                            newTime.set(30, 10, 10, newTime.monthDay, newTime.month, newTime.year);
                            for (ComponentView v : fv.getComponentViews()) {
                                v.onTimeChanged(oldTime, newTime, DateFormat.is24HourFormat(mContext));
                            }
                            model.notifyAllComponentChanges();
                        }

                        // Assigns orders and finds the adjacent row's selected item, which is then
                        // hidden.
                        updateNextModelsOrder(models, selectedModel);
                    }
                    mRenderer.mGLBitmapRenderer.invalidateSortOrder();
                }
                ElapsedMetrics.getInstance().log(TAG, "OUT createNextFaceViews (queued)");
            }
        });
    }

    /**
     * For each index i, scans the adjacent row for the item holding models[i] and gives it order
     * i. The scan also records and hides the item whose model is selectedModel. Matching is by
     * identity, so an item whose model is not in the list keeps its old order.
     */
    public void updateNextModelsOrder(List<FaceModel> models, FaceModel selectedModel) {
        ElapsedMetrics.getInstance().log(TAG, "IN updateNextModelsOrder");

        for (int i = 0; i < models.size(); i++) {
            FaceModel model = models.get(i);

            for (FaceViewModelItem faceViewModelItem : mNextFaceViewModelItems) {
                if (faceViewModelItem.getModel() == selectedModel) {
                    mSelectedNextFaceViewModelItem = faceViewModelItem;
                    faceViewModelItem.getFaceView().setVisible(false);
                }
                if (faceViewModelItem.getModel() == model) {
                    Log.d(TAG, String.format("updateNextModelsOrder: order %d %s", i, model == selectedModel ? "(current)" : ""));
                    faceViewModelItem.setOrder(i);
                    break;
                }
            }
        }

        ElapsedMetrics.getInstance().log(TAG, "OUT updateNextModelsOrder");
    }

    /**
     * Uses the same matching as updateNextModelsOrder, but every scanned item is made visible.
     * With animate set, an item whose order moves by more than one slot (say from 0 to 3) restarts
     * its fade from 0, masking its jump. Items that were never placed (order -1) do not fade. The
     * horizontal scroll offset is reset at the end.
     */
    public void updateModelsOrder(List<FaceModel> models, FaceModel selectedModel, boolean animate) {
        ElapsedMetrics.getInstance().log(TAG, "IN updateModelsOrder");

        for (int i = 0; i < models.size(); i++) {
            FaceModel model = models.get(i);

            for (FaceViewModelItem faceViewModelItem : mFaceViewModelItems) {
                if (faceViewModelItem.getModel() == selectedModel) {
                    mSelectedFaceViewModelItem = faceViewModelItem;
                }
                faceViewModelItem.getFaceView().setVisible(true);
                if (faceViewModelItem.getModel() == model) {
                    Log.d(TAG, String.format("updateModelsOrder: order %d %s", i, model == selectedModel ? "(current)" : ""));

                    int oldOrder = faceViewModelItem.getOrder();
                    if (animate && oldOrder != -1 && Math.abs(oldOrder - i) > 1) {
                        faceViewModelItem.setAlpha(0f);
                        faceViewModelItem.setTargetAlpha(1f);
                    }
                    faceViewModelItem.setOrder(i);
                    break;
                }
            }
        }

        ElapsedMetrics.getInstance().log(TAG, "OUT updateModelsOrder");

        mOffsetX = 0f;
    }

    /**
     * Forces every component bitmap in both rows to redraw, then asks each face view to rebuild
     * its combined bitmap.
     */
    public void invalidateAllPageFaceViews() {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                ElapsedMetrics.getInstance().log(TAG, "IN invalidateAllPageFaceViews (queued)");
                Log.d(TAG, "invalidateAllPageFaceViews");
                for (SettingsView.FaceViewModelItem item : getAllFaceViewModelItems()) {
                    for (ComponentView view : item.getFaceView().getComponentViews()) {
                        view.invalidateBitmap();
                    }
                    item.getFaceView().tryRenderingToCombinedBitmap();
                }
                ElapsedMetrics.getInstance().log(TAG, "OUT invalidateAllPageFaceViews (queued)");
            }
        });
    }

    /**
     * Eases the active axis by 30% of the remaining distance per frame. Going from 0 toward -375,
     * the offset runs -112.5, -191.25, and so on. The gap is 375 * 0.7^n, which drops under 3 px
     * after 14 frames; then the listener is notified or the offset snaps to 0.
     */
    private void updateAnimationOffsetsGL() {
        if (mAnimatingX) {
            if (Math.abs(mOffsetX - mTargetX) < SCROLL_END_THRESHOLD) {
                mAnimatingX = false;
                if (mAnimationListener != null) {
                    mAnimationListener.onAnimationEnd();
                } else {
                    mOffsetX = 0f;
                }
            } else {
                if (mOffsetX < mTargetX) {
                    mOffsetX += (mTargetX - mOffsetX) * 0.3f;
                } else if (mOffsetX > mTargetX) {
                    mOffsetX -= (mOffsetX - mTargetX) * 0.3f;
                }
            }
        } else if (mAnimatingY) {
            if (Math.abs(mOffsetY - mTargetY) < SCROLL_END_THRESHOLD) {
                mAnimatingY = false;
                if (mAnimationListener != null) {
                    mAnimationListener.onAnimationEnd();
                } else {
                    mOffsetY = 0f;
                }
            } else {
                if (mOffsetY < mTargetY) {
                    mOffsetY += (mTargetY - mOffsetY) * 0.3f;
                } else if (mOffsetY > mTargetY) {
                    mOffsetY -= (mOffsetY - mTargetY) * 0.3f;
                }
            }
        }
    }

    /**
     * Places every face view each frame. A current-row item sits at x = mOffsetX +
     * mVariationPreviewOffset * (order - selected order) + mCenterX. With a spacing of 325, a
     * centre of 200 and an item one slot right of the selection, that is 525.
     */
    private void updateFaceViewTransformsGL() {
        boolean scrollingDown = mOffsetY < 0;
        boolean scrollingUp = mOffsetY > 0;
        // The adjacent row sits one page spacing below while dragging toward the next page, and
        // one page spacing above otherwise.
        float nextFaceViewsOffsetFromCurrent = mOffsetY < 0 ? mComponentPropertyPreviewOffset : -mComponentPropertyPreviewOffset;
        int nextSelectedFaceViewOrder = mSelectedNextFaceViewModelItem != null ? mSelectedNextFaceViewModelItem.getOrder() : 0;
        int lastComponentPageIndex = mPageCount - 1;
        int selectedFaceViewOrder = mSelectedFaceViewModelItem != null ? mSelectedFaceViewModelItem.getOrder() : 0;

        // When mPageIndex is at or past mPageCount, the current row is drawn one page spacing
        // higher.
        float currentVariationsOffsetY = mPageIndex > lastComponentPageIndex ? -mComponentPropertyPreviewOffset : 0;

        for (FaceViewModelItem faceViewModelItem : mFaceViewModelItems) {
            // Advances this item's fade by one step.
            faceViewModelItem.update();
            int order = faceViewModelItem.getOrder();
            int orderDelta = order - selectedFaceViewOrder;
            float currentVariationOffsetFromSelectedX = mVariationPreviewOffset * orderDelta;
            faceViewModelItem.getFaceView().postTransformTo(0f, mTotalScaleFactor, mTotalScaleFactor, mOffsetX + currentVariationOffsetFromSelectedX + mCenterX, mOffsetY + currentVariationsOffsetY - mCenterY);
            faceViewModelItem.getFaceView().setVisible(true);
        }

        // The adjacent row is shown only while dragging up from a page after the first, or down
        // from a page before the last, and never at index mPageCount.
        if (mPageIndex == mPageCount || !(
            scrollingUp && mPageIndex > 0 ||
            scrollingDown && mPageIndex < lastComponentPageIndex)) {
            setNextFaceViewsVisibleGL(false);

            if (mSelectedFaceViewModelItem != null) {
                mSelectedFaceViewModelItem.getFaceView().setVisible(true);
                if (mOldSelectedItem != null) {
                    // Clears render-again state left over from the last frame in which the
                    // adjacent row was shown.
                    mOldSelectedItem.getFaceView().stopRenderAgain();
                }
                mSelectedFaceViewModelItem.getFaceView().stopRenderAgain();
            }
        } else {
            setNextFaceViewsVisibleGL(true);
            // The adjacent row's own selected item stays hidden. Instead, the current selected
            // view gets a render-again offset of one page spacing in the drag direction.
            mSelectedNextFaceViewModelItem.getFaceView().setVisible(false);
            mSelectedFaceViewModelItem.getFaceView().setRenderAgainOffset(0, mOffsetY > 0 ? mComponentPropertyPreviewOffset : -mComponentPropertyPreviewOffset);
            mOldSelectedItem = mSelectedFaceViewModelItem;
            for (FaceViewModelItem faceViewModelItem : mNextFaceViewModelItems) {
                int order = faceViewModelItem.getOrder();
                int orderDelta = order - nextSelectedFaceViewOrder;
                float currentVariationOffsetFromSelectedX = mVariationPreviewOffset * orderDelta;
                faceViewModelItem.getFaceView().postTransformTo(0f, mTotalScaleFactor, mTotalScaleFactor, mOffsetX + currentVariationOffsetFromSelectedX + mCenterX, mOffsetY + nextFaceViewsOffsetFromCurrent - mCenterY);
            }
        }
    }

    public void startTouchAnimation() {
        createTouchAnimator(TOUCH_SCALE_MAX, TOUCH_SCALE_MIN);
    }

    /**
     * Cancels any running scale animation first, so only the newest animator carries the update
     * listener that writes mTouchScale.
     */
    private void createTouchAnimator(float startValue, float endValue) {
        stopTouchAnimator();
        mTouchAnimator = ValueAnimator.ofFloat(startValue, endValue);
        mTouchAnimator.setDuration(TOUCH_ANIMATION_DURATION);
        mTouchAnimator.addUpdateListener(mTouchAnimatorUpdateListener);
        mTouchAnimator.start();
    }

    /**
     * Tap feedback: the scale dips to 0.9025 and returns to 1 over 400 ms. The caller's listener
     * receives the animator's lifecycle callbacks.
     */
    public void animateTap(Animator.AnimatorListener animationListener) {
        stopTouchAnimator();
        mTouchAnimator = ValueAnimator.ofFloat(mTouchScale, 0.90250003f, TOUCH_SCALE_MAX);
        mTouchAnimator.setDuration(TAP_ANIMATION_DURATION);
        mTouchAnimator.addUpdateListener(mTouchAnimatorUpdateListener);
        mTouchAnimator.addListener(animationListener);
        mTouchAnimator.start();
    }

    /**
     * Removes only update listeners. Lifecycle listeners added by animateTap stay until onDestroy
     * removes them.
     */
    private void stopTouchAnimator() {
        if (mTouchAnimator == null) {
            return;
        }

        mTouchAnimator.cancel();
        mTouchAnimator.removeAllUpdateListeners();
    }

    @Override
    public void onCreate() {
        ElapsedMetrics.getInstance().log(TAG, "IN onCreate");
        Log.v(TAG, "ctor (" + Thread.currentThread().getName() + ")");
        setBackgroundColor(BACKGROUND_COLOR);
        setEGLContextClientVersion(2);
        setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        getHolder().setFormat(PixelFormat.RGBA_8888);
        mRenderer = new SettingsRenderer();
        setRenderer(mRenderer); // Renderer is required to start updating the view
        ElapsedMetrics.getInstance().log(TAG, "OUT onCreate");
    }

    @Override
    public void onDestroy() {
        Log.v(TAG, "onDestroy ("+Thread.currentThread().getName()+")");

        mFinishing = true;

        if (mTouchAnimator != null) {
            stopTouchAnimator();
            mTouchAnimator.removeAllListeners();
        }

        this.queueEvent(new Runnable() {
            @Override
            public void run() {
                if (mRenderer != null) {
                    mRenderer.onDestroy();
                }
                for (FaceViewModelItem faceViewModelItem : getAllFaceViewModelItems()) {
                    faceViewModelItem.getFaceView().onDestroy();
                    faceViewModelItem.onDestroy();
                }
                mFaceViewModelItems.clear();
                mNextFaceViewModelItems.clear();
                mDidOnceCompleteVerticalViewLayout = false;
                mContext = null;
                mFace = null;
            }
        });
    }

    @Override
    public void onLayout(WatchShape watchShape, Rect faceRect, Rect faceInsets) {
        ElapsedMetrics.getInstance().log(TAG, "IN onLayout");
        Log.v(TAG, "onLayout (" + Thread.currentThread().getName() + ")");

        // Integer division happens before widening, so a 401 px width gives 200, not 200.5.
        mCenterX = getWidth() / 2;
        mCenterY = getHeight() / 2;
        mScreenScaleSize = Math.min(getWidth(), getHeight());
        mVariationPreviewOffset = getScreenValue(VARIATION_PREVIEW_OFFSET);
        mComponentPropertyPreviewOffset = getScreenValue(COMPONENT_PROPERTY_PREVIEW_PADDING);

        mToastManager = new ToastManager(mRenderer.mGLBitmapRenderer, mHandler, mScreenScaleSize);
        if (mComponentPropertyLabels != null) {
            mToastManager.setComponentPropertyLabels(mComponentPropertyLabels);
        }

        // Face views are laid out when created, so relaying layout is only needed once the full
        // row exists.
        if (mDidOnceCompleteVerticalViewLayout) {
            for (FaceViewModelItem faceViewModelItem : mFaceViewModelItems) {
                faceViewModelItem.getFaceView().onLayout(mWatchShape, mFaceRect, mFaceInsets);
            }
        }

        ElapsedMetrics.getInstance().log(TAG, "OUT onLayout");
    }

    @Override
    public void onRendererReady(GLBitmapRenderer renderer) {
        ElapsedMetrics.getInstance().log(TAG, "IN onRendererReady");

        mFace.populateBitmapCache(ViewBitmapCache.getInstance(), mContext, renderer.getMaxBitmapWidth(), renderer.getMaxBitmapHeight());

        if (mWatchShape != WatchShape.UNKNOWN) {
            onLayout(mWatchShape, mFaceRect, mFaceInsets);
        }

        Log.v(TAG, "onRendererReady (" + Thread.currentThread().getName() + ")");
        ElapsedMetrics.getInstance().log(TAG, "OUT onRendererReady");
    }

    @Override
    public void onWatchModeChanged(WatchMode watchMode) {

    }

    @Override
    public boolean onTapCommand(int tapType, int x, int y) {
        return false;
    }

    @Override
    public void onTimeChanged(WatchFaceTime oldTime, WatchFaceTime newTime, boolean is24HourFormat) {

    }

    @Override
    public void onModelChanged() {

    }

    @Override
    public void onRendererDestroyed(GLBitmapRenderer renderer) {
        Log.v(TAG, "onRendererDestroyed ("+Thread.currentThread().getName()+")");
        for (FaceViewModelItem faceViewModelItem : getAllFaceViewModelItems()) {
            faceViewModelItem.getFaceView().onRendererDestroyed(renderer);
        }

        mFace.releaseBitmapCache(ViewBitmapCache.getInstance());
    }

    /**
     * Stores the values on the calling thread. If the renderer is not ready yet, onRendererReady
     * performs the layout later.
     */
    public void applyLayoutProperties(final WatchShape watchShape, final Rect faceRect, final Rect faceInsets) {
        ElapsedMetrics.getInstance().log(TAG, "IN applyLayoutProperties");
        Log.v(TAG, "applyLayoutProperties ("+Thread.currentThread().getName()+")");
        mWatchShape = watchShape;
        mFaceRect = faceRect;
        mFaceInsets = faceInsets;

        if (mRenderer.mGLBitmapRenderer != null) {
            this.queueEvent(new Runnable() {
                @Override
                public void run() {
                    onLayout(mWatchShape, mFaceRect, mFaceInsets);
                }
            });
        }
        ElapsedMetrics.getInstance().log(TAG, "OUT applyLayoutProperties");
    }

    /**
     * Converts a design value to pixels, for example 260 / 320 * 400 = 325 on a 400 px screen.
     */
    private float getScreenValue(float spec) {
        return (spec / SPEC_SIZE) * mScreenScaleSize;
    }

    /**
     * Receives the GL thread callbacks and owns the GLBitmapRenderer that every face view and the
     * ripple draw into.
     */
    private class SettingsRenderer implements Renderer {

        private GLBitmapRenderer mGLBitmapRenderer;
        /**
         * Bitmap the ripple circle is drawn into. setOrder(105) fixes its place in the renderer's
         * draw sort.
         */
        private GLBitmapObject mTouchesBitmapObject;

        private boolean mInitialFaceViewRenderingComplete = false;

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            // NOP: GLBitmapRenderer is created in onSurfaceChanged, once screen dimensions are known.
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            ElapsedMetrics.getInstance().log(TAG, "IN onSurfaceChanged");
            if (mGLBitmapRenderer == null) {
                mGLBitmapRenderer = new GLBitmapRenderer(width, height, PREVIEW_BITMAP_SCALE);
                mTouchesBitmapObject = mGLBitmapRenderer.createBitmapObject(
                        ((int)(width * RIPPLE_RADIUS_AS_SCREEN_PERCENTAGE)) * 2,
                        ((int)(height * RIPPLE_RADIUS_AS_SCREEN_PERCENTAGE)) * 2);
                mTouchesBitmapObject.setOrder(105);
                onRendererReady(mGLBitmapRenderer);

                clearBackground();

                float[] rgb = ColUtil.intToRgb(BACKGROUND_COLOR);
                GLES20.glClearColor(rgb[0], rgb[1], rgb[2], 1.0f);
            }
            ElapsedMetrics.getInstance().log(TAG, "OUT onSurfaceChanged");
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            if (!mInitialFaceViewRenderingComplete && mFaceViewModelItems.size() > 0) {
                mInitialFaceViewRenderingComplete = true;
            }

            if (mGLBitmapRenderer != null) {
                // Runs the work the GLBitmapRenderer has queued before this frame is drawn.
                mGLBitmapRenderer.executeQueuedEvents();
            }

            // Once the renderer is finishing, nothing more is drawn, although its queued events
            // still run.
            if (mGLBitmapRenderer != null && !mGLBitmapRenderer.isFinishing()) {
                onDraw();                       // Clear canvas and update offsets for viewpager animations

                if (mGLBitmapRenderer != null) {
                    mGLBitmapRenderer.draw();
                }
            }
        }

        /**
         * Notifies the face views and releases the bitmap cache before the renderer is destroyed
         * and dropped.
         */
        public void onDestroy() {
            Log.v(TAG, "SettingsRenderer onDestroy ("+Thread.currentThread().getName()+")");
            onRendererDestroyed(mGLBitmapRenderer);
            if (mGLBitmapRenderer != null) {
                mGLBitmapRenderer.onDestroy();
                mGLBitmapRenderer = null;
            }
        }
    }

    /**
     * Copies the animated scale into mTouchScale, which onDraw reads on the GL thread in the next
     * frame.
     */
    private class TouchAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            mTouchScale = (Float)mTouchAnimator.getAnimatedValue();
        }
    }

    /**
     * Per-frame work, called from SettingsRenderer.onDrawFrame on the GL thread. Scale and scroll
     * easing come first, then face placement, the ripple and the toast positions. The deferred row
     * build is queued last, so it runs only after this frame.
     */
    public void onDraw() {

        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        // At rest this is 0.75 / 0.65 ≈ 1.154; at the 0.85 pressed scale it is about 0.981.
        mTotalScaleFactor = PREVIEW_SCALE / PREVIEW_BITMAP_SCALE * mTouchScale;

        updateAnimationOffsetsGL();

        // Offsets keep easing after destruction starts, but no face view, ripple or toast is
        // touched.
        if (mFinishing) return;

        updateFaceViewTransformsGL();

        // draw "touches" bitmap (ripple outline, etc)
        GLBitmapObject touchesObject = mRenderer.mTouchesBitmapObject;

        if (mTapRippleAnimation.isAnimating()) {

            float animationValue = mTapRippleAnimation.getAnimationValue();

            if (mRipplePaint == null) {
                mRipplePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                mRipplePaint.setStyle(Paint.Style.FILL);
                mRipplePaint.setColor(Color.WHITE);
            }

            // The ripple follows the scroll offsets, so it stays on the complication while the
            // previews move.
            touchesObject.transformTo(0f,1f, 1f, mTouchX + mOffsetX, mTouchY + mOffsetY);
            touchesObject.setVisible(true);
            // Redrawn from blank each frame, because radius and alpha change.
            touchesObject.clear();

            float rippleScale = 1f;
            float rippleAlpha = 1f;

            // Tap mode: the scale grows to full by the 0.5 break point at full alpha, then alpha
            // falls over the rest. Select mode keeps full size and only starts fading at 0.65.
            if (mRippleModeTapped) {
                if (animationValue < RIPPLE_TAP_SCALE_BREAK_POINT) {
                    rippleAlpha = 1f;
                    rippleScale = MathUtil.map(animationValue, 0f, RIPPLE_TAP_SCALE_BREAK_POINT, 0f, 1f, true);
                } else {
                    rippleScale = 1f;
                    rippleAlpha = 1f - MathUtil.map(animationValue, RIPPLE_TAP_SCALE_BREAK_POINT, 1f, 0f, 1f, true);
                }
            } else {
                rippleScale = 1f;
                if (animationValue < RIPPLE_SELECT_ALPHA_BREAK_POINT) {                // alpha break point
                    rippleAlpha = 1f;
                } else {
                    rippleAlpha = 1f - MathUtil.map(animationValue, RIPPLE_SELECT_ALPHA_BREAK_POINT, 1f, 0f, 1f, true);
                }
            }
            // At full scale, the radius is 0.0896 of the surface width, about half the ripple
            // bitmap's side.
            touchesObject.getCanvas().drawCircle(touchesObject.getBitmapWidth() * 0.5f, touchesObject.getBitmapHeight() * 0.5f, RIPPLE_RADIUS_AS_SCREEN_PERCENTAGE * rippleScale * mRenderer.mGLBitmapRenderer.getSurfaceWidth(), mRipplePaint);

            touchesObject.setAlpha(rippleAlpha);

            mRenderer.mGLBitmapRenderer.invalidateBitmapObject(touchesObject);      // force re-draw

        } else {
            touchesObject.setVisible(false);
        }

        // draw toast bitmap & set up its position(s) accordingly
        if (mToastManager != null) {
            // The primary label follows the vertical drag. The secondary label, for the adjacent
            // page, sits one page spacing away on the same side as the adjacent row.
            float primaryToastPosition = mCenterY + mOffsetY;
            float secondaryToastPosition = primaryToastPosition;

            if (mOffsetY < 0 && mPageIndex < mPageCount - 1) {
                mToastManager.setSecondaryToastVisible(true);
                mToastManager.renderSecondaryToastBitmapGL(mPageIndex + 1);
                secondaryToastPosition += mComponentPropertyPreviewOffset;
            } else if (mOffsetY > 0 && mPageIndex > 0) {
                mToastManager.setSecondaryToastVisible(true);
                mToastManager.renderSecondaryToastBitmapGL(mPageIndex - 1);
                secondaryToastPosition -= mComponentPropertyPreviewOffset;
            } else {
                mToastManager.setSecondaryToastVisible(false);
            }

            mToastManager.updateToastBitmapPositions(primaryToastPosition, secondaryToastPosition, mCenterX);
        }

        // Queued rather than run here, so it executes after this frame has been drawn.
        if (mQueueAllFaceViewsRunnable) {
            queueEvent(mAllFaceViewsRunnable);
            mQueueAllFaceViewsRunnable = false;
        }
    }

    /**
     * Shows or hides the whole adjacent row. Hiding also stops render-again on each of its items.
     */
    private void setNextFaceViewsVisibleGL(boolean visible) {
        for (FaceViewModelItem faceViewModelItem : mNextFaceViewModelItems) {
            faceViewModelItem.getFaceView().setVisible(visible);
            if (!visible) {
                faceViewModelItem.getFaceView().stopRenderAgain();
            }
        }
    }

    /**
     * Exchanges the two rows on the GL thread. Item i of each list swaps places for every index of
     * the current row, so the adjacent row needs at least as many items. The new current row is
     * then reordered with fade-in for large jumps, and the new adjacent row gets its orders and
     * its hidden selection.
     */
    public void swapPages(final List<FaceModel> primaryVariationModels, final FaceModel primarySelectedModel, final List<FaceModel> secondaryVariationModels, final FaceModel secondarySelectedModel) {
        this.queueEvent(new Runnable() {
            @Override
            public void run() {
                ElapsedMetrics.getInstance().log(TAG, "IN swapPages (queued)");
                for (int i = 0; i < mFaceViewModelItems.size(); i++) {
                    FaceViewModelItem temp = mFaceViewModelItems.get(i);
                    mFaceViewModelItems.set(i, mNextFaceViewModelItems.get(i));
                    mNextFaceViewModelItems.set(i, temp);
                }
                synchronized (ConfigActivity.GL_THREAD_SYNCHRONIZER) {
                    updateModelsOrder(primaryVariationModels, primarySelectedModel, true);
                    updateNextModelsOrder(secondaryVariationModels, secondarySelectedModel);
                }
                ElapsedMetrics.getInstance().log(TAG, "OUT swapPages (queued)");
            }
        });
    }

    /**
     * Returns a new list on each call, current row first, so callers iterate a copy rather than
     * the fields.
     */
    public List<FaceViewModelItem> getAllFaceViewModelItems() {
        List<FaceViewModelItem> allModelItems = new ArrayList<>();
        allModelItems.addAll(mFaceViewModelItems);
        allModelItems.addAll(mNextFaceViewModelItems);
        return allModelItems;
    }

    /**
     * Not queued: it is written on the caller's thread and read on the GL thread.
     */
    public void setPageCount(int pageCount) {
        mPageCount = pageCount;
    }

}
