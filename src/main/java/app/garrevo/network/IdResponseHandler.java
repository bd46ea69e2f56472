/*
 * Handles the reply to a client id request. It applies the "listeners" entries as the other
 * handlers do, then reads the required "id", saves it as the client id, and posts it to the app's
 * listener on the main thread. If parsing fails or the id is missing, onError is called directly
 * on the calling thread. On a network failure it prints the stack trace and posts onError to the
 * main thread. Error responses are ignored.
 */
package app.garrevo.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.birbit.android.jobqueue.JobManager;

import com.google.android.gms.internal.ads.SdkUtils;

import app.push.sdk.lib.core.events.FcmRegisterEvent;
import app.push.sdk.lib.core.prefs.AppPrefs;

import java.util.ArrayList;
import java.util.List;

import me.garrevo.android.sdk.core.Garrevo;
import me.garrevo.android.sdk.core.network.GarrevoIDResponseListener;

import org.json.JSONArray;
import org.json.JSONObject;

public class IdResponseHandler implements ResponseCallback {
  /**
   * May be null; each callback checks it before use.
   */
  public final GarrevoIDResponseListener listener;

  /**
   * The RequestManager argument is not stored.
   */
  public IdResponseHandler(RequestManager requestManager, GarrevoIDResponseListener appListener) {
    this.listener = appListener;
  }

  @Override
  public void onStart() {
  }

  @Override
  public void onResponse(String response) {
    try {
      JSONObject responseObj = new JSONObject(response);

      if (responseObj.has("isSuccess"))
        responseObj.getBoolean("isSuccess");

      if (responseObj.has("messages")) {
        JSONArray messages = responseObj.getJSONArray("messages");
        List<Object> msg = new ArrayList<>();
        if (messages != null) {
          int messageLen = messages.length();
          for (int i = 0; i < messageLen; i++)
            msg.add(messages.get(i));
        }
      }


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
                // "value" defaults to true, so an entry without it causes no re-registration.
                final boolean value = item.optBoolean("value",true);
                final String googleFcmToken = AppPrefs.instance.getRegistrationId();
                // Needs value false, an "id", and a stored registration id; the new id is saved
                // only when a context exists.
                if(!value && item.has("id") && googleFcmToken!=null){
                  final String newFcmToken = item.getString("id");
                  String storedNewFcmToken = AppPrefs.instance.getStoredRegistrationId();
                  if(!newFcmToken.equals(storedNewFcmToken)) {
                    Context applicationContext = Garrevo.applicationContext;
                    if (applicationContext != null) {
                      JobManager mgr = SdkUtils.getTaskQueue(applicationContext);
                      if (mgr != null) {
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
      // getString throws if "id" is absent, which sends control to the catch: nothing is saved and
      // the listener gets onError.
      final String id = responseObj.getString("id");

      // The id is saved before the listener is notified, so the listener's callback sees it
      // already stored.
      AppPrefs.instance.saveClientId(id);

      if (listener != null) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = new Runnable() {
          @Override
          public void run() {
            listener.onGarrevoIdReceived(id);

          }
        };
        // post() queues the callback, so onGarrevoIdReceived runs after this method has returned.
        mainHandler.post(myRunnable);

      }

    } catch (Throwable e) {
      e.getMessage();
      if (listener != null) {
        // Unlike the success path, this call is not posted; it runs on whatever thread delivered
        // the response.
        listener.onError(e);
      }
    }
  }

  @Override
  public void onFailure(final Exception e) {
    e.printStackTrace();
    if (listener != null) {
      Handler mainHandler = new Handler(Looper.getMainLooper());
      Runnable myRunnable = new Runnable() {
        @Override
        public void run() {
          // e is final so the posted runnable can reach it when it runs later on the main thread.
          listener.onError(e);
        }
      };
      mainHandler.post(myRunnable);

    }
  }

  @Override
  public void onResponseError(int code, String response) {
  }
}
