/*
 * Keeps one static SQLiteOpenHelper shared by every caller; init must run first, because
 * getWritableDatabase dereferences it. AUTOINCREMENT ids only rise, so ordering by ids gives
 * insertion order: addEvent appends, getBatch reads the oldest rows, and cleanupEvents deletes
 * those that EventSendTask recorded in prefs.
 */
package app.push.sdk.lib.core.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.push.sdk.lib.core.prefs.AppPrefs;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The store of events waiting to be sent: table rows, one event's JSON per row under its id.
 */
public class EventDatabase {

    /**
     * Null until init runs; isReady checks only this field, and tests reset it to force a new
     * helper.
     */
    public static SQLiteOpenHelper helper;
    public static long batchSize = 50L;

    public static boolean isReady() {
        return helper != null;
    }

    public static synchronized void init(Context context) {
        if (helper != null) {
            return;
        }
        // The application context is used so that the static helper does not hold a shorter-lived
        // context.
        helper = new SQLiteOpenHelper(context.getApplicationContext(), "garrevo_events.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE rows (ids INTEGER PRIMARY KEY AUTOINCREMENT, event TEXT NOT NULL)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static void setBatchSize(long size) {
        batchSize = size;
    }

    public static SQLiteDatabase getWritableDatabase() {
        return helper.getWritableDatabase();
    }

    public static void addEvent(String event) {
        ContentValues values = new ContentValues();
        values.put("event", event);
        getWritableDatabase().insert("rows", null, values);
    }

    /** The oldest batchSize events, by id. */
    public static Map<String, String> getBatch() {
        Map<String, String> events = new LinkedHashMap<>();
        // The limit is batchSize as text, so 50 gives ORDER BY ids LIMIT 50; ids are read as
        // strings because they become the map keys and later the stored comma list.
        try (Cursor cursor = getWritableDatabase().query("rows", new String[]{"ids", "event"},
                null, null, null, null, "ids", String.valueOf(batchSize))) {
            while (cursor.moveToNext()) {
                events.put(cursor.getString(0), cursor.getString(1));
            }
        }
        return events;
    }

    public static long getEventCount() {
        return DatabaseUtils.queryNumEntries(getWritableDatabase(), "rows");
    }

    /** Deletes the rows of the ids in SENT_EVENT_IDS, the batch last sent. */
    public static void cleanupEvents() {
        String sentEvents;
        synchronized (AppPrefs.instance) {
            sentEvents = AppPrefs.instance.preferences.getString("SENT_EVENT_IDS", "");
        }
        // When no ids are stored, the empty string splits into one empty id, and deleting it
        // matches no row.
        for (String id : sentEvents.split(",")) {
            getWritableDatabase().delete("rows", "ids = ?", new String[]{id});
        }
    }
}
