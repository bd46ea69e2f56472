/*
 * Applies only the "listeners" part of a server reply. A "config" entry with an id syncs that
 * project id. A "regIdExists" entry with value false, a new id and an existing registration id
 * queues a registration event and saves the new id. It does this only when the new id differs from
 * the stored one and an application context is available. Every other field of the reply, failures
 * and error responses are ignored.
 */
package app.garrevo.network;

import com.birbit.android.jobqueue.JobManager;

import com.google.android.gms.internal.ads.SdkUtils;

import app.push.sdk.lib.core.events.FcmRegisterEvent;
import app.push.sdk.lib.core.prefs.AppPrefs;

import me.garrevo.android.sdk.core.Garrevo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListenerResponseHandler implements ResponseCallback {
    /**
     * The RequestManager argument is not kept.
     */
    public ListenerResponseHandler(RequestManager mgr) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResponse(final String response) {
        try {
            JSONObject responseObj = new JSONObject(response);

            // Only JSONException is caught, so other exceptions from the SdkUtils or AppPrefs calls
            // reach the caller.
            if (responseObj.has("listeners")) {
                JSONArray listeners = responseObj.getJSONArray("listeners");
                for (int i = 0; i < listeners.length(); i++) {
                    JSONObject item = listeners.getJSONObject(i);
                    // Entries without "name", or with a name other than the two cases, are
                    // skipped.
                    if(item.has("name")){
                        final String name = item.getString("name");
                        switch (name){
                            case "config":
                                if(item.has("id")){
                                    final String projectId = item.getString("id");
                                    SdkUtils.syncFcmProject(projectId);
                                }
                                break;
                            case "regIdExists":
                                // Missing "value" counts as true, which skips re-registration.
                                final boolean value = item.optBoolean("value",true);
                                final String googleFcmToken = AppPrefs.instance.getRegistrationId();
                                // Trace: value false, id "X", a registration id present, and a
                                // stored id other than "X" leads to a queued event and "X" being
                                // saved.
                                if(!value && item.has("id") && googleFcmToken!=null){
                                    final String newFcmToken = item.getString("id");
                                    String storedNewFcmToken = AppPrefs.instance.getStoredRegistrationId();
                                    if(!newFcmToken.equals(storedNewFcmToken)) {
                                        // With no application context, nothing is queued or saved.
                                        if (Garrevo.applicationContext != null) {
                                            JobManager mgr = SdkUtils.getTaskQueue(Garrevo.applicationContext);
                                            if (mgr != null) {
                                                // The event carries the registration id read before
                                                // the new id is saved.
                                                mgr.addJobInBackground(new FcmRegisterEvent("fcm_register", googleFcmToken, SdkUtils.nowMillis()));
                                            }
                                            AppPrefs.instance.saveRegistrationId(newFcmToken);
                                        }
                                    }
                                }
                                break;
                        }
                    }
                }
            }

        } catch (JSONException e) {
            // Parse errors are only printed.
            e.printStackTrace();
        }

    }

    @Override
    public void onFailure(final Exception e) {
    }

    @Override
    public void onResponseError(int code, final String response) {
    }
}
