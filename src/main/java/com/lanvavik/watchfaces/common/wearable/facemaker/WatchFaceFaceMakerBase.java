/*
 * Runs a watch face whose look comes from a face model stored as JSON in a Wearable data item.
 * When the Wearable API connects, the engine fetches that item at a path built from the face name
 * and the local node ID. It deserializes the model with Gson, or creates and stores a new one,
 * then rebuilds the FaceView from it. setFaceModel ties the pieces together: it attaches
 * listeners, rebuilds views with the current GL renderer, sets up the settings screens and active
 * complications, picks the update rate and renders a preview bitmap. Startup and user animations
 * run on linear RealtimeUIAnimation instances, with easing applied when their state is read. While
 * an animation plays the update rate is 0, and the view's own rate comes back once the animation
 * reports it has stopped.
 */
package com.lanvavik.watchfaces.common.wearable.facemaker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.SystemClock;
import android.support.wearable.complications.ComplicationData;
import android.text.format.DateFormat;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lanvavik.clockwise.common.WatchFaceTime;
import com.lanvavik.clockwise.common.WatchMode;
import com.lanvavik.clockwise.common.WatchShape;
import com.lanvavik.clockwise.common.WearableAPIHelper;
import com.lanvavik.watchfaces.common.GL.GLBitmapRenderer;
import com.lanvavik.watchfaces.common.util.SharedPreferencesUtil;
import com.lanvavik.watchfaces.common.wearable.GL.GLWatchFace;
import com.lanvavik.watchfaces.common.wearable.WatchFaceAnalytics;
import com.lanvavik.watchfaces.common.wearable.animation.WatchFaceAnimationEaseProvider;
import com.lanvavik.watchfaces.common.wearable.animation.ui.RealtimeUIAnimation;
import com.lanvavik.watchfaces.common.wearable.animation.ui.UIAnimationListener;
import com.lanvavik.watchfaces.common.wearable.complications.ComplicationBehavior;
import com.lanvavik.watchfaces.common.wearable.complications.ComplicationModel;
import com.lanvavik.watchfaces.common.wearable.complications.ComplicationsUtil;
import com.lanvavik.watchfaces.common.wearable.facemaker.config.ConfigMode;
import com.lanvavik.watchfaces.common.wearable.facemaker.config.ModelUtils;
import com.lanvavik.watchfaces.common.wearable.facemaker.model.AnimationData;
import com.lanvavik.watchfaces.common.wearable.facemaker.model.Component;
import com.lanvavik.watchfaces.common.wearable.facemaker.model.ComponentChangedListener;
import com.lanvavik.watchfaces.common.wearable.facemaker.model.ComponentProperty;
import com.lanvavik.watchfaces.common.wearable.facemaker.model.ComponentTypeAdapter;
import com.lanvavik.watchfaces.common.wearable.facemaker.model.FaceModel;
import com.lanvavik.watchfaces.common.wearable.facemaker.model.ModelChangedListener;
import com.lanvavik.watchfaces.common.wearable.facemaker.model.WatchFaceSettingsSharedState;
import com.lanvavik.watchfaces.common.wearable.facemaker.util.DataApiUtil;
import com.lanvavik.watchfaces.common.wearable.facemaker.view.ComponentView;
import com.lanvavik.watchfaces.common.wearable.facemaker.view.FaceView;
import com.lanvavik.watchfaces.common.wearable.facemaker.view.ViewBitmapCache;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Outer service whose single override returns the superclass engine; concrete faces subclass the
 * inner FaceMakerBaseEngine, which uses this service as its Context for preferences, 24-hour
 * format and complication updates.
 */
public class WatchFaceFaceMakerBase extends GLWatchFace {

    private static final String TAG = WatchFaceFaceMakerBase.class.getSimpleName();

    @Override
    public GLWatchFace.GLEngine onCreateEngine() {
        return super.onCreateEngine();
    }

