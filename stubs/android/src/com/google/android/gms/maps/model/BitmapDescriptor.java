// Stand-in for Google Maps' BitmapDescriptor (play-services-maps needs AndroidX and a Play services APK): the drawable id of a marker icon.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
