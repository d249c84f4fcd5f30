// Stand-in for Google Play services' com.google.android.gms.common.api.GoogleApiClient: connects
// in-process (always succeeds) and reports onConnected on the main thread.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Connecting posts one task to the main looper that marks the client connected and calls each
 * callback's onConnected with a null hint. Unlike Play services, the connection here cannot fail,
 * so failure listeners are never called and the API passed to addApi is ignored.
 */
public final class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final List<ConnectionCallbacks> mCallbacks = new ArrayList<>();

        public Builder(Context context) {
        }

        public Builder addApi(Api<? extends Api.ApiOptions.NotRequiredOptions> api) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            mCallbacks.add(callbacks);
            return this;
        }

        /** Kept for the real shape; the in-process connection never fails. */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(mCallbacks);
        }
    }

    private final List<ConnectionCallbacks> mCallbacks;
    private boolean mConnecting;
    private boolean mConnected;

    private GoogleApiClient(List<ConnectionCallbacks> callbacks) {
        mCallbacks = new ArrayList<>(callbacks);
    }

    public void connect() {
        if (mConnected || mConnecting) {
            return;
        }
        mConnecting = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A disconnect() before this runs cancels the connection.
                if (!mConnecting) {
                    return;
                }
                mConnecting = false;
                mConnected = true;
                for (ConnectionCallbacks callbacks : new ArrayList<>(mCallbacks)) {
                    callbacks.onConnected(null);
                }
            }
        });
    }

    /** Listeners this client added through the wearable APIs stop receiving events. */
    public void disconnect() {
        mConnecting = false;
        mConnected = false;
    }

    public boolean isConnected() {
        return mConnected;
    }

    public boolean isConnecting() {
        return mConnecting;
    }
}
