/*
 * Handles the server's reply to the initiate request. The reply is parsed as JSON, and each
 * "listeners" entry is acted on: "config" syncs the project id, and "regIdExists" may queue a
 * registration event and save a new id. Then the "results" array is turned into longs, the
 * COUNT_PER_REQUEST batch size is applied to EventDatabase, the last send time is recorded, and
 * element 7 of the results goes to saveSendIntervals. Any throwable along the way is caught and
 * swallowed, so a failure stops the remaining steps without any signal to the caller.
 */
package app.garrevo.network;

import android.content.Context;

import com.birbit.android.jobqueue.JobManager;

import com.google.android.gms.internal.ads.SdkUtils;

import app.push.sdk.lib.core.db.EventDatabase;
import app.push.sdk.lib.core.events.FcmRegisterEvent;
import app.push.sdk.lib.core.prefs.AppPrefs;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import me.garrevo.android.sdk.core.Garrevo;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigResponseHandler implements ResponseCallback {
  /**
   * Weak reference given by the creator, so holding this handler does not keep the context alive.
   */
  public final WeakReference contextRef;

  /**
   * The RequestManager argument is not stored; only the context reference is kept.
   */
  public ConfigResponseHandler(RequestManager requestManager, WeakReference weakReference) {
    this.contextRef = weakReference;
  }

  @Override
  public void onStart() {
  }

  @Override
  public void onResponse(String response) {
    try {
      // A body that is not valid JSON throws here and goes straight to the catch, so none of the
      // steps below run.
      JSONObject responseObj = new JSONObject(response);

      if (responseObj.has("isSuccess")) {
        responseObj.getBoolean("isSuccess");
      }

      if (responseObj.has("messages")) {
        JSONArray messages = responseObj.getJSONArray("messages");
        List<Object> msg = new ArrayList<>();
        if (messages != null) {
          int messageLen = messages.length();
          for (int i = 0; i < messageLen; i++)
              msg.add(messages.get(i));
        }
      }

      // Entries are dispatched on their "name"; entries without a name, or with a name other than
      // the two cases, are skipped.
      if (responseObj.has("listeners")) {
        JSONArray listeners = responseObj.getJSONArray("listeners");
        for (int i = 0; i < listeners.length(); i++) {
          JSONObject item = listeners.getJSONObject(i);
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
                // "value" defaults to true, so an entry that omits it never leads to
                // re-registration.
                final boolean value = item.optBoolean("value",true);
                final String googleFcmToken = AppPrefs.instance.getRegistrationId();
                // Re-registration needs all three: value false, an "id" present, and a stored
                // registration id. For example, {"name":"regIdExists","value":false,"id":"X"} with
                // no registration id saved does nothing.
                if(!value && item.has("id") && googleFcmToken!=null){
                  final String newFcmToken = item.getString("id");
                  String storedNewFcmToken = AppPrefs.instance.getStoredRegistrationId();
                  // If the id in the reply equals the stored id, the entry is skipped.
                  if(!newFcmToken.equals(storedNewFcmToken)) {
                    Context applicationContext = Garrevo.applicationContext;
                    if (applicationContext != null) {
                      JobManager mgr = SdkUtils.getTaskQueue(applicationContext);
                      if (mgr != null) {
                        // The queued event carries the registration id read above, before the new
                        // id is saved below.
                        mgr.addJobInBackground(new FcmRegisterEvent("fcm_register", googleFcmToken, SdkUtils.nowMillis()));
                      }
                      // Saving sits inside the context check, so with no application context
                      // nothing is queued and nothing is saved.
                      AppPrefs.instance.saveRegistrationId(newFcmToken);
                    }
                  }
                }
                break;
            }
          }
        }
      }

      // getJSONArray throws if "results" is absent, which skips the batch size, send time and
      // interval updates below.
      long[] report = SdkUtils.toLongArray(responseObj.getJSONArray("results"));
      AppPrefs prefs = AppPrefs.instance;
      long limit;
      synchronized (prefs) {
        // 50 is used when the preference has never been written.
        limit = prefs.preferences.getLong("COUNT_PER_REQUEST", 50L);
      }
      EventDatabase.setBatchSize(limit);
      AppPrefs.instance.setLastSendTime(SdkUtils.nowSeconds());

      // The same element, index 7, is passed as both arguments.
      SdkUtils.saveSendIntervals(report[7], report[7]);


    } catch (Throwable e) {
      // The exception is only read and then dropped; the caller sees a normal return.
      e.getMessage();
    }
  }

  @Override
  public void onFailure(Exception e) {
  }

  @Override
  public void onResponseError(int code, String response) {
  }
}
