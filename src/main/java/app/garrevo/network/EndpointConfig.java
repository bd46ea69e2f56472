/*
 * Holds endpoint settings and picks the base URL for SDK requests. It is a lazily created
 * singleton, and its fields are read from AppPrefs once, in the constructor. getBaseUrl keeps one
 * chosen address for endpointCacheLifetime milliseconds, counted from lastFetchTime. After that
 * period it chooses again from the JSON endpoint list, either the next index in turn or a random
 * one, and stores both the index and the address. Within the period it returns the stored address,
 * and any exception falls back to the built-in default address.
 */
package app.garrevo.network;

import android.text.TextUtils;

import app.push.sdk.lib.core.prefs.AppPrefs;

import java.util.Random;

import org.json.JSONArray;

public class EndpointConfig {

    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    public static volatile EndpointConfig instance;
    public String endpoints;
    public int requestTimeout;
    /**
     * Milliseconds, compared against the difference of currentTimeMillis values; the default
     * 360000 is six minutes.
     */
    public int endpointCacheLifetime;
    /**
     * Starts from the stored sync time; getBaseUrl updates it only in memory and never writes it
     * back.
     */
    public long lastFetchTime;
    public String endpointOrder;

    public EndpointConfig() {
        AppPrefs prefs = AppPrefs.instance;
        // Each read locks the shared AppPrefs instance, the same object the writes in getBaseUrl
        // lock on.
        synchronized (prefs) {
            endpoints = prefs.preferences.getString("GARREVO_END_POINTS", "");
        }
        prefs = AppPrefs.instance;
        synchronized (prefs) {
            requestTimeout = prefs.preferences.getInt("GARREVO_REQUEST_TIMEOUT", 30000);
        }
        prefs = AppPrefs.instance;
        synchronized (prefs) {
            endpointCacheLifetime = prefs.preferences.getInt("GARREVO_ENDPOINT_CACHE_LIFETIME", 360000);
        }
        prefs = AppPrefs.instance;
        synchronized (prefs) {
            endpointOrder = prefs.preferences.getString("GARREVO_ENDPOINT_ORDER", "sequential");
        }
        lastFetchTime = AppPrefs.instance.getLastSyncTime();
        prefs = AppPrefs.instance;
        synchronized (prefs) {
            // The value is read but not kept; getLogServerAddress() reads it again.
            prefs.preferences.getString("LOG_SERVER_ADDRESS", "https://lg.pushservice.example/v1/log");
        }
    }

    public String getBaseUrl(){
        // This default is what gets returned and stored when the endpoint list is empty.
        String baseUrl = "https://sdk.pushservice.example/";
        try {

            // Pick a new endpoint only once the cached choice has expired.
            if (System.currentTimeMillis() - lastFetchTime > endpointCacheLifetime) {
                // The timestamp is set before parsing, so even if parsing fails a new cache period
                // starts, and later calls in that period return the previously stored address.
                lastFetchTime = System.currentTimeMillis();

                // GARREVO_END_POINTS is a JSON array of objects, each with a "url" field. An
                // empty value skips selection and the default host gets stored as the choice.
                if (!TextUtils.isEmpty(endpoints)) {
                    // Malformed JSON, or an entry without "url", throws and ends in the catch,
                    // which returns the default.
                    JSONArray array = new JSONArray(endpoints);
                    String[] urls = new String[array.length()];
                    for (int i = 0; i < array.length(); i++) {
                        urls[i] = array.getJSONObject(i).getString("url");
                    }
                    int index = 0;
                    // An order value other than the two cases leaves index at 0, the first
                    // endpoint.
                    switch (endpointOrder) {
                        case "sequential":
                            AppPrefs prefs = AppPrefs.instance;
                            int lastSelected;
                            synchronized (prefs) {
                                lastSelected = prefs.preferences.getInt("GARREVO_CONFIGURATION_LAST_SELECTED_INDEX_ADDRESS", 0);
                            }
                            // Sequential order wraps around. With 3 urls and last index 1,
                            // nextIndex 2 is used; with last index 2, nextIndex 3 is past the end,
                            // so index stays 0.
                            int nextIndex = lastSelected + 1;

                            if (nextIndex <= urls.length - 1) {
                                index = nextIndex;
                            }
                            break;
                        case "random":
                            Random random = new Random();
                            // An empty list "[]" makes nextInt(0) throw here, or urls[0] throw
                            // below in sequential order; both end in the default.
                            index = random.nextInt(urls.length);
                            break;
                    }

                    baseUrl = urls[index];
                    AppPrefs prefs = AppPrefs.instance;
                    synchronized (prefs) {
                        // commit() writes synchronously, so the next sequential pick sees this
                        // index.
                        prefs.editor.putInt("GARREVO_CONFIGURATION_LAST_SELECTED_INDEX_ADDRESS", index).commit();
                    }
                }

                AppPrefs prefs = AppPrefs.instance;
                synchronized (prefs) {
                    // Later calls return this stored address until the cache period ends.
                    prefs.editor.putString("GARREVO_CONFIGURATION_LAST_SELECTED_ADDRESS", baseUrl).commit();
                }


            } else {

                AppPrefs prefs = AppPrefs.instance;
                synchronized (prefs) {
                    baseUrl = prefs.preferences.getString("GARREVO_CONFIGURATION_LAST_SELECTED_ADDRESS", "https://sdk.pushservice.example/");
                }

            }
            // Ensures a trailing slash so that paths can be appended directly.
            if (!baseUrl.substring(baseUrl.length() - 1).equals("/")) {
                baseUrl = baseUrl + "/";
            }
        }catch (Exception e){
            baseUrl = "https://sdk.pushservice.example/";
        }

        return baseUrl;

    }

    /**
     * Read from preferences on each call, not cached in a field.
     */
    public String getLogServerAddress() {
        AppPrefs prefs = AppPrefs.instance;
        synchronized (prefs) {
            return prefs.preferences.getString("LOG_SERVER_ADDRESS", "https://lg.pushservice.example/v1/log");
        }
    }

    /**
     * Lazily creates the instance; the second null check under the lock stops two threads from
     * both constructing it.
     */
    public static EndpointConfig getInstance() {
        if (instance == null) {
            synchronized (EndpointConfig.class) {
                if (instance == null) {
                    instance = new EndpointConfig();
                }
            }
        }
        return instance;
    }

}
