package app.push.fcm;

import android.content.Context;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

import app.push.sdk.lib.core.prefs.AppPrefs;
import app.push.registration.FcmRegistrar;

import me.garrevo.android.sdk.core.Garrevo;

public class FcmProjectSync {

    /**
     * If the id matches the stored one, refreshes the token for it, but only when Play services
     * are usable. Otherwise stores the new id and registers through a temporary app for it.
     */
    public static void syncProjectId(long projectId) {
        Context appCtx = Garrevo.applicationContext;
        Long boxedProjectId = projectId;
        AppPrefs prefs = AppPrefs.instance;
        long storedProjectId;
        synchronized (prefs) {
            storedProjectId = prefs.preferences.getLong("FCM_PROJECT_ID", 0L);
        }
        boolean playServicesAvailable = true;
        if (storedProjectId == projectId) {
            // project was not changed
            try {
                int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(appCtx, GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE);
                // these result codes still count as usable
                if (status != 0 && status != 2 && status != 18 && status != 4 && status != 17) {
                    playServicesAvailable = false;
                }
            } catch (NoClassDefFoundError | Exception e) {
                // NoClassDefFoundError is caught too, so missing Play services classes count as
                // unavailable instead of crashing.
                playServicesAvailable = false;
            }
            if (playServicesAvailable) {
                long currentProjectId;
                synchronized (prefs) {
                    currentProjectId = prefs.preferences.getLong("FCM_PROJECT_ID", 0L);
                }
                FcmRegistrar.refreshToken(appCtx, currentProjectId);
            }
        } else {
            synchronized (AppPrefs.instance) {
                // commit() writes synchronously, so the read just below already sees the new id.
                prefs.editor.putLong("FCM_PROJECT_ID", projectId).commit();
            }
            long savedProjectId;
            synchronized (prefs) {
                savedProjectId = prefs.preferences.getLong("FCM_PROJECT_ID", 0L);
            }
            boolean saveToken = Long.valueOf(savedProjectId) == boxedProjectId ? false : playServicesAvailable;

            FirebaseApp app = FcmRegistrar.createApp(appCtx, boxedProjectId, saveToken);
            // createApp may return null; then no token is saved and nothing needs releasing.
            if (app != null) {
                FcmRegistrar.saveToken(appCtx, FirebaseInstanceId.getInstance(app));
                // The temporary app is released only after its token has been saved.
                FcmRegistrar.release(app);
            }
        }

    }
}
