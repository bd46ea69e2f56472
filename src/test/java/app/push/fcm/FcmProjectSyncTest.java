/*
 * Checks FcmProjectSync.syncProjectId. A project id that differs from the stored FCM_PROJECT_ID is
 * saved and registered, yielding a token prefixed with that id and a colon. An id equal to the
 * stored one gets a token only when the Play services package is installed. The part after the
 * colon is random, so each registration yields a different token.
 */
package app.push.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import app.SdkTest;

import org.junit.Test;

public class FcmProjectSyncTest extends SdkTest {

    private String token() {
        return prefs.getRegistrationId();
    }

    @Test
    public void aNewProjectIsStoredAndRegisteredThroughAReleasedApp() {
        FcmProjectSync.syncProjectId(123456789012L);
        assertEquals(123456789012L, prefs.preferences.getLong("FCM_PROJECT_ID", 0));
        assertTrue(token().startsWith("123456789012:"));

        // the temporary app was released, so the same project registers again
        String first = token();
        // Resetting the stored id makes the same number count as new again, and a different token
        // shows that a second registration ran.
        prefs.editor.putLong("FCM_PROJECT_ID", 0).commit();
        FcmProjectSync.syncProjectId(123456789012L);
        assertNotEquals(first, token());
    }

    @Test
    public void theStoredProjectIsRefreshedOnlyWithPlayServices() {
        prefs.editor.putLong("FCM_PROJECT_ID", 5550001L).commit();
        FcmProjectSync.syncProjectId(5550001L);
        assertNull(token());

        // The package name com.google.android.gms with versionCode 20000000, above
        // GOOGLE_PLAY_SERVICES_VERSION_CODE 12451000, makes isGooglePlayServicesAvailable answer
        // 0.
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        playServices.versionCode = 20000000;
        shadowOf(app.getPackageManager()).installPackage(playServices);
        FcmProjectSync.syncProjectId(5550001L);
        assertTrue(token().startsWith("5550001:"));
    }
}