    /**
     * Abstract engine that is the Face the model and views call back into. It also listens for
     * model changes (to adjust the update rate), component property changes (to save the model)
     * and animation state (to restore the rate). Subclasses must supply getWatchFaceName, which
     * sets the data path the configuration is stored under.
     */
    public abstract class FaceMakerBaseEngine extends GLEngine
            implements Face, ModelChangedListener, ComponentChangedListener, UIAnimationListener {

        /**
         * Half a second; returned by getStartupAnimationDuration, which the constructor reads when
         * it builds the startup animation.
         */
        private static final long INTERACTIVE_DEFAULT_STARTUP_ANIMATION_DURATION = 500L;

        private FaceView mFaceView;

        /**
         * Replaced on every setFaceModel; readFaceModel deserializes into this object's runtime
         * class, so it must be non-null before the first read.
         */
        protected FaceModel mFaceModel;

        /**
         * These two holders are mutated and returned on each state query, so callers get the same
         * instance every frame and should not keep values across frames.
         */
        private AnimationData mCurrentStartupAnimationData;
        private AnimationData mCurrentUserAnimationData;
        private RealtimeUIAnimation mStartupAnimation;
        private RealtimeUIAnimation mUserAnimation;

        /**
         * With -1 and 0 as starting values, the first TYPE_EMPTY update is accepted unless a
         * complication ID equals -1.
         */
        private int mLastUpdatedComplicationId = -1;
        private long mLastComplicationUpdateTime = 0;

        /**
         * Reused for each preview render; cacheFaceForSettings points it at the shared preview
         * bitmap before drawing.
         */
        private Canvas mNonGlCombinedCanvas;

        /**
         * True only while cacheFaceForSettings runs, so views built for the preview read
         * mMockComplicationModels through getComplicationModels.
         */
        private boolean mIsMockComplicationMode = false;
        private HashMap<Integer, ComplicationModel> mComplicationModels;
        /**
         * Holds one model per ID, separate from the live ones; onComplicationDataUpdate writes
         * only to mComplicationModels, so these models never receive provider data.
         */
        private HashMap<Integer, ComplicationModel> mMockComplicationModels;

        /**
         * Created in the constructor, so posted work runs on the Looper of the thread that built
         * the engine; onDataChanged uses it to apply new configurations.
         */
        protected Handler mHandler;

        /**
         * The rate handed to startPresentingWithUpdateRate and returned by
         * getInteractiveModeUpdateRate; 0 while an animation drives redraws.
         */
        private long mUpdateRate;
        /**
         * Filled by onPermissionStateChanged; a permission that was never reported has no entry.
         */
        private Map<String, Boolean> mCurrentPermissionStates;

        /**
         * Stays false until a subclass calls configureStartupAnimation(true); only
         * onWatchModeChanged reads it.
         */
        private boolean mSupportsStartupAnimation;
        private long mInteractiveAnimationEndSystemTime;

        public FaceMakerBaseEngine() {
            super();

            mNonGlCombinedCanvas = new Canvas();
            mComplicationModels = new HashMap<Integer, ComplicationModel>();
            mMockComplicationModels = new HashMap<Integer, ComplicationModel>();
            mHandler = new Handler();
            // One update per second until a model is applied and the view supplies its own rate.
            mUpdateRate = 1000L;
            mCurrentPermissionStates = new HashMap<String, Boolean>(1);

            mSupportsStartupAnimation = false;
            mInteractiveAnimationEndSystemTime = 0;

            // Linear time; easing is applied when the animation state is queried
            mStartupAnimation = new RealtimeUIAnimation(getStartupAnimationDuration(), new WatchFaceAnimationEaseProvider() {
                @Override
                public float ease(float timeRatio, float startValueRatio, float totalValueDelta, float totalTimeRatio) {
                    // Passes the time ratio through unchanged, so getAnimationValue returns plain
                    // 0..1 progress and easeStartupAnimation applies the curve.
                    return timeRatio;
                }
            });

            // Allocated once so the per-frame state getters never allocate.
            mCurrentStartupAnimationData = new AnimationData();
            mCurrentUserAnimationData = new AnimationData();
        }

        /**
         * Order matters: complication behavior is initialized and the complication maps filled
         * before the model and view exist, so views created later find a model for every
         * complication ID.
         */
        @Override
        public void onCreate() {
            super.onCreate();

            // Initialize complication behavior (this is required and is always run on create)
            getComplicationBehavior().initialize();
            populateComplicationModels();

            // A placeholder model with a face but no listeners; the full setup happens when
            // setFaceModel runs from onRendererReady or readFaceModel.
            mFaceModel = createFaceModel();
            mFaceModel.onCreate();
            mFaceModel.setFace(this);

            mFaceView = createFaceView();
            mFaceView.onCreate();

            // Lets onAnimationNotRunning put back the view's update rate once the startup
            // animation finishes.
            mStartupAnimation.setListener(this);
        }

        /**
         * Called lazily by startUserAnimation on its first use; the caller sets the listener.
         * Subclasses can override it to change the timing of user animations.
         */
        protected RealtimeUIAnimation createUserAnimation(long duration) {
            // Linear time; easing is applied when the animation state is queried
            return new RealtimeUIAnimation(duration, new WatchFaceAnimationEaseProvider() {
                @Override
                public float ease(float timeRatio, float startValueRatio, float totalValueDelta, float totalTimeRatio) {
                    // Linear like the startup animation; easeUserAnimation shapes the value in
                    // getCurrentUserAnimationState.
                    return timeRatio;
                }
            });
        }

        /**
         * Tears down in order: model, shared bitmap cache, animation listeners, the superclass,
         * then the view. Clearing the listeners first keeps late animation callbacks from reaching
         * a destroyed engine.
         */
        @Override
        public void onDestroy() {
            Log.v(TAG, "onDestroy");

            // Cleanup our model
            if (mFaceModel != null) {
                mFaceModel.onDestroy();
            }

            // Clear the cached bitmap
            ViewBitmapCache.getInstance().free();

            mStartupAnimation.setListener(null);
            mStartupAnimation = null;

            if (mUserAnimation != null) {
                mUserAnimation.setListener(null);
                mUserAnimation = null;
            }

            // Clean up the watchface
            super.onDestroy();

            if (mFaceView != null) {
                mFaceView.onDestroy();
                mFaceView = null;
            }
        }

        /**
         * Returns whatever setUpdateRate last stored, including 0 while an animation plays.
         */
        @Override
        protected long getInteractiveModeUpdateRate() {
            return mUpdateRate;
        }

        /**
         * Only affects later switches to interactive mode, because the flag is read in
         * onWatchModeChanged and nowhere else.
         */
        protected void configureStartupAnimation(boolean supportsStartupAnimation) {
            mSupportsStartupAnimation = supportsStartupAnimation;
        }

        /**
         * Renders the model into the preview bitmap shared with the settings screens, using a
         * temporary FaceView drawn without GL. Nothing happens without a model or a renderer,
         * because the renderer sets up the temporary view and sizes the bitmap. The mock flag is
         * held for the whole render so the preview views bind to the mock complication models.
         */
        private void cacheFaceForSettings(FaceModel faceModel) {

            if (faceModel != null && mGLBitmapRenderer != null) {

                mIsMockComplicationMode = true;

                FaceView previewFaceView = createFaceView();
                // Non-GL rendering so the result lands in a Canvas-backed bitmap instead of the GL
                // surface.
                previewFaceView.setRenderWithGL(false);
                previewFaceView.setConfigMode(ConfigMode.COMPLICATIONS);
                previewFaceView.setFace(this);
                previewFaceView.onCreate();
                previewFaceView.onRendererReady(mGLBitmapRenderer);
                // Uses the engine's current shape, bounds and insets so the preview has the same
                // geometry as the live face.
                previewFaceView.onLayout(mWatchShape, mFaceRect, mFaceInsets);

                // First, populate all the layers this includes any complication module of the view.
                previewFaceView.updateComponentViews(faceModel);

                // Create a Mock Time, 10:10:30
                WatchFaceTime newTime = new WatchFaceTime();
                // Only the time-of-day fields are replaced; day, month and year are copied from
                // the newly created time.
                newTime.set(30, 10, 10, newTime.monthDay, newTime.month, newTime.year);

                // Update every layer of the view with the mock time
                for (ComponentView componentView: previewFaceView.getComponentViews()) {
                    componentView.setCurrentTime(newTime);
                    // Read from the system on every render, so the preview follows the current
                    // 12/24-hour setting.
                    componentView.setIs24HourFormat(DateFormat.is24HourFormat(getContext()));
                    // Forces each view to refresh its state for the mock time, whether or not it
                    // thinks the time changed.
                    componentView.forceUpdate();
                }

                // One bitmap is kept in the shared settings state and reused by every call. It is
                // created once, at the renderer's maximum bitmap size, in ARGB_8888 so transparent
                // areas stay transparent.
                Bitmap previewBitmap = WatchFaceSettingsSharedState.getInstance().getPreviewBitmap();

                if (previewBitmap == null) {
                    previewBitmap = Bitmap.createBitmap(mGLBitmapRenderer.getMaxBitmapWidth(),
                            mGLBitmapRenderer.getMaxBitmapHeight(), Bitmap.Config.ARGB_8888);
                    WatchFaceSettingsSharedState.getInstance().setPreviewBitmap(previewBitmap);
                }

                // Clear out the bitmap and set it in the canvas
                previewBitmap.eraseColor(Color.TRANSPARENT);
                mNonGlCombinedCanvas.setBitmap(previewBitmap);

                // Draw into the bitmap
                previewFaceView.drawNonGL(mNonGlCombinedCanvas);

                // Releases the renderer resources and views of the temporary view; the live
                // mFaceView is not touched.
                previewFaceView.onRendererDestroyed(mGLBitmapRenderer);
                previewFaceView.onDestroy();

                // From here getComplicationModels returns the live models again.
                mIsMockComplicationMode = false;

            }

        }

        /**
         * Forwards layout to the live view; setFaceModel and cacheFaceForSettings reuse
         * mWatchShape, mFaceRect and mFaceInsets when they rebuild views later.
         */
        @Override
        public void onLayout(WatchShape shape, Rect screenBounds, Rect screenInsets) {
            super.onLayout(shape, screenBounds, screenInsets);
            Log.v(TAG, "onLayout");
            mFaceView.onLayout(shape, screenBounds, screenInsets);
        }

        @Override
        public void onRendererReady(GLBitmapRenderer renderer) {
            // The view is handed the renderer in setFaceModel, so the current model is set again:
            // its views are rebuilt with this renderer, whether it came after the model or
            // replaces a destroyed one.
            Log.v(TAG, "onRendererReady");
            setFaceModel(mFaceModel);
        }

        /**
         * Only the view's GL resources are dropped; the model is kept so the next onRendererReady
         * can rebuild the views from it.
         */
        @Override
        public void onRendererDestroyed(GLBitmapRenderer renderer) {
            Log.v(TAG, "onRendererDestroyed");
            if (mFaceView != null) {
                mFaceView.onRendererDestroyed(renderer);
            }
        }

        @Override
        public void onDraw() {

            // Update the startup animation time
            mStartupAnimation.getAnimationValue();

            // Render the face
            mFaceView.onDraw(mGLBitmapRenderer);

            super.onDraw();
        }

        /**
         * Both animations report to this listener, so the isAnimating check makes sure the sender
         * has really stopped before the view's own update rate replaces 0.
         */
        @Override
        public void onAnimationNotRunning(RealtimeUIAnimation sender) {

            Log.d(TAG, String.format("setUpdateRate from onAnimationNotRunning: %d", mFaceView.getUpdateRate()));

            if (!sender.isAnimating()) {
                // Set our update rate here
                setUpdateRate(mFaceView.getUpdateRate());
            }
        }

        /**
         * Nothing to do: whoever starts an animation has already set the update rate to 0.
         */
        @Override
        public void onAnimationStarted(RealtimeUIAnimation sender, long animationDurationMilliseconds) {
        }

        /**
         * Passes the current 24-hour flag along with each time change so views can format the new
         * time correctly.
         */
        @Override
        protected void onTimeChanged(WatchFaceTime oldTime, WatchFaceTime newTime) {
            super.onTimeChanged(oldTime, newTime);
            mFaceView.onTimeChanged(oldTime, newTime, is24HourFormat() );
        }

        // -----------------------------------------------------
        // Startup Animation
        // -----------------------------------------------------

        protected long getStartupAnimationDuration() { return INTERACTIVE_DEFAULT_STARTUP_ANIMATION_DURATION; }

        /**
         * easeOutCubic. With start 0, delta 1 and total 1, timeRatio 0.5 gives tCurr = -0.5 and a
         * result of -0.125 + 1 = 0.875, so half the time yields 87.5% progress. Ratios 0 and 1 map
         * to 0 and 1.
         */
        protected float easeStartupAnimation(float timeRatio, float startValueRatio, float totalValueDelta, float totalTimeRatio) {
            // Default to easeOutCubic
            float tCurr = timeRatio / totalTimeRatio - 1f;
            return totalValueDelta * (tCurr * tCurr * tCurr + 1f) + startValueRatio;
        }

        // -----------------------------------------------------
        // User Animation
        // -----------------------------------------------------

        protected float easeUserAnimation(float timeRatio, float startValueRatio, float totalValueDelta, float totalTimeRatio) {
            // Default to easeOutCubic
            float tCurr = timeRatio / totalTimeRatio - 1f;
            // Same curve as the startup default; for example timeRatio 0.25 gives tCurr = -0.75
            // and a result of 1 - 0.421875 = 0.578125. Subclasses may override either method on
            // its own.
            return totalValueDelta * (tCurr * tCurr * tCurr + 1f) + startValueRatio;
        }

        // Returns the current startup animation progress.
        @Override
        public AnimationData getCurrentStartupAnimationState() {

            // The raw time and the eased progress are stored separately, so views can use either
            // one.
            if (mStartupAnimation.isAnimating()) {
                float t = mStartupAnimation.getAnimationValue(); // This call will update the animation state
                mCurrentStartupAnimationData.animationTime = t;
                mCurrentStartupAnimationData.animationProgress = easeStartupAnimation(t, 0f, 1f, 1f);
                mCurrentStartupAnimationData.isAnimating = true;
            }
            else {
                // Both values are pinned at 1 once the animation ends, and also when it never ran,
                // for example when startup animation is not supported, so views draw their final
                // state.
                mCurrentStartupAnimationData.animationTime = 1f;
                mCurrentStartupAnimationData.animationProgress = 1f;
                mCurrentStartupAnimationData.isAnimating = false;
            }

            return mCurrentStartupAnimationData;
        }

        @Override
        public AnimationData getCurrentUserAnimationState() {

            // A user animation that was never created is reported as finished, with time and
            // progress at 1.
            if (mUserAnimation != null && mUserAnimation.isAnimating()) {
                float t = mUserAnimation.getAnimationValue(); // This call will update the animation state
                mCurrentUserAnimationData.animationTime = t;
                mCurrentUserAnimationData.animationProgress = easeUserAnimation(t, 0f, 1f, 1f);
                mCurrentUserAnimationData.isAnimating = true;
            }
            else {
                mCurrentUserAnimationData.animationTime = 1f;
                mCurrentUserAnimationData.animationProgress = 1f;
                mCurrentUserAnimationData.isAnimating = false;
            }

            return mCurrentUserAnimationData;
        }

        @Override
        protected void onWatchModeChanged(WatchMode watchMode) {
            super.onWatchModeChanged(watchMode);


            // We should only enable the startup animation when our client watchface calls
            // configureStartupAnimation with true.
            if (mSupportsStartupAnimation) {
                // Only the switch to interactive mode starts the animation; ambient and other
                // modes leave it alone.
                if (watchMode == WatchMode.INTERACTIVE) {
                    // Turn off programmatic updates while the startup animation plays
                    setUpdateRate(0);
                    // Start the startup animation
                    mStartupAnimation.startAnimating(1);
                    // Manually call getAnimationValue to ensure the last value is set before drawing
                    mStartupAnimation.getAnimationValue();
                }
            }

            // The view gets every mode change, whether or not a startup animation exists.
            mFaceView.onWatchModeChanged(watchMode);
        }

        /**
         * Reuses one animation object and only updates its duration, so starting again while one
         * runs restarts it with the new duration. Requests are ignored while the startup animation
         * is running.
         */
        @Override
        public void startUserAnimation(long animationDurationMilliseconds) {
            // Don't start a user animation while the startup animation is still running.
            if ( mStartupAnimation.isAnimating() ) {
                Log.w(TAG, "Attempting to start user animation while startup animation is running. This isn't supported");
                return;
            }

            if (mUserAnimation == null) {
                mUserAnimation = createUserAnimation(animationDurationMilliseconds);
                mUserAnimation.setListener(this);
            }
            else {
                mUserAnimation.setAnimationDuration(animationDurationMilliseconds);
            }

            if (mUserAnimation == null) {
                Log.w(TAG, "Attempting to start user animation that has not been set up. Call setUpUserAnimation first");
                return;
            }

            // When a user animation is active we don't want the system to auto-update, instead
            // it will be controlled manually to update the animation.
            setUpdateRate(0);

            // The update rate stays at 0 until onAnimationNotRunning puts back the view's rate
            // after this animation ends.
            mUserAnimation.startAnimating();
        }

        /**
         * Only TAP_TYPE_TAP reaches the view; all types still go to super.
         */
        @Override
        public void onTapCommand(int tapType, int x, int y, long eventTime) {

            // The superclass sees every tap type before any filtering.
            super.onTapCommand(tapType, x, y, eventTime);
            
            // Only a full tap reaches the view, with its screen coordinates; touch-down and cancel
            // types stop at the superclass.
            switch (tapType) {
                case TAP_TYPE_TAP:
                    mFaceView.onTapCommand(tapType, x, y);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onWearableAPIConnected(GoogleApiClient googleApiClient) {
            super.onWearableAPIConnected(googleApiClient);

            // Initialize analytics here, we need wearable api stuff setup
            // before initializing analytics since we get a node id from the
            // wearable api.
            WatchFaceAnalytics.getInstance().init(WatchFaceFaceMakerBase.this,
                    mWearableAPIHelper.getLocalNodeId(),
                    WatchFaceFaceMakerBase.this.getClass().getSimpleName());

            // The config path is the config prefix plus the face name, scoped by the local node
            // ID, so each watch and each face reads its own item.
            String configPath = DataApiUtil.addNodeIdToPath(mWearableAPIHelper.getLocalNodeId(),
                    buildWatchFaceConfigDataPath() );
            // Reads the stored config once on connect. An empty or missing map leads readFaceModel
            // to create and store a new model.
            mWearableAPIHelper.getLocalDataItem(configPath, new WearableAPIHelper.FetchDataMapCallback() {
                @Override
                public void onDataMapFetched(DataMap dataMap) {
                    readFaceModel(dataMap);
                }
            });
        }

        @Override
        public void onDataChanged(DataEventBuffer dataEvents) {
            // The superclass handles the events first; after that each event path is compared with
            // this face's node-scoped config path, and other paths are ignored.
            super.onDataChanged(dataEvents);

            String configDataPath = DataApiUtil.addNodeIdToPath( mWearableAPIHelper.getLocalNodeId(),
                    buildWatchFaceConfigDataPath() );

            for (DataEvent dataEvent : dataEvents) {
                String eventPath = dataEvent.getDataItem().getUri().getPath();

                if (eventPath.equals(configDataPath)) {
                    // Got new face configuration
                    final DataMap dataMap = DataMapItem.fromDataItem(dataEvent.getDataItem()).getDataMap();

                    if (dataMap != null) {
                        // The model is rebuilt on mHandler's thread with the captured map, not
                        // inside the data-event callback.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                readFaceModel(dataMap);
                            }
                        });
                    }
                }
            }
        }

