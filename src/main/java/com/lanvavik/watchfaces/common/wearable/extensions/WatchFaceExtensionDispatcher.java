/*
 * Groups extensions, holding at most one per concrete class, and forwards every lifecycle and data
 * layer callback to each of them. Callers add extensions, fetch them back by exact class, and call
 * the hooks on this one object. Extensions are called in HashMap order, which is unspecified, so
 * no extension can rely on running before another.
 */
package com.lanvavik.watchfaces.common.wearable.extensions;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.MessageEvent;

import java.util.HashMap;

public class WatchFaceExtensionDispatcher extends WatchFaceExtension {
    private HashMap<Class<?>, WatchFaceExtension> mExtensions = new HashMap<>(0);

    public WatchFaceExtensionDispatcher() {
        // Has no Context or helper of its own, so its getters return null. It works only by
        // forwarding to its extensions.
        super(null, null);
    }

    public void addExtension(WatchFaceExtension extension) {
        // Keyed by the runtime class, so adding a second extension of the same class replaces the
        // first.
        mExtensions.put(extension.getClass(), extension);
    }

    public <T extends WatchFaceExtension> T get(Class<T> classType) {
        T extension = null;

        // Looks up the exact class only. Asking for a superclass such as WatchFaceExtension
        // returns null even when subclasses have been added.
        if (hasExtension(classType)) {
            try {
                extension = (T) mExtensions.get(classType);
            } catch (ClassCastException e) {
                //do nothing
            }
        }

        return extension;
    }

    public boolean hasExtension(Class<?> classType) {
        return mExtensions.containsKey(classType);
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        for (WatchFaceExtension watchFaceExtension : mExtensions.values()) {
            watchFaceExtension.onMessageReceived(messageEvent);
        }
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEventBuffer) {
        for (WatchFaceExtension watchFaceExtension : mExtensions.values()) {
            watchFaceExtension.onDataChanged(dataEventBuffer);
        }
    }

    @Override
    public void onDestroy() {
        for (WatchFaceExtension watchFaceExtension : mExtensions.values()) {
            watchFaceExtension.onDestroy();
        }

        // After destruction the dispatcher is empty, so later callbacks reach no extension until
        // new ones are added.
        mExtensions.clear();
    }

    @Override
    public void onConnected(GoogleApiClient apiClient) {
        for (WatchFaceExtension watchFaceExtension : mExtensions.values()) {
            watchFaceExtension.onConnected(apiClient);
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        for (WatchFaceExtension watchFaceExtension : mExtensions.values()) {
            watchFaceExtension.onConnectionSuspended(cause);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        for (WatchFaceExtension watchFaceExtension : mExtensions.values()) {
            watchFaceExtension.onConnectionFailed(result);
        }
    }
}
