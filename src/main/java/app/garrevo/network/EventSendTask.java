/*
 * Works in two steps. doInBackground runs on a worker thread: it reads the oldest batch from
 * EventDatabase, builds the JSON body and records the batch's ids and a send-in-progress flag in
 * AppPrefs. onPostExecute runs on the UI thread and posts that body to the events address through
 * an HttpRequestTask. Its handler deletes the recorded rows before passing the answer on, so the
 * ids stored in step one must still describe this batch when the answer arrives.
 */
package app.garrevo.network;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.internal.ads.SdkUtils;

import app.push.sdk.lib.core.db.EventDatabase;
import app.push.sdk.lib.core.prefs.AppPrefs;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import me.garrevo.android.sdk.core.Garrevo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the oldest batch of stored events to the push service. Their ids are kept in
 * SENT_EVENT_IDS until the answer comes; a 2xx answer deletes their rows.
 */
public class EventSendTask extends AsyncTask<Void, Void, String> {
  /**
   * Held weakly so that a queued task does not keep the context alive; if the context has been
   * collected, the task sends nothing.
   */
  public final WeakReference<Context> contextRef;

  public EventSendTask(Context context) {
    this.contextRef = new WeakReference<>(context);
  }

  /** The request body, or null when there is nothing to send. */
  @Override
  protected String doInBackground(Void... params) {
    Context context = contextRef.get();
    if (context == null)
      return null;
    // The database may not be open yet if this task runs before any event job has run; init does
    // nothing when it already is.
    if (!EventDatabase.isReady())
      EventDatabase.init(context);
    Map<String, String> batch = EventDatabase.getBatch();
    if (batch.isEmpty())
      return null;
    try {
      JSONArray events = new JSONArray();
      // If a stored event is not valid JSON, this throws and the whole batch is skipped before any
      // ids are recorded.
      for (String event : batch.values())
        events.put(new JSONObject(event));
      // These ids are stored before the request goes out, so cleanupEvents, which runs on a 2xx
      // answer, deletes these rows; for a full batch of 50 that is the 50 oldest ids.
      AppPrefs.instance.setSentEventIds(new LinkedHashSet<>(batch.keySet()));
      AppPrefs.instance.setSendInProgress(true);
      return new JSONObject().put("deviceId", AppPrefs.instance.getDeviceId()).put("events", events).toString();
    } catch (JSONException e) {
      return null;
    }
  }

  @Override
  protected void onPostExecute(String body) {
    if (body == null)
      return;
    HashMap<String, String> headers = new HashMap<>();
    headers.put("packageName", Garrevo.packageName);
    headers.put("Content-Type", "application/json");
    ResponseCallback handler = new EventResponseHandler(RequestManager.getInstance(), contextRef) {
      @Override
      public void onResponse(String response) {
        EventDatabase.cleanupEvents();
        super.onResponse(response);
      }
    };
    SdkUtils.executeInParallel(new HttpRequestTask(null, body, Endpoints.eventsUrl, headers, 0, handler, "sendEvents"), new Void[0]);
  }
}
