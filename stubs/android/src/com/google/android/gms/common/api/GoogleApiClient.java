// Stand-in for Play services' GoogleApiClient (play-services-base needs AndroidX and a Play services APK): connects at once and hands location updates on to Android's LocationManager (GPS provider).
package com.google.android.gms.common.api;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.location.LocationListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * connect() reports onConnected on the main thread. Location updates asked for through
 * LocationServices.FusedLocationApi are GPS updates of the LocationManager; disconnect() drops them.
 */
public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        /** Location is the only API there is; it is always on. */
        public Builder addApi(Api api) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            this.callbacks.add(callbacks);
            return this;
        }

        /** Connecting never fails here, so the listener is never called. */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    private final LocationManager locationManager;
    private final List<ConnectionCallbacks> callbacks;
    private final Map<LocationListener, android.location.LocationListener> updates = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean connected;

    private GoogleApiClient(Builder builder) {
        locationManager = (LocationManager) builder.context.getSystemService(Context.LOCATION_SERVICE);
        callbacks = builder.callbacks;
    }

    /** Does nothing while connected. Connecting always succeeds. */
    public void connect() {
        if (connected) {
            return;
        }
        connected = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A disconnect before this runs cancels the report.
                if (connected) {
                    for (ConnectionCallbacks callback : callbacks) {
                        callback.onConnected(null);
                    }
                }
            }
        });
    }

    /** Also stops every location update asked for through this client. */
    public void disconnect() {
        connected = false;
        for (android.location.LocationListener forwarder : updates.values()) {
            locationManager.removeUpdates(forwarder);
        }
        updates.clear();
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Stand-in API (not in Play services), used by FusedLocationProviderApi: GPS updates at most
     * every intervalMs go to listener on the main thread. Asking again for the same listener
     * replaces its earlier request.
     */
    public void requestGpsUpdates(long intervalMs, final LocationListener listener) {
        removeGpsUpdates(listener);
        android.location.LocationListener forwarder = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, intervalMs, 0f, forwarder,
                Looper.getMainLooper());
        updates.put(listener, forwarder);
    }

    /** Stand-in API (not in Play services), used by FusedLocationProviderApi. */
    public void removeGpsUpdates(LocationListener listener) {
        android.location.LocationListener forwarder = updates.remove(listener);
        if (forwarder != null) {
            locationManager.removeUpdates(forwarder);
        }
    }
}
