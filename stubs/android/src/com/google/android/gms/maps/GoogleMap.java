// Stand-in for Google Maps' GoogleMap (play-services-maps needs AndroidX and a Play services APK): keeps markers, camera and listeners in memory; nothing is drawn.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {

    public interface OnMyLocationButtonClickListener {
        /** True when the listener handled the click. */
        boolean onMyLocationButtonClick();
    }

    private final List<Marker> markers = new ArrayList<>();
    private LatLng cameraTarget = new LatLng(0, 0);
    private float cameraZoom = 2;
    private boolean myLocationEnabled;
    private OnMyLocationButtonClickListener myLocationButtonClickListener;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    /** Removes every marker. */
    public void clear() {
        markers.clear();
    }

    /** Camera moves end at once here, so there is no animation to stop. */
    public void stopAnimation() {
    }

    public void moveCamera(CameraUpdate update) {
        cameraTarget = update.target;
        cameraZoom = update.zoom;
    }

    /** Moves at once; the placeholder has nothing to animate. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /** The placeholder draws no map content, so padding changes nothing. */
    public void setPadding(int left, int top, int right, int bottom) {
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        myLocationButtonClickListener = listener;
    }

    /** Stand-in API (not in Play services): the markers added since the last clear(), in order. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    /** Stand-in API (not in Play services): where the camera points. */
    public LatLng getCameraTarget() {
        return cameraTarget;
    }

    /** Stand-in API (not in Play services): the camera's zoom level. */
    public float getCameraZoom() {
        return cameraZoom;
    }

    /**
     * Stand-in API (not in Play services): a tap on the my-location button, which shows only while
     * my location is enabled. Returns what the listener returned, false when there was none.
     */
    public boolean clickMyLocationButton() {
        if (!myLocationEnabled || myLocationButtonClickListener == null) {
            return false;
        }
        return myLocationButtonClickListener.onMyLocationButtonClick();
    }
}
