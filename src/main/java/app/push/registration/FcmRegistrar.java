package app.push.registration;

import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

import app.push.sdk.lib.core.prefs.AppPrefs;

/**
 * Registers with an FCM project through a temporary FirebaseApp of its own and stores the token
 * as the registration id.
 */
public class FcmRegistrar {

    public static void refreshToken(Context context, long projectId) {
        FirebaseApp app = createApp(context, projectId, true);
        if (app != null) {
            saveToken(context, FirebaseInstanceId.getInstance(app));
            release(app);
        }
    }

    /** The temporary app for the project; null when it is not to register or one is still held. */
    public static FirebaseApp createApp(Context context, Long projectId, boolean register) {
        if (!register) {
            return null;
        }
        try {
            return FirebaseApp.initializeApp(context, String.valueOf(projectId), "garrevo-" + projectId);
        } catch (IllegalStateException e) {
            return null;
        }
    }

    public static void saveToken(Context context, FirebaseInstanceId instanceId) {
        String token = instanceId.getToken();
        AppPrefs prefs = AppPrefs.instance;
        synchronized (prefs) {
            prefs.editor.putString("REGISTRATION_ID", token).commit();
        }
    }

    public static void release(FirebaseApp app) {
        app.delete();
    }
}
