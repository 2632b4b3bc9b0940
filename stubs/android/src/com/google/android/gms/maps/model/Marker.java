// Stand-in for Google Maps' Marker (play-services-maps needs AndroidX and a Play services APK): a marker on the stand-in GoogleMap, read by tests.
package com.google.android.gms.maps.model;

public final class Marker {
    private final LatLng position;
    private final String title;
    private final String snippet;
    private final BitmapDescriptor icon;

    /** Made by GoogleMap.addMarker. */
    public Marker(MarkerOptions options) {
        position = options.position;
        title = options.title;
        snippet = options.snippet;
        icon = options.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    /** Stand-in API (not in Play services): the drawable id of the icon, 0 for the default one. */
    public int getIconResourceId() {
        return icon == null ? 0 : icon.resourceId;
    }
}
