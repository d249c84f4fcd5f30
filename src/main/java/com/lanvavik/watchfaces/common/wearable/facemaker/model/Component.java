/*
 * Abstract base for a serializable face component whose type is an enum value and which owns a
 * list of selectable properties. A face model calls the three abstract populate methods on each
 * component to build its properties, their allowed variations and their defaults. When selections
 * change, notifyComponentChanged gathers every property still flagged as pending, clears their
 * flags and reports them as one list to the component listener. The model listener is then told
 * that the model changed. The face, the listeners and the property lists are transient, so a
 * deserialized component has none of them until they are set or rebuilt.
 */
package com.lanvavik.watchfaces.common.wearable.facemaker.model;

import com.lanvavik.watchfaces.common.wearable.facemaker.Face;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class Component<T extends Enum> implements Serializable {
    private static final long serialVersionUID = 0L;

    /**
     * Transient, so this is null after deserialization until setFace is called; FaceModel.setFace
     * passes its face to every component it holds.
     */
    protected transient Face mFace;

    protected transient ModelChangedListener mModelChangedListener;

    /**
     * Transient, so this can be null after deserialization; getComponentProperties recreates it on
     * demand.
     */
    protected transient List<ComponentProperty> mComponentProperties = new ArrayList<>();

    private T mType;

    public T getType() {
        return mType;
    }

    protected void setType(final T type) {
        mType = type;
    }

    public List<ComponentProperty> getComponentProperties() {
        // This restores the list after deserialization, where field initializers of transient
        // fields are not run.
        if (mComponentProperties == null) {
            mComponentProperties = new ArrayList<>();
        }
        return mComponentProperties;
    }

    public void setFace(final Face face) {
        mFace = face;
    }

    public void setModelChangedListener(ModelChangedListener modelChangedListener) {
        mModelChangedListener = modelChangedListener;
    }

    /**
     * FaceModel.onCreate calls this, then populateComponentPropertyVariations, then
     * setDefaultPropertyVariations. FaceModel.populatePropertiesAndVariations clears the list and
     * calls only the first two.
     */
    public abstract void populateComponentProperties();

    public abstract void populateComponentPropertyVariations();

    public abstract void setDefaultPropertyVariations();

    private transient ComponentChangedListener mComponentChangedListener = null;
    /**
     * The same list is cleared and refilled on every notification, so a listener that keeps the
     * reference sees its contents change.
     */
    private transient List<ComponentProperty> mPendingChangedComponentProperties = new ArrayList<>(2);

    /**
     * With no component listener set, nothing happens and the pending flags stay set, so those
     * changes are still reported on a later call once a listener is attached.
     */
    public void notifyComponentChanged() {
        if (mComponentChangedListener != null) {
            // Transient lists are null in a component that was deserialized without a constructor.
            if (mPendingChangedComponentProperties == null) {
                mPendingChangedComponentProperties = new ArrayList<>(2);
            }
            mPendingChangedComponentProperties.clear();
            for (ComponentProperty prop : mComponentProperties) {
                if (prop.isPendingNotifyChange()) {
                    mPendingChangedComponentProperties.add(prop);
                    // Clearing the flag means the next call reports only properties changed after
                    // this one.
                    prop.onDidNotify();
                }
            }
            // The model listener is reached only through a non-empty report, so a call with no
            // pending property sends no model change.
            if (mPendingChangedComponentProperties.size() > 0) {
                mComponentChangedListener.onComponentPropertiesChanged(mPendingChangedComponentProperties);
                if (mModelChangedListener != null) {
                    mModelChangedListener.onModelChanged();
                }
            }
        }
    }

    public void setComponentChangedListener(ComponentChangedListener componentChangedListener) {
        mComponentChangedListener = componentChangedListener;
    }

    public void removeComponentChangedListener() {
        mComponentChangedListener = null;
    }

    /**
     * Returns an empty label unless a subclass overrides it; FaceModel.debugPrint uses it to name
     * each property.
     */
    public String getSettingsLabel(ComponentProperty componentProperty) {
        return "";
    }
}
