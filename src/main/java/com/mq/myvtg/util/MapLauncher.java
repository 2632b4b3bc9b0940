package com.mq.myvtg.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;

/** Opens driving directions to a point, in the maps app when installed and in the browser otherwise. */
public final class MapLauncher {

    public static void launchDirections(Activity activity, LatLng destination) {
        String point = destination.latitude + "," + destination.longitude;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + point));
        intent.setPackage("com.google.android.apps.maps");
        if (intent.resolveActivity(activity.getPackageManager()) != null)
            activity.startActivity(intent);
        else
            DeviceUtils.openUrl(activity, "https://www.google.com/maps/dir/?api=1&destination=" + point);
    }
}
