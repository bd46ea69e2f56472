/*
 * Checks DeviceCheckTask and the app's start against SdkTest's shared prefs and service. In event
 * mode, starting MainActivity uploads stored events and records a send time. doInBackground
 * answers whether enough time has passed since the last send. In device-id mode, onPostExecute
 * either stores the android_id and sends an initiate, or broadcasts first. Each test commits
 * preference keys through prefs.editor before calling the task, so the task's own run reads them.
 */
package app.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;

import com.google.android.gms.internal.ads.SdkUtils;

import app.SdkTest;
import app.broadcast.DeviceIdBroadcaster;
import app.push.sdk.lib.core.db.EventDatabase;

import com.valrotro.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DeviceCheckTaskTest extends SdkTest {

    @Test
    public void inEventModeTheAppsStartSendsStoredEvents() throws Exception {
        EventDatabase.addEvent("{\"name\":\"open\"}");
        EventDatabase.addEvent("{\"name\":\"view\"}");
        // setup() takes the activity through create, start and resume; the test relies on this
        // start alone to send the two rows queued above.
        Robolectric.buildActivity(MainActivity.class).setup();

        // Waiting for both the server count and an empty table shows the rows left the database
        // only after they were sent; order is kept, so the second is "view".
        await(() -> service.events.size() == 2 && EventDatabase.getEventCount() == 0);
        assertEquals("view", service.events.get(1).getString("name"));
        await(() -> prefs.getLastSendTime() > 0);
        assertEquals(4L, prefs.getPendingSendCount());
    }

    @Test
    public void sendsOnlyOnceTheIntervalHasPassed() {
        // 30 seconds after the last send is too early and 60 is enough, so the interval the task
        // applies lies above 30 and at most 60 seconds.
        prefs.setLastSendTime(SdkUtils.nowSeconds() - 30);
        assertEquals(false, new DeviceCheckTask(app).doInBackground(null));
        prefs.setLastSendTime(SdkUtils.nowSeconds() - 60);
        assertEquals(true, new DeviceCheckTask(app).doInBackground(null));
    }

    @Test
    public void inDeviceIdModeStoresTheAndroidIdAndInitiates() throws Exception {
        // Turning EVENT_MODE off switches onPostExecute to the device-id path.
        prefs.editor.putBoolean("EVENT_MODE", false).commit();
        Settings.Secure.putString(app.getContentResolver(), "android_id", "0123456789abcdef");
        new DeviceCheckTask(app).onPostExecute(true);

        assertEquals("0123456789abcdef", prefs.getDeviceId());
        // Each initiate is recorded as the package name and the device id separated by a space.
        await(() -> service.initiated.contains("com.valrotro 0123456789abcdef"));
        await(() -> prefs.getLastSendTime() > 0);
    }

    @Test
    public void withAnUnusableAndroidIdOnlyBroadcastsFirst() throws Exception {
        prefs.editor.putBoolean("EVENT_MODE", false).commit();
        // For this android_id the task does not store the id; it broadcasts
        // DeviceIdBroadcaster.ACTION and leaves the device id null.
        Settings.Secure.putString(app.getContentResolver(), "android_id", "9774d56d682e549c");
        new DeviceCheckTask(app).onPostExecute(true);

        assertEquals(DeviceIdBroadcaster.ACTION, shadowOf(app).getBroadcastIntents().get(0).getAction());
        assertNull(prefs.getDeviceId());
        // Back-dating the broadcast timestamp by 10 seconds is enough for the next run to store
        // some device id, not necessarily the android_id, and send exactly one initiate.
        prefs.editor.putLong("DEVICEID_BROADCAST_TIMESTAMP", SdkUtils.nowSeconds() - 10).commit();
        new DeviceCheckTask(app).onPostExecute(true);
        assertTrue(prefs.getDeviceId() != null);
        await(() -> service.initiated.size() == 1);
    }
}
