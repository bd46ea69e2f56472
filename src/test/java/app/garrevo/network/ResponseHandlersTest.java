/*
 * Exercises the handlers that act on server JSON. EventResponseHandler handles event uploads.
 * ConfigResponseHandler handles config and results, ListenerResponseHandler handles regIdExists,
 * and IdResponseHandler handles the client id. Each test builds a handler on RequestManager's
 * instance and feeds it a body string directly. It then checks what lands in prefs, in
 * EventDatabase or at the service. RESULTS is the shared results array the handlers read values
 * from.
 */
package app.garrevo.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.SdkTest;
import app.push.sdk.lib.core.db.EventDatabase;

import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import me.garrevo.android.sdk.core.network.GarrevoIDResponseListener;

import org.junit.Test;

public class ResponseHandlersTest extends SdkTest {

    /**
     * Eight values; the tests show index 7 (90000) stored as SEND_INTERVAL_MIN.
     */
    private static final String RESULTS = "\"results\":[0,0,0,0,0,0,30000,90000]";

    private void addEvents(int count) {
        for (int i = 0; i < count; i++) {
            EventDatabase.addEvent("{\"name\":\"e" + i + "\"}");
        }
    }

    private String sentIds() {
        return prefs.preferences.getString("SENT_EVENT_IDS", null);
    }

    @Test
    public void eventSuccessChainsAnotherSendWhileMoreThanABatchIsLeft() throws Exception {
        // Five rows, a batch size of two and two pending sends. SENT_EVENT_IDS starts empty, so
        // the success deletes nothing. The delayed follow-up then sends e0 and e1 and deletes
        // them, leaving 3 rows and 1 pending send.
        addEvents(5);
        prefs.editor.putLong("COUNT_PER_REQUEST", 2L).commit();
        prefs.setPendingSendCount(2);
        new EventResponseHandler(RequestManager.getInstance(), new WeakReference<>(app))
                .onResponse("{\"isSuccess\":true,\"messages\":[\"SUCCESS\"]," + RESULTS + "}");

        assertEquals("", sentIds());
        assertEquals(90000L, prefs.preferences.getLong("SEND_INTERVAL_MIN", 0));
        // Advancing the main looper by 60 seconds runs the follow-up send that the success
        // scheduled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(1L, prefs.getPendingSendCount());
        await(() -> service.events.size() == 2 && EventDatabase.getEventCount() == 3);
        assertEquals("e1", service.events.get(1).optString("name"));
    }

    @Test
    public void eventErrorRetryOrFailureDeletesTheSentRows() {
        addEvents(3);
        EventResponseHandler handler = new EventResponseHandler(RequestManager.getInstance(), new WeakReference<>(app));
        prefs.editor.putString("SENT_EVENT_IDS", "1,2").commit();
        // A RETRY without results leaves all rows in place.
        handler.onResponseError(400, "{\"messages\":[\"RETRY\"]}");
        assertEquals(3, EventDatabase.getEventCount());

        // The same RETRY with results deletes the rows listed in SENT_EVENT_IDS (1 and 2) and
        // clears the list, so 3 rows become 1.
        handler.onResponseError(400, "{\"messages\":[\"RETRY\"]," + RESULTS + "}");
        assertEquals(1, EventDatabase.getEventCount());
        assertEquals("", sentIds());
        prefs.editor.putString("SENT_EVENT_IDS", "3").commit();
        // A FAILURE with results deletes the listed row 3 the same way.
        handler.onResponseError(400, "{\"messages\":[\"FAILURE\"]," + RESULTS + "}");
        assertEquals(0, EventDatabase.getEventCount());
    }

    @Test
    public void configSyncsTheFcmProjectAndTakesTheResults() {
        ConfigResponseHandler handler = new ConfigResponseHandler(RequestManager.getInstance(), new WeakReference<>(app));
        // The config listener's id arrives as a string and is stored as the long FCM_PROJECT_ID;
        // without results no send time is recorded.
        handler.onResponse("{\"listeners\":[{\"name\":\"config\",\"id\":\"123456789012\"}]}");
        assertEquals(123456789012L, prefs.preferences.getLong("FCM_PROJECT_ID", 0));
        assertEquals(0, prefs.getLastSendTime());

        // With results present, COUNT_PER_REQUEST is copied into EventDatabase.batchSize and a
        // send time is recorded.
        prefs.editor.putLong("COUNT_PER_REQUEST", 7L).commit();
        handler.onResponse("{" + RESULTS + "}");
        assertEquals(7L, EventDatabase.batchSize);
        assertTrue(prefs.getLastSendTime() > 0);
    }

    @Test
    public void regIdExistsFalseQueuesReRegistrationAndSavesTheNewId() throws Exception {
        ListenerResponseHandler handler = new ListenerResponseHandler(RequestManager.getInstance());
        String listener = "{\"listeners\":[{\"name\":\"regIdExists\",\"value\":%s,\"id\":\"new-id\"}]}";
        // With no REGISTRATION_ID, regIdExists false leaves the stored registration id null.
        handler.onResponse(String.format(listener, "false"));
        assertNull(prefs.getStoredRegistrationId());

        prefs.editor.putString("REGISTRATION_ID", "fcm-token").commit();
        // Even with REGISTRATION_ID set, true leaves the stored id null. Only false then saves the
        // listener's id and queues one event carrying the old token.
        handler.onResponse(String.format(listener, "true"));
        assertNull(prefs.getStoredRegistrationId());
        handler.onResponse(String.format(listener, "false"));
        assertEquals("new-id", prefs.getStoredRegistrationId());
        await(() -> EventDatabase.getEventCount() == 1);
        EventDatabase.getBatch().values().forEach(event -> assertTrue(event.contains("fcm-token")));
    }

    @Test
    public void clientIdIsSavedAndReportedOrTheErrorIs() throws Exception {
        List<Object> told = new ArrayList<>();
        IdResponseHandler handler = new IdResponseHandler(RequestManager.getInstance(), new GarrevoIDResponseListener() {
            @Override
            public void onGarrevoIdReceived(String id) {
                told.add(id);
            }

            @Override
            public void onError(Throwable e) {
                told.add(e);
            }
        });
        // A body with an id stores CLIENT_ID; the listener is told later, so the test waits for
        // it.
        handler.onResponse("{\"id\":\"client-7\"}");
        assertEquals("client-7", prefs.preferences.getString("CLIENT_ID", null));
        await(() -> told.size() == 1);
        assertEquals("client-7", told.get(0));

        // A body without an id reaches the listener's onError as an exception instead.
        handler.onResponse("{}");
        assertTrue(told.get(1) instanceof Exception);
    }
}
