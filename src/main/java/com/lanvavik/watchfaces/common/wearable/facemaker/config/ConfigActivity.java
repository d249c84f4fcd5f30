/*
 * Runs a watch face settings screen in which each settings property of a face model is one
 * vertical page and each of its variations is one horizontal position. The model is loaded from
 * the wearable data layer once the API helper connects, which only happens after the enter
 * animation has built the settings view, and it is written back on every pause. Three models show
 * the current page's selected variation and its two neighbours, and three more are kept ready for
 * the page being scrolled toward. swapModels exchanges the two sets when a page change completes,
 * and both lists are changed under GL_THREAD_SYNCHRONIZER.
 */
package com.lanvavik.watchfaces.common.wearable.facemaker.config;

import android.animation.Animator;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataMap;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lanvavik.clockwise.common.WatchShape;
import com.lanvavik.clockwise.common.WearableAPIHelper;
import com.lanvavik.watchfaces.common.wearable.complications.ComplicationModel;
import com.lanvavik.watchfaces.common.wearable.complications.ComplicationsUtil;
import com.lanvavik.watchfaces.common.wearable.facemaker.Face;
import com.lanvavik.watchfaces.common.wearable.facemaker.R;
import com.lanvavik.watchfaces.common.wearable.facemaker.model.AnimationData;
import com.lanvavik.watchfaces.common.wearable.facemaker.model.Component;
import com.lanvavik.watchfaces.common.wearable.facemaker.model.ComponentProperty;
import com.lanvavik.watchfaces.common.wearable.facemaker.model.ComponentTypeAdapter;
import com.lanvavik.watchfaces.common.wearable.facemaker.model.FaceModel;
import com.lanvavik.watchfaces.common.wearable.facemaker.model.ModelChangedListener;
import com.lanvavik.watchfaces.common.wearable.facemaker.model.WatchFaceSettingsSharedState;
import com.lanvavik.watchfaces.common.wearable.facemaker.usage.UsageMetricsUtil;
import com.lanvavik.watchfaces.common.wearable.facemaker.util.DataApiUtil;
import com.lanvavik.watchfaces.common.wearable.facemaker.view.SettingsDecoratorView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * The main configuration activity for the watch face. Handles user input, displaying the settings view,
 * hooking up the view to the model and using the {@link WearableAPIHelper} to {read,write} the new
 * configuration data to the underlying data layer.
 */
public abstract class ConfigActivity extends Activity implements Face, WearableAPIHelper.WearableAPIHelperListener, ModelChangedListener {
    /**
     * Intent extra holding the ordinal of the ConfigMode to edit. onCreate indexes
     * ConfigMode.values() with it, so a value outside the enum's range throws there.
     */
    public static final String EXTRA_CONFIG_MODE = "EXTRA_CONFIG_MODE";

    /**
     * Lock taken around each add, clear, swap and sort of the two variation model lists in this
     * class. It is public, so code outside this class can hold it too.
     */
    public static final Object GL_THREAD_SYNCHRONIZER = new Object();

    private static final String TAG = ConfigActivity.class.getSimpleName();
    private static final long STARTUP_ANIMATION_DURATION = 300;

    /**
     * Start offset, in milliseconds, of the placeholder fade in onSettingsRenderComplete.
     */
    private static final long STARTUP_ANIMATION_DELAY = 0;

    /**
     * Models for the page now shown: the selected model plus two neighbours.
     * updateModelForCorrectVariations sets each neighbour's variation on this page next to the
     * selected one.
     */
    private final List<FaceModel> mPrimaryVariationModels = new ArrayList<>(3);
    /**
     * Matching set of three for the page next to mPageIndex, prepared ahead of a vertical swipe.
     * It stays empty while there is no next page, and hasNextModels reports that.
     */
    private final List<FaceModel> mSecondaryVariationModels = new ArrayList<>(3);
    private WearableAPIHelper mWearableAPIHelper;
    private FaceModel mPrimarySelectedModel;
    private FaceModel mSecondarySelectedModel;
    /**
     * Variation count of each settings page, in page order. setFaceModel fills it, and onUp and
     * updatePageIndicators read it.
     */
    private ArrayList<Integer> mVariationCountPerProperty;
    /**
     * Index of the settings page, that is the settings property, now shown. Only the vertical
     * swipe animation listeners change it.
     */
    private int mPageIndex = 0;
    private int mPropertyCount = 0;
    private GestureDetector mGestureDetector;
    /**
     * Displacement along the locked scroll axis. onScroll copies it from the matching running
     * total, and onUp compares it with SCROLL_THRESHOLD.
     */
    private float mScrollDistance = 0;
    private SwipeListener mSwipeListener;
    /**
     * Running totals of GestureDetector's distanceX and distanceY since the touch went down. Each
     * distance is the previous position minus the current one, so a total is positive when the
     * finger moved left or up.
     */
    private float mCurrentScrollTotalX = 0;
    private float mCurrentScrollTotalY = 0;
    /**
     * Set once the user settles on a new variation. onDestroy uses it to report a configuration
     * that was set rather than only viewed.
     */
    private boolean mNewConfigSet = false;
    private Handler mUIThreadHandler = new Handler();

    private SettingsView mSettingsView;
    /**
     * Whether the saved toast is shown on leaving. It is set after a variation change or after a
     * return from the provider chooser.
     */
    private boolean mShowSavedToast = false;
    private ConfigMode mConfigMode = ConfigMode.STYLES;
    private HashMap<Integer, ComplicationModel> mComplicationModels = new HashMap<>(0);
    private AnimationData mCurrentStartupAnimationData = new AnimationData();
    private SettingsDecoratorView mDecoratorView = null;
    /**
     * Makes initializeSettingsView run on the first onEnterAnimationComplete only. onTouchEvent
     * also ignores input until this flag is true.
     */
    private boolean mDidLoadSettingsView = false;
    /**
     * Page the secondary set was last spread for in updateNextVariationModels, or -1 before any.
     * It lets repeated calls for the same page return early.
     */
    private int mNextModelsPageIndex = -1;
    /**
     * Complication whose provider chooser is open. onActivityResult uses it to refresh just that
     * complication's info.
     */
    private int mCurrentlySelectingComplication = -1;

