// Stand-in for Google Play services' GoogleApiAvailability (a device service that can't be had
// here): only the members that the project calls, under the names it calls. It answers from the
// device's state: whether the Play services package is installed, enabled and new enough.
package com.google.android.gms.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class GoogleApiAvailability extends GoogleApiAvailabilityLight {

    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    /** 0 usable, 1 missing, 2 too old, 3 disabled. */
    public int isGooglePlayServicesAvailable(Context context, int minVersion) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            if (info.applicationInfo != null && !info.applicationInfo.enabled) {
                return 3;
            }
            return info.versionCode < minVersion ? 2 : 0;
        } catch (PackageManager.NameNotFoundException e) {
            return 1;
        }
    }
}
