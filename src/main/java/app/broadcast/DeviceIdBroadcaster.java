package app.broadcast;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.internal.ads.SdkUtils;

import app.device.DeviceIdProvider;
import app.push.sdk.lib.core.prefs.AppPrefs;

/**
 * Broadcasts the device id, for a device whose android_id is not usable, and notes when; a device
 * check after that goes on to initiate.
 */
public class DeviceIdBroadcaster {

    public static final String ACTION = "me.garrevo.android.sdk.DEVICE_ID";

    public final Context context;

    public DeviceIdBroadcaster(Context context) {
        this.context = context;
    }

    public void send() {
        Intent intent = new Intent(ACTION);
        intent.putExtra("packageName", context.getPackageName());
        intent.putExtra("deviceId", DeviceIdProvider.getDeviceIdValue());
        context.sendBroadcast(intent);
        AppPrefs prefs = AppPrefs.instance;
        synchronized (prefs) {
            prefs.editor.putBoolean("IS_SEND_DEVICEID_BROADCAST", true)
                    .putLong("DEVICEID_BROADCAST_TIMESTAMP", SdkUtils.nowSeconds()).commit();
        }
    }
}
