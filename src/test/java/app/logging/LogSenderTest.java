/*
 * Checks that LogSender jobs run on SdkUtils' task queue filter by GARREVO_LOG_LEVEL. Only entries
 * at or above the stored level reach the log server. Each arrives with its level, message and
 * metadata as JSON fields.
 */
package app.logging;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.internal.ads.SdkUtils;

import app.SdkTest;

import org.junit.Test;

public class LogSenderTest extends SdkTest {

    @Test
    public void queuedEntriesAtOrAboveTheStoredLevelReachTheLogServer() throws Exception {
        // With the level set to warn, verbose and debug are dropped while warn and error are sent,
        // giving two logs.
        prefs.editor.putString("GARREVO_LOG_LEVEL", "warn").commit();
        SdkUtils.getTaskQueue(app).addJobInBackground(new LogSender("verbose", "v", "{}"));
        SdkUtils.getTaskQueue(app).addJobInBackground(new LogSender("warn", "w", "{\"at\":1}"));
        SdkUtils.getTaskQueue(app).addJobInBackground(new LogSender("debug", "d", "{}"));
        SdkUtils.getTaskQueue(app).addJobInBackground(new LogSender("error", "e", "{}"));

        await(() -> service.logs.size() == 2);
        // The pause lets any further entry arrive, so the second count shows no more than two were
        // sent.
        Thread.sleep(300);
        assertEquals(2, service.logs.size());
        for (org.json.JSONObject log : service.logs) {
            // Each message is the first letter of its level, which ties every log to the job that
            // sent it.
            assertEquals(log.getString("level").substring(0, 1), log.getString("message"));
        }
        assertEquals("{\"at\":1}", service.logs.stream().filter(log -> log.optString("level").equals("warn"))
                .findFirst().get().getString("metadata"));
    }
}
