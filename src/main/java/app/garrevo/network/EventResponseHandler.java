/*
 * Handles replies to event send requests. On a normal reply it applies the "listeners" entries,
 * resets the batch size, and clears the set of sent event ids. If more events than one batch
 * remain and the pending send count is positive, it schedules the next EventSendTask on the main
 * looper. It then records the send time and stores elements 7 and 6 of "results" as send
 * intervals. On an error reply with a body, the first message decides what happens: SUCCESS clears
 * the send-in-progress flag, while RETRY or FAILURE deletes the rows listed in SENT_EVENT_IDS,
 * runs cleanup and clears the sent ids.
 */
package app.garrevo.network;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import com.birbit.android.jobqueue.JobManager;

import com.google.android.gms.internal.ads.SdkUtils;

import app.push.sdk.lib.core.db.EventDatabase;
import app.push.sdk.lib.core.events.FcmRegisterEvent;
import app.push.sdk.lib.core.prefs.AppPrefs;
import app.push.sdk.lib.core.prefs.EventTypes;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import me.garrevo.android.sdk.core.Garrevo;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventResponseHandler implements ResponseCallback {
  /**
   * Context for the follow-up EventSendTask; it is read only when the delayed runnable fires, and
   * get() returns null if the context has been collected by then.
   */
  public final WeakReference contextRef;

  /**
   * The RequestManager argument is not stored.
   */
  public EventResponseHandler(RequestManager requestManager, WeakReference weakReference) {
    this.contextRef = weakReference;
  }

  @Override
  public void onStart() {
  }

  @Override
  public void onResponse(final String response) {
    try {
      // Invalid JSON throws to the catch at the end, so nothing below runs.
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
                // "value" defaults to true, so an entry without it never re-registers.
                final boolean value = item.optBoolean("value",true);
                final String googleFcmToken = AppPrefs.instance.getRegistrationId();
                // Needs value false, an "id", and a stored registration id; the queued event
                // carries that stored registration id, and the new id is saved afterwards.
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

      // A missing "results" array throws here and skips everything below, including scheduling the
      // next send.
      long[] report = SdkUtils.toLongArray(responseObj.getJSONArray("results"));

      AppPrefs prefs = AppPrefs.instance;
      long limit;
      synchronized (prefs) {
        limit = prefs.preferences.getLong("COUNT_PER_REQUEST", 50L);
      }
      EventDatabase.setBatchSize( limit);
      // After a normal reply the set of sent ids is reset to empty.
      AppPrefs.instance.setSentEventIds(new HashSet<String>());

      //Check if other events exists in database & make more requests
      long count  = EventDatabase.getEventCount();
      prefs = AppPrefs.instance;
      long maxBatchCount;
      synchronized (prefs) {
        maxBatchCount = prefs.preferences.getLong("COUNT_PER_REQUEST", 50L);
      }

      // Both conditions must hold. For example, 120 stored events with a batch size of 50 and a
      // pending count of 2 schedule a follow-up; the same counts with a pending count of 0 do not.
      // Each follow-up lowers the pending count, which bounds the chain.
      if (count > maxBatchCount && AppPrefs.instance.getPendingSendCount() > 0) {

        // The handler uses the main looper, so the runnable and the task start run on the main
        // thread whatever thread delivered this reply.
        Handler handler = new Handler(Looper.getMainLooper());
        Runnable nextSend = new Runnable() {

          @Override
          public void run() {
            // decrement before event send
            AppPrefs prefs = AppPrefs.instance;
            // The count drops when the runnable fires, not when it is posted, so a reply handled
            // before then still sees the old count.
            prefs.setPendingSendCount(prefs.getPendingSendCount() - 1);

            //Start next task
            new EventSendTask((Context) contextRef.get()).execute(new Void[0]);
          }

        };
        prefs = AppPrefs.instance;
        long sendInterval;
        synchronized (prefs) {
          sendInterval = prefs.preferences.getLong("SEND_INTERVAL_DISTANCE", 60000L);
        }
        // 60000 ms is used when no interval has been stored.
        handler.postDelayed(nextSend, sendInterval);

      }
      AppPrefs.instance.setLastSendTime(SdkUtils.nowSeconds());
      // Here elements 7 and 6 are passed, while ConfigResponseHandler passes element 7 twice.
      SdkUtils.saveSendIntervals(report[7], report[6]);

    } catch (Exception e) {
      // The exception is dropped; the caller gets no signal.
      e.getMessage();

    }
  }

  @Override
  public void onFailure(Exception e) {
  }

  @Override
  public void onResponseError(int code, String response) {

    // A null body is ignored entirely, and the status code is not consulted.
    if(response != null){
      try {
        JSONObject responseObj = new JSONObject(response);

        if (responseObj.has("isSuccess"))
          responseObj.getBoolean("isSuccess");

        // msg stays null when there is no "messages" key, which skips the outcome handling below.
        List<Object> msg = null;
        if (responseObj.has("messages")) {
          JSONArray messages = responseObj.getJSONArray("messages");
          msg = new ArrayList<>();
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
                  final boolean value = item.optBoolean("value",true);
                  final String googleFcmToken = AppPrefs.instance.getRegistrationId();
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

        // The array is not kept, but a missing "results" throws here and skips the message
        // handling below.
        SdkUtils.toLongArray(responseObj.getJSONArray("results"));

        if(msg != null && msg.size() > 0){
          // Only the first message is compared against the EventTypes values; any other first
          // message changes nothing.
          if(EventTypes.SUCCESS.equals(msg.get(0))) {
            AppPrefs.instance.setSendInProgress(false);
          } else if(EventTypes.RETRY.equals(msg.get(0)) || EventTypes.FAILURE.equals(msg.get(0))){

            AppPrefs prefs = AppPrefs.instance;
            String sentEvents;
            synchronized (prefs) {
              // null when no ids have been stored.
              sentEvents = prefs.preferences.getString("SENT_EVENT_IDS", null);
            }

            try {
              SQLiteDatabase db = EventDatabase.getWritableDatabase();
              // The stored string goes as-is into the IN list; any failure of the delete is
              // swallowed so that cleanup and the reset below still run.
              db.execSQL(String.format("DELETE FROM rows WHERE ids IN (%s);", sentEvents));
            } catch (Throwable localThrowable) {
            }

            EventDatabase.cleanupEvents();

            // Clearing the ids after the delete means a later RETRY or FAILURE does not target the
            // same ids again.
            AppPrefs.instance.setSentEventIds(new HashSet<String>());

          }

        }
        try {
          if(msg != null && msg.size() > 0){
            if(EventTypes.SUCCESS.equals(msg.get(0))) {
              AppPrefs.instance.setSendInProgress(false);
            }
          }
        } catch (Exception e) {
          e.getMessage();
        }


      } catch (Exception e) {


      }
    }

  }
}
