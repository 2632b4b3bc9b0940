// Stand-in for Play services' ConnectionResult (play-services-base needs AndroidX and a Play services APK): why a GoogleApiClient could not connect (the stand-in client always connects, so none is made).
package com.google.android.gms.common;

public final class ConnectionResult {

    private ConnectionResult() {
    }
}
