package app.push.notification;

import android.content.Context;
import android.os.Bundle;

import app.garrevo.network.RequestManager;
import app.push.sdk.lib.core.messaging.display.PushWebViewImpl;

/**
 * Shows the push's page, fetched from the push service, in a dialog.
 */
public class DialogPushAction extends PushNotification {

    public DialogPushAction(Context context, Bundle bundle) {
        super(context, bundle);
    }

    @Override
    public void show() {
        bundle.putString("id", data().optString("id"));
        // the page comes later, after NotificationDismissAction has dropped this push's fields
        RequestManager.getInstance().openPushWebView(bundle.getString("id"),
                new PushWebViewImpl(new PushNotification(context, bundle)));
    }
}
