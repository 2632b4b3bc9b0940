// Stand-in for Google Maps' OnMapReadyCallback (play-services-maps needs AndroidX and a Play services APK).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
