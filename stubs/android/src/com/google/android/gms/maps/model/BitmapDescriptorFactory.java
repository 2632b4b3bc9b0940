// Stand-in for Google Maps' BitmapDescriptorFactory (play-services-maps needs AndroidX and a Play services APK): makes marker icons from drawable ids.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
