package app.push.sdk.lib.core.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Set;

/**
 * The SDK's stored settings and state. Callers lock the instance around each read or write of
 * preferences and editor; the methods below lock it themselves.
 */
public class AppPrefs {

    public static AppPrefs instance;
    public final SharedPreferences preferences;
    public final SharedPreferences.Editor editor;

    public AppPrefs(Context context) {
        preferences = context.getSharedPreferences("garrevo_prefs", Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    private synchronized String getString(String key) {
        return preferences.getString(key, null);
    }

    private synchronized void putString(String key, String value) {
        editor.putString(key, value).commit();
    }

    private synchronized long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    private synchronized void putLong(String key, long value) {
        editor.putLong(key, value).commit();
    }

    /** Seconds, as given by SdkUtils.nowSeconds(). */
    public long getLastSendTime() {
        return getLong("LAST_SEND_TIME", 0L);
    }

    public void setLastSendTime(long time) {
        putLong("LAST_SEND_TIME", time);
    }

    /** Milliseconds of the last endpoint fetch. */
    public long getLastSyncTime() {
        return getLong("LAST_SYNC_TIME", 0L);
    }

    public synchronized boolean isEventMode() {
        return preferences.getBoolean("EVENT_MODE", true);
    }

    public synchronized boolean isDeviceIdMode() {
        return preferences.getBoolean("DEVICE_ID_MODE", true);
    }

    /** Sends left in the current chain; a device check starts it at MAX_HTTP_COUNT. */
    public long getPendingSendCount() {
        return getLong("PENDING_SEND_COUNT", 0L);
    }

    public void setPendingSendCount(long count) {
        putLong("PENDING_SEND_COUNT", count);
    }

    public String getDeviceId() {
        return getString("DEVICE_ID");
    }

    public void setDeviceId(String deviceId) {
        putString("DEVICE_ID", deviceId);
    }

    /** The FCM token of this device. */
    public String getRegistrationId() {
        return getString("REGISTRATION_ID");
    }

    /** The registration id that the push service last gave back. */
    public String getStoredRegistrationId() {
        return getString("STORED_REGISTRATION_ID");
    }

    public void saveRegistrationId(String registrationId) {
        putString("STORED_REGISTRATION_ID", registrationId);
    }

    public void saveClientId(String clientId) {
        putString("CLIENT_ID", clientId);
    }

    /** Stored as a comma-separated list, as it is placed inside IN (...) when the rows are deleted. */
    public void setSentEventIds(Set<String> ids) {
        putString("SENT_EVENT_IDS", TextUtils.join(",", ids));
    }

    public synchronized void setSendInProgress(boolean inProgress) {
        editor.putBoolean("SEND_IN_PROGRESS", inProgress).commit();
    }
}