    /**
     * Name used to build the data layer path of this face's config and to label usage reports.
     */
    public abstract String getWatchFaceName();

    @Override
    public void onEnterAnimationComplete() {
        super.onEnterAnimationComplete();

        if (!mDidLoadSettingsView) {
            mDidLoadSettingsView = true;
            initializeSettingsView();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ElapsedMetrics.getInstance().start();
        ElapsedMetrics.getInstance().log("IN onCreate");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wear_config_main);

        // getExtras() must not be null, so the launching intent needs at least one extra. A
        // missing EXTRA_CONFIG_MODE reads as 0, the first ConfigMode.
        int mode = getIntent().getExtras().getInt(EXTRA_CONFIG_MODE);
        mConfigMode = ConfigMode.values()[mode];

        mDecoratorView = (SettingsDecoratorView) findViewById(R.id.settings_decorator_view);

        // The indicator dots are set before any model is loaded, using counts from
        // WatchFaceSettingsSharedState, so the first frame already shows page 0.
        WatchFaceSettingsSharedState.InitialSettingsState indicatorsState = WatchFaceSettingsSharedState.getInstance().getInitialSettingsState(mConfigMode);
        mDecoratorView.setIndicators(0, indicatorsState.getPageCount(), indicatorsState.getSelectedVariationIndex(), indicatorsState.getVariationCount());

        // When a preview bitmap is available, it is shown at 75% scale as a placeholder until
        // onSettingsRenderComplete fades it out.
        Bitmap preRenderedBitmap = WatchFaceSettingsSharedState.getInstance().getPreviewBitmap();
        if (preRenderedBitmap != null) {
            ImageView placeholderView = (ImageView) findViewById(R.id.settings_preview_placeholder);
            placeholderView.setImageBitmap(preRenderedBitmap);
            placeholderView.setScaleX(0.75f);
            placeholderView.setScaleY(0.75f);
        }
        ElapsedMetrics.getInstance().log("OUT onCreate");
    }

