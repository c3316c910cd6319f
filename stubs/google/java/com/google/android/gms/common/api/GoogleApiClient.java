// Stand-in for Google Play services' API client (a device service): nothing is bound, so a client
// managed by an activity connects at once each time that activity starts (its callbacks run on
// the main looper) and disconnects when it stops.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(android.os.Bundle bundle);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final List<ConnectionCallbacks> callbacks;
    private boolean conectando;
    private boolean conectado;

    private GoogleApiClient(List<ConnectionCallbacks> callbacks) {
        this.callbacks = callbacks;
    }

    public void connect() {
        conectando = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (conectando) {
                conectado = true;
                for (ConnectionCallbacks callback : callbacks)
                    callback.onConnected(null);
            }
        });
    }

    public void disconnect() {
        conectando = conectado = false;
    }

    /** True from the moment the connection is reported until the client disconnects. */
    public boolean isConnected() {
        return conectado;
    }

    public static final class Builder {
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
        private FragmentActivity activity;

        public Builder(Context context) {
        }

        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            this.activity = activity;
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callback) {
            callbacks.add(callback);
            return this;
        }

        public Builder addApi(Api api) {
            return this;
        }

        public GoogleApiClient build() {
            GoogleApiClient client = new GoogleApiClient(callbacks);
            if (activity != null)
                activity.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
                    if (event == Lifecycle.Event.ON_START)
                        client.connect();
                    else if (event == Lifecycle.Event.ON_STOP)
                        client.disconnect();
                });
            return client;
        }
    }
}
