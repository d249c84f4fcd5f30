/*
 * Tests, under Robolectric, the facemaker classes that need no views: the spec bases that scale
 * spec values to the screen, ComponentProperty's variation choice and change flag, the shared
 * initial settings state per config mode, and the node-prefixed data path. Each spec base scales
 * by the shorter screen side over its own spec size and reports that side to onScreenSizeChanged.
 * ComponentProperty raises a pending-change flag on real changes, which onDidNotify clears.
 */
package com.lanvavik.watchfaces.common.wearable.facemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.lanvavik.watchfaces.common.wearable.facemaker.config.ConfigMode;
import com.lanvavik.watchfaces.common.wearable.facemaker.model.ComponentProperty;
import com.lanvavik.watchfaces.common.wearable.facemaker.model.WatchFaceSettingsSharedState;
import com.lanvavik.watchfaces.common.wearable.facemaker.util.DataApiUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The facemaker pieces without views: the three WatchFaceSpecs bases, model/ComponentProperty,
 * model/WatchFaceSettingsSharedState and util/DataApiUtil (with Constants' config path).
 */
@RunWith(RobolectricTestRunner.class)
public class FaceMakerModelLibraryTest {

    /**
     * Three values, so one of them can be left out of a property's variations.
     */
    private enum Hands { CLASSIC, SLIM, BOLD }

    @Test
    public void specsScaleASpecValueByTheShorterScreenSideOverTheirSpecSize() {
        // Collects what each spec's callback is told, in callback order.
        List<Float> told = new ArrayList<>();
        WatchFaceSpecs specs320 = new WatchFaceSpecs() {
            @Override
            protected void onScreenSizeChanged(float scaleSize) {
                told.add(scaleSize);
                // The centre is already updated when the callback runs: a height of 480 gives y
                // 240.
                assertEquals(240f, getScreenCenter().y, 0f);
            }
        };
        WatchFaceSpecs400 specs400 = new WatchFaceSpecs400() {
            @Override
            protected void onScreenSizeChanged(float scaleSize) {
                told.add(scaleSize);
            }
        };
        WatchFaceSpecs480 specs480 = new WatchFaceSpecs480() {
            @Override
            protected void onScreenSizeChanged(float scaleSize) {
                told.add(scaleSize);
            }
        };

        // The shorter side is 400, so the scale is 400/320 = 1.25 and 40 maps to 50.
        specs320.setScreenSize(400, 480);
        // The shorter side is 320, so the scale is 320/400 = 0.8 and 40 maps to 32.
        specs400.setScreenSize(360, 320);
        // 400/480 scales 48 to 40.
        specs480.setScreenSize(400, 400);

        assertEquals(50f, specs320.getScreenValue(40f), 1e-4f);
        assertEquals(32f, specs400.getScreenValue(40f), 1e-4f);
        assertEquals(40f, specs480.getScreenValue(48f), 1e-4f);
        // The callback receives the shorter side in pixels, not the computed factor.
        assertEquals(List.of(400f, 320f, 400f), told);
        assertEquals(200f, specs320.getScreenCenter().x, 0f);
    }

    @Test
    public void propertyTakesOnlyListedVariationsFlagsRealChangesAndShowsOnlyWithAChoice() {
        ComponentProperty<Hands> hands = new ComponentProperty<>();
        hands.getPropertyVariations().add(Hands.CLASSIC);
        hands.getPropertyVariations().add(Hands.SLIM);
        // Adding variations marks the property as changed; onDidNotify clears the flag so later
        // checks start clean.
        assertTrue(hands.isPendingNotifyChange());
        hands.onDidNotify();

        // BOLD was never added, so selecting it is rejected.
        assertThrows(IllegalArgumentException.class, () -> hands.setSelectedPropertyVariation(Hands.BOLD));
        hands.setSelectedPropertyVariation(Hands.SLIM);
        assertSame(Hands.SLIM, hands.getSelectedPropertyVariation());
        assertTrue(hands.isPendingNotifyChange());

        hands.onDidNotify();
        // Selecting the value already selected leaves the flag clear.
        hands.setSelectedPropertyVariation(Hands.SLIM);
        assertFalse(hands.isPendingNotifyChange());
        hands.setSelectedPropertyVariation(Hands.CLASSIC);
        assertTrue(hands.isPendingNotifyChange());

        // With two variations the property shows in the styles settings but not in the
        // complications settings.
        assertTrue(hands.shouldAppearInSettings(ConfigMode.STYLES));
        assertFalse(hands.shouldAppearInSettings(ConfigMode.COMPLICATIONS));
        hands.getPropertyVariations().remove(Hands.SLIM);
        // Left with one variation there is nothing to choose, so it no longer shows.
        assertFalse(hands.shouldAppearInSettings(ConfigMode.STYLES));
    }

    @Test
    public void sharedStateKeepsOneInitialSettingsStateForComplicationsAndOneForStyles() {
        WatchFaceSettingsSharedState state = WatchFaceSettingsSharedState.getInstance();
        assertSame(state, WatchFaceSettingsSharedState.getInstance());

        // Arguments are page count, variation count and selected variation index, in that order.
        state.setInitialSettingsState(ConfigMode.COMPLICATIONS, 4, 6, 2);
        state.setInitialSettingsState(ConfigMode.STYLES, 3, 5, 1);

        WatchFaceSettingsSharedState.InitialSettingsState complications =
                state.getInitialSettingsState(ConfigMode.COMPLICATIONS);
        assertEquals(4, complications.getPageCount());
        assertEquals(6, complications.getVariationCount());
        assertEquals(2, complications.getSelectedVariationIndex());
        WatchFaceSettingsSharedState.InitialSettingsState styles =
                state.getInitialSettingsState(ConfigMode.STYLES);
        assertEquals(3, styles.getPageCount());
        assertEquals(5, styles.getVariationCount());
        assertEquals(1, styles.getSelectedVariationIndex());
        // NONE returns the same object as STYLES.
        assertSame(styles, state.getInitialSettingsState(ConfigMode.NONE));
    }

    @Test
    public void nodeIdIsPrefixedToADataPath() {
        // The node id is put in front of the config data path, behind a leading slash.
        assertEquals("/node-1/config_data/",
                DataApiUtil.addNodeIdToPath("node-1", Constants.DATA_PATH_CONFIG_DATA));
    }
}