        /**
         * Different face names give different paths, which keeps the configurations of separate
         * faces apart.
         */
        private String buildWatchFaceConfigDataPath() {
            return Constants.DATA_PATH_CONFIG_DATA + getWatchFaceName();
        }

        abstract public String getWatchFaceName();

        public FaceModel getFaceModel() {
            return mFaceModel;
        }

        public FaceView getFaceView() {
            return mFaceView;
        }

        /**
         * Does nothing before onCreate has built the view. brandNewModel stays true for a null
         * map, an empty map, a missing or empty model string, or a parse failure. For example, a
         * map without the model key makes getString return null, so a fresh model is created and
         * written back.
         */
        private void readFaceModel(DataMap configDataMap) {

            if (mFaceView != null) {
                boolean brandNewModel = true;

                if (configDataMap != null && !configDataMap.isEmpty()) {
                    String serializedFaceModel = configDataMap.getString( Constants.DATA_KEY_FACE_MODEL );
                    Log.v(TAG, "Loaded serialized model: " + serializedFaceModel);

                    if (serializedFaceModel != null && !serializedFaceModel.isEmpty()) {
                        try {
                            // The ComponentTypeAdapter deserializes the Component entries, and the
                            // target is the runtime class of the current model, so subclass model
                            // types read back as themselves.
                            Gson gson = new GsonBuilder().registerTypeAdapter(Component.class, new ComponentTypeAdapter() ).create();
                            setFaceModel( gson.fromJson(serializedFaceModel, mFaceModel.getClass() ) );
                            brandNewModel = false;
                        } catch (Exception e) {
                            // Exceptions thrown while applying the parsed model in setFaceModel
                            // also end up here and lead to a new model.
                            Log.v(TAG, "Unable to deserialize model - creating new, empty model...");
                            brandNewModel = true;
                        }
                    }
                }

                if (brandNewModel) {
                    FaceModel faceModel = createFaceModel();
                    faceModel.onCreate();
                    setFaceModel(faceModel);
                    // Stores the new default so later reads find a valid serialized model.
                    writeFaceModel();
                }
            }
        }

