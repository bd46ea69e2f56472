/*
 * Decides in the background whether enough time has passed since the last send, then acts on that
 * decision on the main thread. The background step reads the last send time and a configured
 * interval from the shared AppPrefs instance and returns a Boolean. The result step then takes one
 * of two paths, chosen by the mode in AppPrefs. In event mode it starts an EventSendTask. In
 * device-id mode it checks the platform android_id and either stores an id, broadcasts it, or
 * hands it to RequestManager.
 */
package app.check;

import android.content.Context;
import android.os.AsyncTask;
import android.provider.Settings;

import com.google.android.gms.internal.ads.SdkUtils;

import app.broadcast.DeviceIdBroadcaster;
import app.push.sdk.lib.core.db.EventDatabase;
import app.device.DeviceIdProvider;
import app.garrevo.network.EventSendTask;
import app.garrevo.network.RequestManager;
import app.push.sdk.lib.core.prefs.AppPrefs;

import java.lang.ref.WeakReference;

public class DeviceCheckTask extends AsyncTask {
    /**
     * Only a weak reference is held, so this task does not keep the Context reachable; both phases
     * quit when it has been collected.
     */
    public WeakReference<Context> contextRef;

    public DeviceCheckTask(Context context) {
        this.contextRef = new WeakReference<>(context);
    }

    @Override
    public Object doInBackground(Object[] params) {
        Context context = this.contextRef.get();
        if (context == null) {
            return false;
        }
        try {
            // The database is initialised lazily here and again after the result arrives, because
            // either phase may be the first to touch it.
            if (!EventDatabase.isReady()) {
                EventDatabase.init(context);
            }
            // Elapsed time is in seconds, while SEND_INTERVAL_MIN is stored in milliseconds and
            // divided by 1000 below. With the default of 60000 ms and a last send 100 s ago, 100
            // is not below 60, so the result is true.
            long elapsed = SdkUtils.nowSeconds() - AppPrefs.instance.getLastSendTime();
            AppPrefs appPrefs = AppPrefs.instance;
            long sendInterval;
            synchronized (appPrefs) {
                sendInterval = appPrefs.preferences.getLong("SEND_INTERVAL_MIN", 60000L);
            }
            if (elapsed < sendInterval / 1000L) {
                return false;
            }
            return true;
        } catch (Throwable unused) {
            return false;
        }
    }

    @Override
    public void onPostExecute(Object result) {
        Boolean isEligibleForSend = (Boolean) result;
        Context context = this.contextRef.get();
        if (context != null) {
            try {
                if (isEligibleForSend) {
                    if (AppPrefs.instance.isEventMode()) {
                        if (!EventDatabase.isReady()) {
                            EventDatabase.init(context);
                        }
                        AppPrefs appPrefs = AppPrefs.instance;
                        long maxHttpCount;
                        synchronized (appPrefs) {
                            maxHttpCount = appPrefs.preferences.getLong("MAX_HTTP_COUNT", 4L);
                        }
                        // The pending count is reset to MAX_HTTP_COUNT, which defaults to 4,
                        // before the send task starts.
                        appPrefs.setPendingSendCount(maxHttpCount);
                        new EventSendTask(context).execute(new Void[0]);
                    } else if (AppPrefs.instance.isDeviceIdMode()) {
                        boolean validId = true;
                        try {
                            String android_id = Settings.Secure.getString(context.getContentResolver(), "android_id");
                            // The id is rejected when it is null, shorter than 15 characters, or
                            // equal to one fixed value.
                            if (android_id == null || android_id.equals("9774d56d682e549c") || android_id.length() < 15) {
                                validId = false;
                            }
                        } catch (Exception ignored) {
                            validId = false;
                        }
                        if (validId) {
                            AppPrefs.instance.setDeviceId(DeviceIdProvider.getDeviceId(context));
                        } else {
                            AppPrefs appPrefs = AppPrefs.instance;
                            boolean sendBroadcast;
                            synchronized (AppPrefs.instance) {
                                sendBroadcast = appPrefs.preferences.getBoolean("IS_SEND_DEVICEID_BROADCAST", false);
                            }
                            if (sendBroadcast) {
                                long now = SdkUtils.nowSeconds();
                                AppPrefs appPrefs2 = AppPrefs.instance;
                                long broadcastTimestamp;
                                synchronized (AppPrefs.instance) {
                                    broadcastTimestamp = appPrefs2.preferences.getLong("DEVICEID_BROADCAST_TIMESTAMP", -1L);
                                }
                                // A broadcast timestamp at most 2 s old ends the work here. The
                                // default of -1 never does, since now minus -1 is now plus 1.
                                if (now - broadcastTimestamp <= 2L) {
                                    return;
                                }
                                if (AppPrefs.instance.getDeviceId() == null) {
                                    AppPrefs.instance.setDeviceId(DeviceIdProvider.getDeviceId(context));
                                }
                            } else {
                                // When the broadcast flag is off, a broadcast is sent and
                                // RequestManager is not initiated.
                                new DeviceIdBroadcaster(context).send();
                                return;
                            }
                        }
                        try {
                            // Reached after a stored id or a stale broadcast timestamp; failures
                            // are ignored.
                            RequestManager.getInstance().initiate(DeviceIdProvider.getDeviceIdValue());
                        } catch (Exception ignored) {
                        }
                    }
                }
            } catch (Throwable ignored) {
            }
        }
    }

}
