/*
 * Stand-in for Google Play services' GoogleApiClient (com.google.android.gms.common.api).
 * Why: the Play services app that the real client binds to cannot run here, and the client
 * library is not served in the API the app calls. This client "connects" at once: connect()
 * marks it connected and calls every ConnectionCallbacks.onConnected(null) right away, on the
 * calling thread. No connection ever fails or is suspended.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();
        private final List<OnConnectionFailedListener> failedListeners =
                new ArrayList<OnConnectionFailedListener>();
        private final List<Api> apis = new ArrayList<Api>();

        public Builder(Context context) {
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            callbacks.add(listener);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        public Builder addApi(Api api) {
            apis.add(api);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    // The failure listeners and the APIs are kept by the builder only: nothing ever fails here.
    private final List<ConnectionCallbacks> callbacks;
    private volatile boolean connected;

    private GoogleApiClient(Builder b) {
        this.callbacks = new ArrayList<ConnectionCallbacks>(b.callbacks);
    }

    /** Connects at once and tells every ConnectionCallbacks (onConnected with a null hint). */
    public void connect() {
        connected = true;
        for (ConnectionCallbacks cb : new ArrayList<ConnectionCallbacks>(callbacks)) {
            cb.onConnected(null);
        }
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }
}