        /**
         * Uses the same Gson adapter as readFaceModel so the JSON reads back the same way. The
         * whole model goes under one key at the node-scoped path, and with a null callback the
         * result of the put is not observed.
         */
        private void writeFaceModel() {
            // Serialize the face model (always save on a model update)
            Gson gson = new GsonBuilder().registerTypeAdapter(Component.class, new ComponentTypeAdapter() ).create();
            String serializedFaceModel = gson.toJson(mFaceModel);
            Log.v(TAG, "Serializing model: " + serializedFaceModel);
            DataMap configDataMap = new DataMap();
            configDataMap.putString( Constants.DATA_KEY_FACE_MODEL, serializedFaceModel);

            String configDataPath = DataApiUtil.addNodeIdToPath( mWearableAPIHelper.getLocalNodeId(),
                    buildWatchFaceConfigDataPath() );
            mWearableAPIHelper.putDataMap(configDataPath, configDataMap, null);
        }

        /**
         * Applying the model is the main hub. It wires components and the model to this engine,
         * rebuilds the view completely, sets up the settings screens, sets the update rate,
         * activates complications and renders the preview. onRendererReady calls it again with the
         * same model, so every step must be safe to repeat.
         */
        private void setFaceModel (FaceModel faceModel) {

            mFaceModel = faceModel;

            // Populate component property variation data as necessary
            for ( Component c : faceModel.getComponents() ) {

                // Clear out the component properties before repopulating them.
                c.getComponentProperties().clear();

                // Because the list is cleared first, calling this again on the same model, as
                // onRendererReady does, does not add duplicate properties.
                c.populateComponentProperties();
                c.populateComponentPropertyVariations();

                // Enables the component with ability to edit its component properties internally
                c.setComponentChangedListener(this);
            }

            mFaceModel.setFace(this);
            mFaceModel.setModelChangedListener(this);

            // The old views are destroyed and rebuilt on every model change, using the engine's
            // current renderer and layout values.
            if (mFaceView != null) {
                // Clear out current views and associated graphics
                mFaceView.onRendererDestroyed(mGLBitmapRenderer);
                mFaceView.onDestroy();

                // Create new views and associated gfx
                mFaceView.setFace(this);
                mFaceView.onRendererReady(mGLBitmapRenderer);
                mFaceView.onLayout(mWatchShape, mFaceRect, mFaceInsets);

                // Create new views from model
                mFaceView.updateComponentViews(mFaceModel);
            }

            // Update settings initial state from the model.
            // First, index our component properties to enable fast access in the settings.
            faceModel.indexComponentPropertiesForSettings();

            // Update the initial state of the models for the settings screens
            updateInitialSettingsStates(faceModel, ConfigMode.COMPLICATIONS);
            // Both settings modes are recomputed, so each settings screen starts from this model's
            // selections.
            updateInitialSettingsStates(faceModel, ConfigMode.STYLES);

            // Use the view's update rate when no animation is running
            if (!mStartupAnimation.isAnimating() && (mUserAnimation == null || !mUserAnimation.isAnimating())) {
                // The rate is left alone while an animation runs, because it must stay at 0;
                // onAnimationNotRunning sets it later.
                setUpdateRate(mFaceView.getUpdateRate());
            }
            invalidate();

            ComplicationBehavior complicationBehavior = getComplicationBehavior();
            if (complicationBehavior != null) {
                // Where the platform allows the active set to change at runtime, only the IDs for
                // the selected data variation are activated; otherwise every ID is activated.
                if (ComplicationsUtil.supportsSetActiveComplicationsAtRuntime()) {
                    int[] selectedLayoutComplicationIds = getComplicationBehavior()
                            .getComplicationIdsForVariation(mFaceModel.getSelectedDataVariationOrdinal());
                    Log.d(TAG, String.format("setActiveComplications: %s",
                            Arrays.toString(selectedLayoutComplicationIds)));
                    setActiveComplications(selectedLayoutComplicationIds);
                } else {
                    setActiveComplications(getComplicationBehavior().getAllComplicationIds());
                }

                // Asks for fresh provider information for the complications that are now active.
                getComplicationBehavior().fetchNewComplicationInfos();
            }

            // Render a preview of the face for the settings screens
            cacheFaceForSettings (faceModel);
        }

