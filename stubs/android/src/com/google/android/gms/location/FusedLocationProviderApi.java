// Stand-in for Play services' FusedLocationProviderApi (play-services-location needs AndroidX and a Play services APK): location updates through a connected GoogleApiClient, from the GPS provider.
package com.google.android.gms.location;

import com.google.android.gms.common.api.GoogleApiClient;

public final class FusedLocationProviderApi {

    FusedLocationProviderApi() {
    }

    /** Fixes reach listener on the main thread until removeLocationUpdates or the client's disconnect. */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        client.requestGpsUpdates(request.interval, listener);
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        client.removeGpsUpdates(listener);
    }
}
