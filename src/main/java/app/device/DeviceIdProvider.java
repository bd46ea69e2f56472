package app.device;

import android.content.Context;
import android.provider.Settings;

import app.push.sdk.lib.core.prefs.AppPrefs;

import java.util.UUID;

/**
 * The id this device is known by at the push service.
 */
public class DeviceIdProvider {

    /** The device's android_id, or a new random id when it has none. */
    public static String getDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
        return androidId != null ? androidId : UUID.randomUUID().toString();
    }

    /** The stored device id. */
    public static String getDeviceIdValue() {
        return AppPrefs.instance.getDeviceId();
    }
}
