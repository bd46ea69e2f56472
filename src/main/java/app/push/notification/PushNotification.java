package app.push.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A received push. Its bundle holds the push's data as JSON text under "me.garrevo.data"; show()
 * posts it as a notification, whose id it keeps under "notifId".
 */
public class PushNotification {

    public Context context;
    public Bundle bundle;

    public PushNotification(Context context, Bundle bundle) {
        this.context = context;
        this.bundle = bundle;
    }

    /** The push's data: id, title, body and the fields of its kind. */
    public JSONObject data() {
        try {
            return new JSONObject(bundle.getString("me.garrevo.data", "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /** What a tap on the notification opens, or null for nothing. */
    protected Intent tapIntent() {
        return null;
    }

    public void show() {
        JSONObject data = data();
        int notifId = data.optString("id").hashCode();
        bundle.putInt("notifId", notifId);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel("garrevo", "Push", NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "garrevo")
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(data.optString("title"))
                .setContentText(data.optString("body"))
                .setAutoCancel(true);
        Intent tap = tapIntent();
        if (tap != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, notifId, tap,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        manager.notify(notifId, builder.build());
    }
}