        /**
         * Counts one settings screen for each component property that appears in settings for the
         * mode, going through components in settings order. It records how many variations the
         * first such property has, and the selected variation index of page 0 as the starting
         * offset. For example, properties A (3 variations, shown), B (hidden) and C (5, shown)
         * give 2 screens and 3 offsets on the first screen.
         */
        private void updateInitialSettingsStates(FaceModel faceModel, ConfigMode configMode) {

            // Count settings screens and find the proper initial page and offset
            if (configMode != null && (configMode == ConfigMode.COMPLICATIONS || configMode == ConfigMode.STYLES)) {
                int settingsScreensCount = 0;
                int firstScreenOffsetsCount = 0;
                int initialPage = 0;
                int initialOffset = ModelUtils.getSelectedPropertyVariationIndex(faceModel, initialPage, configMode);

                List<Component<?>> sortedComponents = faceModel.getComponentsSortedForSettings();

                for (Component<?> c : sortedComponents) {
                    List<ComponentProperty> componentProperties = c.getComponentProperties();
                    for (ComponentProperty cp : componentProperties) {
                        if (cp.shouldAppearInSettings(configMode)) {
                            // Only the first property that qualifies sets the offset count,
                            // because the counter is still 0 at that point.
                            if (settingsScreensCount == 0) {
                                firstScreenOffsetsCount = cp.getPropertyVariations().size();
                            }
                            settingsScreensCount++;
                        }
                    }
                }

                // Set the initial state variables for the settings configuration
                WatchFaceSettingsSharedState.getInstance().setInitialSettingsState(configMode, settingsScreensCount, firstScreenOffsetsCount, initialOffset);
            }
        }

