// Stand-in for Google Play services' GoogleApiAvailabilityLight (a device service that can't be had
// here): only the member that the project calls, under the name it calls.
package com.google.android.gms.common;

public class GoogleApiAvailabilityLight {

    /** The Play services version that the app is built against. */
    public static final int GOOGLE_PLAY_SERVICES_VERSION_CODE = 12451000;
}
