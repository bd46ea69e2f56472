package app.device;

import android.content.Context;
import android.provider.Settings;

import app.push.sdk.lib.core.prefs.AppPrefs;

import java.util.UUID;

/**
 * The id this device is known by at the push service.
 */
public class DeviceIdProvider {

    /** The device's android_id, or a new random id when it has no usable one. */
    public static String getDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
        boolean usable = androidId != null && androidId.length() >= 15 && !androidId.equals("9774d56d682e549c");
        return usable ? androidId : UUID.randomUUID().toString();
    }

    /** The stored device id. */
    public static String getDeviceIdValue() {
        return AppPrefs.instance.getDeviceId();
    }
}