        @Override
        public Context getContext() {
            // The service itself, so preferences, date format and complication updates all use its
            // Context.
            return WatchFaceFaceMakerBase.this;
        }

        @Override
        public void setUpdateRate(long rateMilliseconds) {
            mUpdateRate = rateMilliseconds;
            // The second argument is true only above 33 ms: the default 1000 passes true, while 0
            // during animations and exactly 33 pass false.
            startPresentingWithUpdateRate(mUpdateRate, rateMilliseconds > 33);
        }

        @Override
        public void invalidateView() {
            // Lets views and the model ask for a redraw through the Face interface.
            invalidate();
        }

        /**
         * Only adjusts the update rate, since the visible group or variation may now redraw at a
         * different rate; saving happens in onComponentPropertiesChanged.
         */
        @Override
        public void onModelChanged() {
            Log.v(TAG, "onModelChanged");

            // When the model is changed in the engine, we need to update the
            // update rate of the watchface in case the visible group/variation has changed.
            if (!mStartupAnimation.isAnimating() && (mUserAnimation == null || !mUserAnimation.isAnimating())) {
                setUpdateRate(mFaceView.getUpdateRate());
            }
        }

        @Override
        public void onComponentPropertiesChanged(List<ComponentProperty> changedProperties) {
            Log.v(TAG, "onComponentPropertiesChanged");
            // The changed list is not used; the whole model is serialized and stored again on
            // every change.
            writeFaceModel();
        }

