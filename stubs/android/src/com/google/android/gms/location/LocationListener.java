// Stand-in for Play services' location LocationListener (play-services-location needs AndroidX and a Play services APK).
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
