/*
 * Abstract model of a face built from a list of components, where each component holds selectable
 * properties. onCreate or populatePropertiesAndVariations builds each component's properties and
 * variations. Both then rebuild a flat, ordered index of the properties that the current config
 * mode shows in settings. The settings methods that take an int use that index, so it must be
 * rebuilt after the config mode or the components change. Listener and face are passed down to
 * every component present at the time of the call. copy makes a fresh model from the face and
 * carries over each selection by position.
 */
package com.lanvavik.watchfaces.common.wearable.facemaker.model;

import android.util.Log;

import com.lanvavik.watchfaces.common.wearable.facemaker.Face;
import com.lanvavik.watchfaces.common.wearable.facemaker.config.ConfigMode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class FaceModel implements Serializable {
    private static final long serialVersionUID = 0L;

    private static final String TAG = FaceModel.class.getSimpleName();

    protected transient Face mFace;

    protected transient ModelChangedListener mModelChangedListener;

    /**
     * The only non-transient state here; the sorted list and the settings index must be rebuilt
     * after deserialization.
     */
    protected List<Component> mComponents = new ArrayList<>();

    /**
     * Positions in this list are the property indexes used by setSelectedVariation,
     * getSelectedVariation and getVariationCount.
     */
    private final transient List<ComponentProperty> mIndexedComponentPropertiesForSettings = new ArrayList<>(8);

    private final transient List<Component> mComponentsSortedForSettings = new ArrayList<>();

    /**
     * A new mode takes effect only after indexComponentPropertiesForSettings runs again.
     */
    private transient ConfigMode mConfigMode = ConfigMode.STYLES;

    public List<Component> getComponents() {
        return mComponents;
    }

    /**
     * Only components already in the list receive the listener; components added later keep
     * whatever listener they had.
     */
    public void setModelChangedListener(ModelChangedListener modelChangedListener) {
        mModelChangedListener = modelChangedListener;
        for (Component component : getComponents()) {
            component.setModelChangedListener(modelChangedListener);
        }
    }

    public void setFace(Face face) {
        mFace = face;
        for (Component component : getComponents()) {
            component.setFace(mFace);
        }
    }

    /**
     * Applies defaults, so it suits a newly created model; the index is rebuilt last, after each
     * property exists and has its variations.
     */
    public void onCreate() {
        for (Component component : mComponents) {
            component.populateComponentProperties();
            component.populateComponentPropertyVariations();
            component.setDefaultPropertyVariations();
        }
        indexComponentPropertiesForSettings();
    }

    /**
     * Clearing first stops repeated calls from adding duplicate properties; no defaults are
     * applied here.
     */
    public void populatePropertiesAndVariations() {
        for (Component component : getComponents()) {
            component.getComponentProperties().clear();
            component.populateComponentProperties();
            component.populateComponentPropertyVariations();
        }
        indexComponentPropertiesForSettings();
    }

    public void notifyAllComponentChanges() {
        for (Component component : getComponents()) {
            component.notifyComponentChanged();
        }
    }

    /**
     * Both indexes are list positions and throw IndexOutOfBoundsException when out of range. The
     * change is only flagged, so a report waits for notifyAllComponentChanges.
     */
    public void setSelectedVariation(int componentPropertyIndex, int variationIndex) {
        final ComponentProperty property = mIndexedComponentPropertiesForSettings.get(componentPropertyIndex);
        property.setSelectedPropertyVariation((Enum) property.getPropertyVariations().get(variationIndex));
    }

    /**
     * A variation that is not among the property's variations throws IllegalArgumentException.
     */
    public void setSelectedVariation(int componentPropertyIndex, Enum variation) {
        final ComponentProperty property = mIndexedComponentPropertiesForSettings.get(componentPropertyIndex);
        property.setSelectedPropertyVariation(variation);
    }

    public Enum getSelectedVariation(int componentPropertyIndex) {
        final ComponentProperty property = mIndexedComponentPropertiesForSettings.get(componentPropertyIndex);
        return property.getSelectedPropertyVariation();
    }

    public int getVariationCount(int componentPropertyIndex) {
        return mIndexedComponentPropertiesForSettings.get(componentPropertyIndex).getPropertyVariations().size();
    }

    public void debugPrint(String tag, String message) {
        // Each property adds "; label=NAME", so every property must have a selection, or name()
        // fails on null.
        String output = "";
        for (Component<?> c : getComponents()) {
            for (ComponentProperty p : c.getComponentProperties()) {
                output += String.format("; %s=%s", c.getSettingsLabel(p), p.getSelectedPropertyVariation().name());
            }
        }
        Log.d(tag, String.format("%s: %s", message, output));
    }

    /**
     * Searches in component order, not settings order, and returns the ordinal of the first
     * COMPLICATIONS property found, or -1 if there is none.
     */
    public int getSelectedDataVariationOrdinal() {
        for (Component<?> c : getComponents()) {
            for (ComponentProperty p : c.getComponentProperties()) {
                if (p.getConfigMode() == ConfigMode.COMPLICATIONS) {
                    return p.getSelectedPropertyVariation().ordinal();
                }
            }
        }
        return -1;
    }

    /**
     * Without a comparator the list keeps component order; Collections.sort is stable, so
     * components that compare as equal also keep it.
     */
    public void updateComponentOrderForSettings() {
        mComponentsSortedForSettings.clear();
        mComponentsSortedForSettings.addAll(mComponents);
        final Comparator<Component> comparator = getComponentSettingsComparator();
        if (comparator != null) {
            Collections.sort(mComponentsSortedForSettings, comparator);
        }
    }

    /**
     * For example, in STYLES mode, with component A holding a 3-variation STYLES property and a
     * 1-variation STYLES property, and component B holding a COMPLICATIONS property, only A's
     * first property is indexed, at 0.
     */
    public void indexComponentPropertiesForSettings() {
        updateComponentOrderForSettings();
        mIndexedComponentPropertiesForSettings.clear();
        for (final Component<?> c : mComponentsSortedForSettings) {
            for (final ComponentProperty p : c.getComponentProperties()) {
                if (p.shouldAppearInSettings(mConfigMode)) {
                    mIndexedComponentPropertiesForSettings.add(p);
                }
            }
        }
    }

    public List<Component> getComponentsSortedForSettings() {
        return mComponentsSortedForSettings;
    }

    public abstract Comparator<Component> getComponentSettingsComparator();

    public void setConfigMode(ConfigMode configMode) {
        mConfigMode = configMode;
    }

    public void onDestroy() {
        // Runs before the components are cleared, so each component can still be reached and
        // dropped from the listener.
        setModelChangedListener(null);
        mFace = null;
        mComponents.clear();
        mIndexedComponentPropertiesForSettings.clear();
    }

    /** Creates a copy of this FaceModel */
    public FaceModel copy() {
        final FaceModel newModel = mFace.createFaceModel();
        newModel.setConfigMode(mConfigMode);
        newModel.populatePropertiesAndVariations();

        for (int componentIndex = 0; componentIndex < newModel.getComponents().size(); ++componentIndex) {
            final Component newComponent = newModel.getComponents().get(componentIndex);
            final Component oldComponent = getComponents().get(componentIndex);
            for (int propertyIndex = 0; propertyIndex < newComponent.getComponentProperties().size(); ++propertyIndex) {
                final ComponentProperty newProperty = (ComponentProperty) newComponent.getComponentProperties().get(propertyIndex);
                final ComponentProperty oldProperty = (ComponentProperty) oldComponent.getComponentProperties().get(propertyIndex);
                newProperty.setSelectedPropertyVariation(oldProperty.getSelectedPropertyVariation());
            }
        }
        return newModel;
    }
}