        @Override
        public void showComplicationDataProviderChooser(int watchFaceComplicationId) {
        }

        @Override
        public HashMap<Integer, ComplicationModel> getComplicationModels() {
            // The preview render gets the mock maps; every other caller gets live provider data.
            return mIsMockComplicationMode ? mMockComplicationModels : mComplicationModels;
        }

        /**
         * Null data and IDs not listed by the complication behavior are ignored. A TYPE_EMPTY update
         * for the same ID that arrives less than 500 ms after the last accepted update is dropped.
         * Dropped updates do not move the timestamp, so the window is measured from the last
         * accepted one. For example, ID 3 accepted at 1000 ms is followed by one at 1400 ms
         * (dropped) and one at 1600 ms (accepted, 600 ≥ 500). Updates of any other type always
         * pass. elapsedRealtime is monotonic, so wall-clock changes do not affect the window.
         */
        @Override
        public void onComplicationDataUpdate(int watchFaceComplicationId, ComplicationData data) {
            if (data != null) {
                ComplicationBehavior complicationBehavior = getComplicationBehavior();
                if (complicationBehavior != null && ComplicationBehavior.containsComplicationId(
                        complicationBehavior.getAllComplicationIds(), watchFaceComplicationId)) {
                    long currentUpdateTime = SystemClock.elapsedRealtime();

                    if (data.getType() == ComplicationData.TYPE_EMPTY
                            && mLastUpdatedComplicationId == watchFaceComplicationId
                            && currentUpdateTime - mLastComplicationUpdateTime < 500) {
                        // Ignore repeated TYPE_EMPTY updates for the same complication within 500ms.
                        return;
                    }

                    mLastComplicationUpdateTime = currentUpdateTime;
                    mLastUpdatedComplicationId = watchFaceComplicationId;

                    ComplicationModel complicationModel;
                    // populateComplicationModels already added every listed ID at onCreate, so
                    // this branch only creates entries for IDs that were not in the list then.
                    if (mComplicationModels.containsKey(watchFaceComplicationId)) {
                        // We have an existing complication model, just update its data
                        complicationModel = mComplicationModels.get(watchFaceComplicationId);
                    }
                    else {
                        // We do not have an existing complication model yet, create one now and add
                        // it to our list.
                        complicationModel = new ComplicationModel(watchFaceComplicationId);
                        mComplicationModels.put(watchFaceComplicationId, complicationModel);
                    }

                    // The model receives the data along with the service as its Context.
                    complicationModel.updateData(data, WatchFaceFaceMakerBase.this);

                    Log.d(TAG, String.format("Complication %d: %s", watchFaceComplicationId,
                            mComplicationModels.get(watchFaceComplicationId)));
                }
            }
        }

