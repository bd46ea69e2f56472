package com.google.android.gms.internal.ads;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;

import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.config.Configuration;

import app.push.fcm.FcmProjectSync;
import app.push.sdk.lib.core.prefs.AppPrefs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's static helpers.
 */
public class SdkUtils {

    public static JobManager taskQueue;

    /** Now, in seconds. */
    public static long nowSeconds() {
        return System.currentTimeMillis() / 1000L;
    }

    /** Runs the task on the thread pool, so requests go out side by side. */
    public static <P> void executeInParallel(AsyncTask<P, ?, ?> task, P[] params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    /** A JSON object as a push Bundle, every value as its text (nested objects as JSON). */
    public static Bundle toBundle(JSONObject json) throws JSONException {
        Bundle bundle = new Bundle();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            bundle.putString(key, json.getString(key));
        }
        return bundle;
    }

    /** A Bundle as JSON. */
    public static JSONObject toJson(Bundle bundle) {
        Map<String, Object> json = new HashMap<>();
        for (String key : bundle.keySet()) {
            json.put(key, JSONObject.wrap(bundle.get(key)));
        }
        return new JSONObject(json);
    }

    public static long[] toLongArray(JSONArray array) throws JSONException {
        long[] values = new long[array.length()];
        for (int i = 0; i < values.length; i++) {
            values[i] = array.getLong(i);
        }
        return values;
    }

    /** Now, in milliseconds, the time an event carries. */
    public static long nowMillis() {
        return System.currentTimeMillis();
    }

    /** Stores the send intervals, in milliseconds, that the push service reports. */
    public static void saveSendIntervals(long sendInterval, long sendDistance) {
        AppPrefs prefs = AppPrefs.instance;
        synchronized (prefs) {
            prefs.editor.putLong("SEND_INTERVAL_MIN", sendInterval).putLong("SEND_INTERVAL_DISTANCE", sendDistance).commit();
        }
    }

    /** The "config" listener's id is the FCM project to register with. */
    public static void syncFcmProject(String projectId) {
        FcmProjectSync.syncProjectId(Long.parseLong(projectId));
    }

    public static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(data);
        }
        return out.toByteArray();
    }

    public static synchronized JobManager getTaskQueue(Context context) {
        if (taskQueue == null) {
            taskQueue = new JobManager(new Configuration.Builder(context.getApplicationContext()).build());
        }
        return taskQueue;
    }

    public static boolean hasPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