    /**
     * mUIThreadHandler was created on the thread that built the activity. Posting through it makes
     * the view work below run there, whichever thread calls this method.
     */
    public void onSettingsRenderComplete() {
        mUIThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                final View placeholderView = findViewById(R.id.settings_preview_placeholder);
                // Fades from opaque to transparent over 280 ms. setFillAfter keeps the view
                // transparent until the end callback sets it to GONE, after which it no longer
                // takes part in layout.
                AlphaAnimation fadeAnimation = new AlphaAnimation(1.f, 0.f);
                fadeAnimation.setDuration(280L);
                fadeAnimation.setStartOffset(STARTUP_ANIMATION_DELAY);
                fadeAnimation.setFillAfter(true);
                placeholderView.startAnimation(fadeAnimation);

                fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        placeholderView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        });
    }

    /**
     * Sets up the settings view and gesture handling. Also creates the {@link WearableAPIHelper}
     */
    private void initializeSettingsView() {
        mSwipeListener = new SwipeListener();
        mGestureDetector = new GestureDetector(this, mSwipeListener);
        // Long press is turned off so that a held finger still goes on to deliver scroll events
        // instead of ending in a long-press callback.
        mGestureDetector.setIsLongpressEnabled(false);
        mSettingsView = new SettingsView(this);
        mSettingsView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.root);
        // Inserted at index 0, so the settings view is drawn beneath the root's other children.
        relativeLayout.addView(mSettingsView, 0);

        mSettingsView.onCreate();

        applyLayoutPropertiesToSettingsView();

        // Created last, so the settings view is already built by the time a connection leads to
        // readFaceModel and setFaceModel, which hand models to it.
        mWearableAPIHelper = new WearableAPIHelper(this, this);
    }

    private void applyLayoutPropertiesToSettingsView() {
        ElapsedMetrics.getInstance().log("IN applyLayoutPropertiesToSettingsView");
        // The shape is fixed to a circle and the insets rectangle is empty, so only the visible
        // display frame varies between devices.
        WatchShape shape = WatchShape.CIRCLE;

        Rect bounds = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(bounds);

        Rect insetsRect = new Rect();

        if (mSettingsView != null) {
            mSettingsView.applyLayoutProperties(shape, bounds, insetsRect);
        }
        ElapsedMetrics.getInstance().log("OUT applyLayoutPropertiesToSettingsView");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (getComplicationBehavior() != null) {
            getComplicationBehavior().onDestroy();
        }

        if (mWearableAPIHelper != null) {
            // Reports the session as view-only when no variation was chosen. A chosen one is also
            // reported with the current model. Both reports go through the helper, so they come
            // before it is destroyed.
            UsageMetricsUtil.getInstance().onConfigEnd(getApplicationContext(), mWearableAPIHelper, this.getWatchFaceName(), !mNewConfigSet); // Set whether we viewed
            if (mNewConfigSet && mPrimarySelectedModel != null) {
                UsageMetricsUtil.getInstance().onConfigSet(getApplicationContext(), mWearableAPIHelper, this.getWatchFaceName(), mPrimarySelectedModel);
            }

            mWearableAPIHelper.onDestroy();
            // Nulled so that a data map fetch completing after this point is ignored in
            // onDataMapFetched.
            mWearableAPIHelper = null;
        }

        if (mSettingsView != null) {
            mSettingsView.onDestroy();
            mSettingsView = null;
        }

        mGestureDetector = null;
        mSwipeListener = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Every pause writes the current model, so a selection survives leaving the screen by any
        // route.
        writeFaceModel();
    }

    private void populateComplicationModels() {
        ElapsedMetrics.getInstance().log("IN populateComplicationModels");
        // Rebuilt from scratch: one new ComplicationModel per id from the complication behaviour,
        // keyed by that id.
        mComplicationModels.clear();

        int[] allComplicationIds = getComplicationBehavior().getAllComplicationIds();
        for (int i = 0; i < allComplicationIds.length; i++) {
            int id = allComplicationIds[i];
            ComplicationModel model = new ComplicationModel(id);
            mComplicationModels.put(id, model);
        }
        ElapsedMetrics.getInstance().log("OUT populateComplicationModels");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Fetches and reads the currently set watch face's configuration
     * {@see #getWatchFaceName}
     */
    @Override
    public void onWearableAPIConnected(GoogleApiClient googleApiClient) {
        ElapsedMetrics.getInstance().log("IN onWearableAPIConnected");
        if (mWearableAPIHelper != null) {
            // writeFaceModel builds the same path, so the read here and the writes there must keep
            // the same path string.
            final String path = "/config_data/" + getWatchFaceName();
            String configPath = DataApiUtil.addNodeIdToPath(mWearableAPIHelper.getLocalNodeId(), path);

            mWearableAPIHelper.getLocalDataItem(configPath, new WearableAPIHelper.FetchDataMapCallback() {
                @Override
                public void onDataMapFetched(DataMap configDataMap) {
                    // The fetch may finish after onDestroy has cleared the helper, and in that
                    // case the result is dropped.
                    if (mWearableAPIHelper != null) {
                        readFaceModel(configDataMap);
                    }
                }
            });
            ElapsedMetrics.getInstance().log("OUT onWearableAPIConnected");
        }
    }

    @Override
    public void onWearableAPIConnectionSuspended(int cause) {
        // no op
    }

    @Override
    public void onWearableAPIConnectionFailed(ConnectionResult connectionResult) {
        // no op
    }

    @Override
    public void invalidateView() {
        // no op
    }

    @Override
    public void onModelChanged() {
        if (mSettingsView != null) {
            mSettingsView.onModelChanged();
        }
    }

    public Class<?> getWatchFaceClass() {
        return null;
    }

    /**
     * Fetches the current {@link FaceModel} for the watch face from the data map
     *
     * @param configDataMap Constructed data map fetched from the data layer
     */
    private void readFaceModel(DataMap configDataMap) {
        ElapsedMetrics.getInstance().log("IN readFaceModel");
        // Stays true for a null or empty map, a missing or empty "/face_model" string, or any
        // exception in the try block. Each of these falls back to a fresh model.
        boolean createNewModel = true;
        if (configDataMap != null && !configDataMap.isEmpty()) {
            String serializedFaceModel = configDataMap.getString("/face_model");
            if (serializedFaceModel != null && !serializedFaceModel.isEmpty()) {
                try {
                    // The Component adapter must match the one in writeFaceModel. The target class
                    // is the concrete class createFaceModel returns, so the JSON is read into this
                    // face's own model type.
                    Gson gson = new GsonBuilder().registerTypeAdapter(Component.class, new ComponentTypeAdapter()).create();
                    setFaceModel(gson.fromJson(serializedFaceModel, createFaceModel().getClass()));
                    createNewModel = false;
                } catch (Exception e) {
                    Log.v(TAG, "Unable to deserialize model - creating new, empty model...");
                }
            }
        }

        if (createNewModel) {
            FaceModel faceModel = createFaceModel();
            faceModel.onCreate();
            setFaceModel(faceModel);

            // A newly created model is written at once, so the data layer holds a config for later
            // reads.
            writeFaceModel();
        }
        ElapsedMetrics.getInstance().log("OUT readFaceModel");
    }

    /**
     * Updates the models that are displayed to the user in the settings view based on what is seen
     * at this moment.
     *
     * @param faceModelFromDataLayer New {@link FaceModel} to update settings with
     */
    private void setFaceModel(FaceModel faceModelFromDataLayer) {
        ElapsedMetrics.getInstance().log("IN setFaceModel");
        mVariationCountPerProperty = new ArrayList<>();
        mPrimarySelectedModel = faceModelFromDataLayer;

        // Index 0 is the loaded model itself and becomes the selected one. Indexes 1 and 2 are
        // copies that will show the neighbouring variations.
        for (int i = 0; i < 3; i++) {
            FaceModel model;

            if (i == 0) {
                model = mPrimarySelectedModel;
                model.setConfigMode(mConfigMode);
                // Properties and variations are populated only on the original, before it is
                // copied.
                model.populatePropertiesAndVariations();
            } else {
                // Need to make a copy of the model for the other variations
                model = mPrimarySelectedModel.copy();
                ElapsedMetrics.getInstance().log(TAG, String.format("setFaceModel copy model %d", i));
            }

            model.setConfigMode(mConfigMode);
            ElapsedMetrics.getInstance().log(TAG, String.format("setFaceModel setConfigMode %d", i));
            model.setFace(this);
            model.setModelChangedListener(this);

            synchronized (GL_THREAD_SYNCHRONIZER) {
                mPrimaryVariationModels.add(model);
            }
        }

        // One page per property that appears in settings for this mode, in the components'
        // settings order. For example, visible properties with 4, 3 and 5 variations give
        // mPropertyCount 3 and mVariationCountPerProperty [4, 3, 5].
        mPropertyCount = 0;
        for (Component<?> c : mPrimarySelectedModel.getComponentsSortedForSettings()) {
            for (ComponentProperty cp : c.getComponentProperties()) {
                if (cp.shouldAppearInSettings(mConfigMode)) {
                    mPropertyCount++;
                    mVariationCountPerProperty.add(cp.getPropertyVariations().size());
                }
            }
        }

        // With nothing to edit in this mode, the activity closes.
        if (mPropertyCount == 0) {
            this.finish();
        } else {
            // The current page's three models are spread first. Then the next page's set is copied
            // from the selected model and spread. Only after that are both sets handed to the view
            // and page 0 drawn.
            updateModelForCorrectVariations(mPrimaryVariationModels, mPrimarySelectedModel, mPageIndex);
            generateNextVariationModels();

            if (mSettingsView != null) {
                mSettingsView.setPageCount(mPropertyCount);
                mSettingsView.createFaceViews(mPrimaryVariationModels, mPrimarySelectedModel, mConfigMode);
                mSettingsView.createNextFaceViews(mSecondaryVariationModels, mSecondarySelectedModel, mConfigMode);
                mSettingsView.drawPage(0, true);
            }

            updatePageIndicators();
            if (getComplicationBehavior() != null) {
                getComplicationBehavior().fetchNewComplicationInfos();
            }
            ElapsedMetrics.getInstance().log("OUT setFaceModel");
        }
    }

    /**
     * Updates the little dots that indicate what page and what variation are showing to the user
     */
    private void updatePageIndicators() {
        int currentPage = mPageIndex;
        // A page index outside the counted pages leaves the indicators as they are.
        if (currentPage >= 0 && currentPage < mVariationCountPerProperty.size()) {

            int variationCount = mVariationCountPerProperty.get(currentPage);
            int selectedVariationIndex = ModelUtils.getSelectedPropertyVariationIndex(mPrimarySelectedModel, currentPage, mConfigMode);

            mDecoratorView.setIndicators(currentPage, mPropertyCount, selectedVariationIndex, variationCount);
        }
    }

    @Override
    public HashMap<Integer, ComplicationModel> getComplicationModels() {
        // Filled lazily on first request. If there are no complication ids, the map stays empty
        // and each call rebuilds it.
        if (mComplicationModels.size() == 0) {
            populateComplicationModels();
        }
        return mComplicationModels;
    }

    /**
     * Sends the current {@link FaceModel} to the data layer
     */
    private void writeFaceModel() {
        ElapsedMetrics.getInstance().log("IN writeFaceModel");
        // Uses the same Component adapter as readFaceModel, so what is written here can be read
        // back there.
        Gson gson = new GsonBuilder().registerTypeAdapter(Component.class, new ComponentTypeAdapter()).create();
        String serializedFaceModel = gson.toJson(mPrimarySelectedModel);
        DataMap configDataMap = new DataMap();
        configDataMap.putString("/face_model", serializedFaceModel);

        // Before the stored model is fetched there is none to write, and the stored one is kept.
        if (mWearableAPIHelper != null && mPrimarySelectedModel != null) {
            final String path = "/config_data/" + getWatchFaceName();
            String configDataPath = DataApiUtil.addNodeIdToPath(mWearableAPIHelper.getLocalNodeId(), path);

            mWearableAPIHelper.putDataMap(configDataPath, configDataMap, null);
        }
        ElapsedMetrics.getInstance().log("OUT writeFaceModel");
    }

    private boolean isReadyToHandleInput() {
        return mSettingsView != null && mSettingsView.didOnceCompleteVerticalViewLayout();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mDidLoadSettingsView && isReadyToHandleInput()) {
            // onUp is called on ACTION_UP before the detector sees the event. A fling detected on
            // that same event is therefore handled after onUp has already run with the real scroll
            // distance.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                mSwipeListener.onUp();
            }

            return mGestureDetector.onTouchEvent(event);
        }

        // Touches are consumed even before the view is ready, so none reach the default handling.
        return true;
    }

    private void resetScrollingOffsets() {
        mScrollDistance = 0;
        mCurrentScrollTotalX = 0;
        mCurrentScrollTotalY = 0;
    }

    /**
     * Swap the next models and the current models list.
     */
    private void swapModels() {
        ElapsedMetrics.getInstance().log("IN swapModels");
        // Precondition: mSecondaryVariationModels holds at least as many models as the primary
        // list, because the loop indexes both by the primary size. The old current set becomes the
        // secondary one and is prepared again at the next vertical scroll.
        FaceModel temp = mPrimarySelectedModel;

        // Selected models
        mPrimarySelectedModel = mSecondarySelectedModel;
        mSecondarySelectedModel = temp;

        // Collections of models
        synchronized (GL_THREAD_SYNCHRONIZER) {
            for (int i = 0; i < mPrimaryVariationModels.size(); i++) {
                temp = mPrimaryVariationModels.get(i);
                mPrimaryVariationModels.set(i, mSecondaryVariationModels.get(i));
                mSecondaryVariationModels.set(i, temp);
            }
        }

        if (mSettingsView != null) {
            mSettingsView.swapPages(mPrimaryVariationModels, mPrimarySelectedModel, mSecondaryVariationModels, mSecondarySelectedModel);
        }
        ElapsedMetrics.getInstance().log("OUT swapModels");
    }

    private boolean hasNextModels() {
        // Stays empty when generateNextVariationModels found no page after the current one.
        return mSecondaryVariationModels.size() > 0;
    }

    private void generateNextVariationModels() {
        ElapsedMetrics.getInstance().log("IN generateNextVariationModels");
        // Builds the set for the page after the current one, so it is skipped on the last page.
        // For example, with 3 pages and mPageIndex 2, page 3 is out of range.
        int nextPageIndex = mPageIndex + 1;
        if (nextPageIndex < 0 || nextPageIndex >= mPropertyCount) {
            // The next page is out of bounds, no need to generate these
            Log.d(TAG, String.format("generateNextVariationModels not generating because the next page # %d is out of bounds", nextPageIndex));
            return;
        }

        synchronized (GL_THREAD_SYNCHRONIZER) {
            Log.d(TAG, String.format("generating next variation models for page %d", mNextModelsPageIndex));
            mSecondaryVariationModels.clear();
            for (int i = 0; i < 3; i++) {
                // Each copy starts with the current selections on every page. The first becomes
                // the selected model, and the other two are spread around it for the next page.
                FaceModel model = mPrimarySelectedModel.copy();
                model.setConfigMode(mConfigMode);
                model.setFace(this);
                model.setModelChangedListener(this);
                mSecondaryVariationModels.add(model);
            }

            mSecondarySelectedModel = mSecondaryVariationModels.get(0);
        }

        // mNextModelsPageIndex is not set here, so a later updateNextVariationModels for the same
        // page still runs.
        updateModelForCorrectVariations(mSecondaryVariationModels, mSecondarySelectedModel, nextPageIndex);
        ElapsedMetrics.getInstance().log("OUT generateNextVariationModels");
    }

    private void updateNextVariationModels(int pageIndex) {
        ElapsedMetrics.getInstance().log("IN updateNextVariationModels");
        Log.d(TAG, String.format("updateNextVariationModels for page %d", pageIndex));

        if (pageIndex < 0 || pageIndex >= mPropertyCount) {
            // The next page is out of bounds, no need to generate these
            ElapsedMetrics.getInstance().log("OUT updateNextVariationModels");
            Log.d(TAG, String.format("updateNextVariationModels not updating because the next page # %d is out of bounds", pageIndex));
            return;
        }

        // Skips the spread when the secondary set was already spread for this page, as when a
        // second vertical scroll in the same direction targets the page already prepared.
        if (pageIndex == mNextModelsPageIndex) {
            ElapsedMetrics.getInstance().log("OUT updateNextVariationModels");
            return; // Already updated the secondary models
        }

        mNextModelsPageIndex = pageIndex;
        updateModelForCorrectVariations(mSecondaryVariationModels, mSecondarySelectedModel, pageIndex);
        ElapsedMetrics.getInstance().log("OUT updateNextVariationModels");
    }

    /**
     * Retrieves a model that is {@code distanceFromCurrent} another model inside a set
     * of three {@link FaceModel}s. In case the calculated index would be out of bounds,
     * we just return the model itself.
     *
     * @param currentModel        Model of which we are trying to find the next variation of
     * @param distanceFromCurrent Distance away from current model we want find, +1 means the model to the right
     *                            -1 is left, etc.
     * @return the next model (if applicable), <b>or</b> the current model
     */
    private FaceModel getModelForNextVariation(FaceModel currentModel, int distanceFromCurrent) {
        // Works by position in the primary list, which updateModelForCorrectVariations leaves
        // sorted with ModelComparator for the page. For example, a current model at index 1 with
        // distance +1 gives index 2. At index 2 with +1, index 3 is out of range and the current
        // model comes back.
        int currentModelIndex = mPrimaryVariationModels.indexOf(currentModel);

        if (currentModelIndex >= 0) {
            int nextModelIndex = currentModelIndex + distanceFromCurrent;
            if (nextModelIndex >= 0 && nextModelIndex < mPrimaryVariationModels.size()) {
                Log.d(TAG, String.format("getModelForNextVariation: Found model at %d from current", distanceFromCurrent));
                return mPrimaryVariationModels.get(nextModelIndex);
            }
        }

        Log.d(TAG, String.format("getModelForNextVariation: Could not find a model %d from current, just returning current", distanceFromCurrent));
        return currentModel;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        // Runs when the provider chooser started by showComplicationDataProviderChooser returns.
        // Its request code is that complication id.
        super.onActivityResult(requestCode, resultCode, data);

        if (getComplicationBehavior() != null) {
            // Only the complication being chosen is refreshed. The page views are then invalidated
            // and, on RESULT_OK, a confirmation ripple is drawn.
            getComplicationBehavior().refreshComplicationInfo(new Runnable() {
                @Override
                public void run() {
                    if (mSettingsView != null) {
                        mSettingsView.invalidateAllPageFaceViews();
                        if (resultCode == RESULT_OK) {
                            mSettingsView.drawConfirmationRipple();
                        }
                    }
                }
            }, mCurrentlySelectingComplication);
        }

        // Set whatever the result code, so leaving afterwards shows the saved toast.
        mShowSavedToast = true;
    }

    @Override
    public AnimationData getCurrentStartupAnimationState() {
        return mCurrentStartupAnimationData;
    }

    @Override
    public AnimationData getCurrentUserAnimationState() {
        // Both animation getters return this same object.
        return mCurrentStartupAnimationData;
    }

    @Override
    public void startUserAnimation(long durationMs) {
        // no op
    }

    @Override
    public Boolean getPermissionState(String permission) {
        return null;
    }

    @Override
    public void requestPermission(String permission) {
        // no op
    }

    @Override
    public int getCurrentUnreadNotificationCount() {
        return 0;
    }

    @Override
    public void showComplicationDataProviderChooser(int complicationId) {
        // Recorded before the chooser opens so onActivityResult knows which complication to
        // refresh. The id is also passed as the request code.
        mCurrentlySelectingComplication = complicationId;
        int[] supportedTypes = getComplicationBehavior().getSupportedComplicationDataTypes(complicationId);
        // The chooser is told which watch face owns the complication through the class
        // getWatchFaceClass returns.
        ComponentName name = new ComponentName(this, getWatchFaceClass());
        Intent chooserIntent = ComplicationsUtil.createBackwardsCompatibleProviderChooserIntent(this, name, complicationId, supportedTypes);

        startActivityForResult(chooserIntent, complicationId);
    }

    /**
     * Main place we attempt to fix any variation index conflicts. The models other than the current one
     * are given the variation indexes next to the current model's variation index on the given page:
     * current - 1 and current + 1 in the middle, current + 1 and current + 2 at the first variation,
     * current - 1 and current - 2 at the last variation. The models are then sorted for that page.
     *
     * @param models the set of three models we want to make sure searching the next model can actually work
     */
    private void updateModelForCorrectVariations(List<FaceModel> models, FaceModel currentModel, int pageIndex) {
        ElapsedMetrics.getInstance().log("IN updateModelForCorrectVariations");
        Log.d(TAG, String.format("updateModelForCorrectVariations for page %d", pageIndex));

        // Worked example with 5 variations (last index 4): current 0 gives target indexes 1 and 2,
        // current 4 gives 3 and 2, and current 2 gives 1 and 3.
        int currentModelVariationIndex = ModelUtils.getSelectedPropertyVariationIndex(currentModel, pageIndex, mConfigMode);
        int lastVariationIndex = currentModel.getVariationCount(pageIndex) - 1;
        int nextVariationIndex1;
        int nextVariationIndex2;

        if (currentModelVariationIndex >= lastVariationIndex) {
            // If the current index is the maximum allowed, set the other models to
            // current - 1 and current - 2
            nextVariationIndex1 = currentModelVariationIndex - 1;
            nextVariationIndex2 = currentModelVariationIndex - 2;
        } else if (currentModelVariationIndex == 0) {
            // If the current index is the minimum allowed, set the other models to be
            // current + 1 and current + 2
            nextVariationIndex1 = currentModelVariationIndex + 1;
            nextVariationIndex2 = currentModelVariationIndex + 2;
        } else {
            // Current variation index is someplace in the middle, set the next models to
            // current - 1 and current + 1
            nextVariationIndex1 = currentModelVariationIndex - 1;
            nextVariationIndex2 = currentModelVariationIndex + 1;
        }

        Log.d(TAG, String.format("Update model -- (%d last idx) Current: %d Next1: %d Next2: %d", lastVariationIndex, currentModelVariationIndex, nextVariationIndex1, nextVariationIndex2));
        int newVariationIndex = -1;
        FaceModel newModel = null;

        // For each non-current model: if it already holds one target index, the other target is
        // remembered as still needed. A model holding neither target is remembered as the one to
        // change.
        for (FaceModel model : models) {
            if (model != currentModel) {
                int selectedIndex = ModelUtils.getSelectedPropertyVariationIndex(model, pageIndex, mConfigMode);
                if (selectedIndex == nextVariationIndex1) {
                    newVariationIndex = nextVariationIndex2;
                } else if (selectedIndex == nextVariationIndex2) {
                    newVariationIndex = nextVariationIndex1;
                } else {
                    // If we are not already one of the indexes, just take on one of them
                    newModel = model;
                }
            }
        }

        // No model held a target, so the non-current models get next1 and next2 in list order. For
        // example, current 0 with the others on 3 and 4 puts them on 1 and 2.
        if (newVariationIndex == -1) {
            // There was no overlap just set the models
            newVariationIndex = nextVariationIndex1;
            for (FaceModel model : models) {
                if (model != currentModel) {
                    model.setSelectedVariation(pageIndex, newVariationIndex);
                    model.notifyAllComponentChanges();
                    newVariationIndex = nextVariationIndex2;
                }
            }
        } else if (newModel != null) {
            Log.d(TAG, String.format("Assigning newVariationIndex = %d", newVariationIndex));
            newModel.setSelectedVariation(pageIndex, newVariationIndex);
            newModel.notifyAllComponentChanges();
        } else {
            Log.d(TAG, "Could not find a model to assign a new variation index -- they are both correct");
        }

        synchronized (GL_THREAD_SYNCHRONIZER) {
            // The sort reorders the shared list in place, so it runs under the lock.
            Collections.sort(models, new ModelComparator(pageIndex, mConfigMode));
        }

        ElapsedMetrics.getInstance().log("OUT updateModelForCorrectVariations");
    }

    @Override
    public void onBackPressed() {
        // Back also confirms a saved configuration with a toast when one was made.
        if (mShowSavedToast) {
            Toast.makeText(getApplicationContext(), R.string.toast_config_saved, Toast.LENGTH_SHORT).show();
        }
        super.onBackPressed();
    }

    private class SwipeListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Thresholds are in pixels and velocities in pixels per second. A 120 px drag commits a
         * swipe, 25 px of travel locks the axis, and a fling needs 50 px of travel at 200 px/s.
         */
        private static final int SCROLL_THRESHOLD = 120;
        private static final int SCROLL_START_THRESHOLD = 25;
        private static final int FLING_THRESHOLD = 50;
        private static final int FLING_VELOCITY_THRESHOLD = 200;
        /**
         * Values of mScrollDirection, the axis locked for the current gesture. It stays NONE until
         * a running total passes SCROLL_START_THRESHOLD.
         */
        private static final int VERTICAL = 2;
        private static final int HORIZONTAL = 1;
        private static final int NONE = 0;

        /**
         * Set from the sign of the vertical total in onScroll. A change of sign reruns
         * onStartScrollingVertically for the other neighbouring page.
         */
        private int mPageScrollDirection = NONE; // -1 previous page, +1 next page
        private int mScrollDirection = NONE;
        /**
         * Cleared once a swipe or fling has been acted on, so the rest of the gesture is ignored
         * until the next onDown sets it again.
         */
        private boolean mListening = true;

        private SwipeLeftAnimationListener mSwipeLeftAnimationListener = new SwipeLeftAnimationListener();
        private SwipeRightAnimationListener mSwipeRightAnimationListener = new SwipeRightAnimationListener();
        private SwipeUpAnimationListener mSwipeUpAnimationListener = new SwipeUpAnimationListener();
        private SwipeDownAnimationListener mSwipeDownAnimationListener = new SwipeDownAnimationListener();

        public void onUp() {
            if (mPrimarySelectedModel != null) {
                if (!mSettingsView.isAnimating() && mListening) {
                    if (mScrollDirection == HORIZONTAL) {
                        // A horizontal swipe commits only if there is a variation in that
                        // direction. For example, with 4 variations at index 3, a leftward drag of
                        // 150 px fails the second check and the view animates back to 0.
                        int currentModelVariationIndex = ModelUtils.getSelectedPropertyVariationIndex(mPrimarySelectedModel, mPageIndex, mConfigMode);
                        int lastVariationIndex = mVariationCountPerProperty.get(mPageIndex) - 1;
                        // A negative distance means the finger moved right, which goes to the
                        // previous variation. A positive one goes to the next.
                        if (mScrollDistance <= -SCROLL_THRESHOLD && currentModelVariationIndex > 0) {
                            onSwipeRight();
                        } else if (mScrollDistance >= SCROLL_THRESHOLD && currentModelVariationIndex < lastVariationIndex) {
                            onSwipeLeft();
                        } else {
                            mSettingsView.setScrollAnimationListener(null);
                            mSettingsView.animateToX(0);
                        }
                    } else if (mScrollDirection == VERTICAL) {
                        // An upward drag of at least 120 px goes to the next page and a downward
                        // one to the previous page. Page bounds are checked in onSwipeUp and
                        // onSwipeDown.
                        if (mScrollDistance <= -SCROLL_THRESHOLD) {
                            onSwipeDown();
                        } else if (mScrollDistance >= SCROLL_THRESHOLD) {
                            onSwipeUp();
                        } else {
                            mSettingsView.setScrollAnimationListener(null);
                            mSettingsView.animateToY(0);
                        }
                    }

                    mSettingsView.onTouchUp();
                }

                // Totals are reset on every up, even while an animation runs or after the gesture
                // was already handled.
                resetScrollingOffsets();
            }
        }

        @Override
        public boolean onDown(MotionEvent e) {
            if (isReadyToHandleInput()) {
                // A new gesture starts fresh only when no animation is running. During an
                // animation, the lock state from the previous gesture is kept.
                if (!mSettingsView.isAnimating()) {
                    mScrollDirection = NONE;
                    resetScrollingOffsets();
                    mPageScrollDirection = NONE;
                    mListening = true;
                    mSettingsView.onTouchDown(e, mConfigMode);
                }

                return true;
            }

            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A tap the settings view does not consume plays the tap animation, and that
            // animation's end or cancel closes the activity.
            boolean tapHandledBySettings = mSettingsView.onViewTapped(e.getX(), e.getY());
            if (!tapHandledBySettings) {
                mSettingsView.animateTap(mSettingsFinishTapAnimationListener);
            }

            return super.onSingleTapUp(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (isReadyToHandleInput()) {
                if (!mSettingsView.isAnimating()) {
                    if (!mListening) {
                        return true;
                    }

                    mCurrentScrollTotalX += distanceX;
                    mCurrentScrollTotalY += distanceY;

                    // The horizontal check comes first, so when both totals pass 25 px in the same
                    // event the gesture locks horizontal.
                    if (Math.abs(mCurrentScrollTotalX) > SCROLL_START_THRESHOLD && mScrollDirection == NONE) {
                        mScrollDirection = HORIZONTAL;
                        // Dragging sideways off a complication turns the press into a scroll: the
                        // touch animation starts and the ripple is cancelled.
                        if (mSettingsView.isTouchingComplication()) {
                            mSettingsView.startTouchAnimation();
                            mSettingsView.cancelRipple();
                        }
                    } else if (Math.abs(mCurrentScrollTotalY) > SCROLL_START_THRESHOLD && mScrollDirection == NONE) {
                        mScrollDirection = VERTICAL;
                    }

                    if (mScrollDirection == VERTICAL && hasNextModels()) {
                        // Direction -1 (total below zero, finger moved down) aims at the previous
                        // page and +1 at the next. The target set is prepared again whenever the
                        // sign changes.
                        int direction = mCurrentScrollTotalY < 0 ? -1 : 1;

                        if (mPageScrollDirection == NONE || mPageScrollDirection != direction) {
                            // Wait until its an established direction
                            Log.d(TAG, String.format("onScroll in direction %d (current direction %d)", direction, mPageScrollDirection));
                            mPageScrollDirection = direction;
                            onStartScrollingVertically();
                        }
                    }

                    if (mScrollDirection == HORIZONTAL) {
                        mScrollDistance = mCurrentScrollTotalX;
                        mSettingsView.setScrollOffsetX(mScrollDistance);
                    } else if (mScrollDirection == VERTICAL) {
                        mScrollDistance = mCurrentScrollTotalY;
                        mSettingsView.setScrollOffsetY(mScrollDistance);
                    }
                }
            }

            return true;
        }

        private void onStartScrollingVertically() {
            int nextPage = mPageIndex + mPageScrollDirection;
            // Out-of-range targets, such as -1 from page 0, leave the secondary set untouched.
            if (nextPage < 0 || nextPage >= mPropertyCount) {
                // Not allowed to scroll this way
                return;
            }

            // Copy the current selections into the next models, except for the next page's property
            for (FaceModel model : mSecondaryVariationModels) {
                int currentPropertyIndex = 0;
                for (Component<?> c : model.getComponentsSortedForSettings()) {
                    for (ComponentProperty p : c.getComponentProperties()) {
                        if (p.shouldAppearInSettings(mConfigMode)) {
                            // The target page's own property is skipped here. Its selection is set
                            // on the selected model below and spread to the others by
                            // updateNextVariationModels.
                            if (currentPropertyIndex != nextPage) {
                                p.setSelectedPropertyVariation(mPrimarySelectedModel.getSelectedVariation(currentPropertyIndex));
                            }
                            currentPropertyIndex++;
                        }
                    }
                }
            }
            mSecondarySelectedModel.setSelectedVariation(nextPage, mPrimarySelectedModel.getSelectedVariation(nextPage));

            updateNextVariationModels(nextPage);

            // Every secondary model is notified, because the copy loop changed selections on all
            // of them.
            for (FaceModel model : mSecondaryVariationModels) {
                model.notifyAllComponentChanges();
            }

            // The view then reorders its next-page faces to match the sorted secondary list.
            mSettingsView.updateNextModelsOrder(mSecondaryVariationModels, mSecondarySelectedModel);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (isReadyToHandleInput()) {
                if (mSettingsView.isAnimating()) {
                    return false;
                }

                if (e2 != null && e1 != null) {
                    float diffY = e2.getY() - e1.getY();
                    float diffX = e2.getX() - e1.getX();

                    if (Math.abs(diffX) > Math.abs(diffY)) {
                        if (Math.abs(diffX) > FLING_THRESHOLD && Math.abs(velocityX) >= FLING_VELOCITY_THRESHOLD) {
                            if (mScrollDirection != HORIZONTAL) {
                                return false;
                            }

                            if (diffX > 0) {
                                mScrollDistance = -SCROLL_THRESHOLD;
                            } else {
                                mScrollDistance = SCROLL_THRESHOLD;
                            }

                            onUp();
                        }
                    } else {
                        if (Math.abs(diffY) > FLING_THRESHOLD && Math.abs(velocityY) >= FLING_VELOCITY_THRESHOLD) {
                            if (mScrollDirection != VERTICAL) {
                                return false;
                            }

                            if (diffY > 0) {
                                mScrollDistance = -SCROLL_THRESHOLD;
                            } else {
                                mScrollDistance = SCROLL_THRESHOLD;
                            }

                            onUp();
                        }
                    }

                    // Any fling with both events present ends listening for this gesture, even one
                    // below the fling thresholds.
                    mListening = false;
                    return true;
                }

                return false;
            }

            return true;
        }

        private void onSwipeDown() {
            mListening = false;
            resetScrollingOffsets();
            // On the first page no animation starts, but listening still stops for this gesture.
            if (mPageIndex > 0) {
                mSettingsView.setScrollAnimationListener(mSwipeDownAnimationListener);
                mSettingsView.animateToPreviousPage();
            }
        }

        private void onSwipeUp() {
            mListening = false;
            resetScrollingOffsets();
            // On the last page nothing animates, and listening still stops for this gesture.
            if (mPageIndex < mPropertyCount - 1) {
                mSettingsView.setScrollAnimationListener(mSwipeUpAnimationListener);
                mSettingsView.animateToNextPage();
            }
        }

        private void onSwipeLeft() {
            mListening = false;
            resetScrollingOffsets();
            // No bounds check here, because onUp only calls this when a next variation exists.
            mSettingsView.setScrollAnimationListener(mSwipeLeftAnimationListener);
            mSettingsView.animateToNextVariation();
        }

        /**
         * Receives +1 after a left swipe and -1 after a right one. The selected model moves that
         * many positions in the sorted primary list, the neighbours are spread again and the view
         * is reordered. Only the primary set changes here; onStartScrollingVertically copies the
         * new selections into the secondary set at the next vertical scroll that prepares a page.
         */
        private void handleHorizontalSwipeComplete(final int swipeDirection) {
            Runnable completionRunnable = new Runnable() {
                @Override
                public void run() {
                    if (mSettingsView != null && mPrimarySelectedModel != null) {
                        mPrimarySelectedModel = getModelForNextVariation(mPrimarySelectedModel, swipeDirection);
                        Log.d(TAG, String.format("User selected new variation: %s", mPrimarySelectedModel.getSelectedVariation(mPageIndex)));

                        updateModelForCorrectVariations(mPrimaryVariationModels, mPrimarySelectedModel, mPageIndex);
                        mSettingsView.updateModelsOrder(mPrimaryVariationModels, mPrimarySelectedModel, true);
                        updatePageIndicators();

                        for (FaceModel m : mPrimaryVariationModels) {
                            m.debugPrint(TAG, String.format("Current model %s", mPrimarySelectedModel == m ? "(current)" : ""));
                        }

                        mNewConfigSet = true;
                        mShowSavedToast = true; // we have definitely had a config saved at this point
                    }
                }
            };

            // Runs on the UI thread whichever thread reports the animation end.
            runOnUiThread(completionRunnable);
        }

        private void onSwipeRight() {
            mListening = false;
            resetScrollingOffsets();
            mSettingsView.setScrollAnimationListener(mSwipeRightAnimationListener);
            mSettingsView.animateToPreviousVariation();
        }

        /**
         * Closes the activity after the tap animation, showing the saved toast first if a change
         * was made.
         */
        private Animator.AnimatorListener mSettingsFinishTapAnimationListener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                finishActivity();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                finishActivity();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            private void finishActivity() {
                if (mShowSavedToast) {
                    Toast.makeText(getApplicationContext(), R.string.toast_config_saved, Toast.LENGTH_SHORT).show();
                }
                finish();
            }
        };

        private class SwipeRightAnimationListener implements SettingsView.ScrollAnimationListener {

            @Override
            public void onAnimationEnd() {
                // A swipe right means the previous variation, so the selection moves by -1.
                handleHorizontalSwipeComplete(-1);
            }

        }

        private class SwipeLeftAnimationListener implements SettingsView.ScrollAnimationListener {

            @Override
            public void onAnimationEnd() {
                // A swipe left means the next variation, so the selection moves by +1.
                handleHorizontalSwipeComplete(1);
            }

        }

        private class SwipeUpAnimationListener implements SettingsView.ScrollAnimationListener {

            @Override
            public void onAnimationEnd() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mSettingsView != null) {
                            // The page index advances first. While it is still in range,
                            // swapModels makes the prepared next-page set the current one, and
                            // then the new page is drawn.
                            mPageIndex++;

                            if (mPageIndex < mPropertyCount) {
                                swapModels();
                            }
                            mSettingsView.drawPage(mPageIndex, true);
                            updatePageIndicators();
                        }
                    }
                });
            }
        }

        private class SwipeDownAnimationListener implements SettingsView.ScrollAnimationListener {

            @Override
            public void onAnimationEnd() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mSettingsView != null) {
                            // The check uses the page index before it is decremented.
                            boolean swapModels = mPageIndex != mPropertyCount;
                            mPageIndex--;

                            if (swapModels) {
                                swapModels();
                            }
                            mSettingsView.drawPage(mPageIndex, true);
                            updatePageIndicators();
                        }
                    }
                });
            }
        }
    }
}