        /**
         * Fills both maps with a separate model for each ID, so live data updates never reach the
         * preview maps. Without a complication behavior both maps stay empty.
         */
        private void populateComplicationModels() {
            mComplicationModels.clear();
            mMockComplicationModels.clear();

            ComplicationBehavior complicationBehavior = getComplicationBehavior();
            if (complicationBehavior != null) {
                for (int i = 0; i < complicationBehavior.getAllComplicationIds().length; i++) {
                    int id = complicationBehavior.getAllComplicationIds()[i];
                    ComplicationModel complicationModel = new ComplicationModel(id);
                    mComplicationModels.put(id, complicationModel);

                    complicationModel = new ComplicationModel(id);
                    mMockComplicationModels.put(id, complicationModel);
                }
            }
        }

        @Override
        public void requestPermission(String permission) {
        }

        @Override
        public Boolean getPermissionState(String permission) {
            // Returns null for a permission that was never reported, which callers can tell apart
            // from a denial (false).
            return mCurrentPermissionStates.get(permission);
        }

        /**
         * Each report overwrites the last one for that permission; the latest state wins.
         */
        public void onPermissionStateChanged(String permission, boolean permissionGranted) {
            mCurrentPermissionStates.put(permission, permissionGranted);

            Log.d(TAG, String.format("Permission state changed for %s: %s", permission,
                    permissionGranted ? "granted" : "denied"));
        }

        /**
         * Returns 0 when there is no complication behavior or the user has turned notifications
         * off. A missing preference counts as enabled. The preference file is chosen by the
         * behavior's watch face class.
         */
        @Override
        public int getCurrentUnreadNotificationCount() {
            int unreadNotificationCount = 0;
            if (getComplicationBehavior() != null) {
                String prefsFileName = SharedPreferencesUtil.getPreferenceFileNameForWatchFace(
                        Constants.PREFERENCES_HERO, getComplicationBehavior().getWatchFaceClass());

                boolean notificationsEnabled = WatchFaceFaceMakerBase.this
                        .getSharedPreferences(prefsFileName, Context.MODE_PRIVATE)
                        .getBoolean(Constants.PREF_KEY_ENABLE_NOTIFICATIONS, true);
                if (notificationsEnabled) {
                    unreadNotificationCount = getUnreadCount();
                }
            }
            return unreadNotificationCount;
        }

        @Override
        public void populateBitmapCache(ViewBitmapCache viewBitmapCache, Context context, int viewWidth, int viewHeight) {
        }

        @Override
        public void releaseBitmapCache(ViewBitmapCache viewBitmapCache) {
        }
    }

}
