package app.notifier;

import android.content.Context;

import com.google.android.gms.internal.ads.SdkUtils;

import app.push.notification.DefaultPushAction;
import app.push.notification.DialogPushAction;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows what a script asks for as a push of its own: "dialog" as the push page in a dialog,
 * "notification" as a notification that opens the app.
 */
public class Notifier {

    public static void display(Context context, String type, JSONObject data, String params) throws JSONException {
        android.os.Bundle bundle = SdkUtils.toBundle(new JSONObject().put("me.garrevo.data", data).put("params", params));
        if ("dialog".equals(type)) {
            new DialogPushAction(context, bundle).show();
        } else if ("notification".equals(type)) {
            new DefaultPushAction(context, bundle, true).show();
        }
    }
}
