/*
 * Subclasses PushNotification only to choose the tap target: the app's launch intent when openApp
 * is set.
 */
package app.push.notification;

import android.content.Context;
import android.os.Bundle;

/**
 * A plain notification; with openApp a tap opens the app.
 */
public class DefaultPushAction extends PushNotification {

    public final boolean openApp;

    public DefaultPushAction(Context context, Bundle bundle, boolean openApp) {
        super(context, bundle);
        this.openApp = openApp;
    }

    @Override
    protected android.content.Intent tapIntent() {
        // getLaunchIntentForPackage returns null for an app without a launcher activity, which
        // leaves the notification without a tap action.
        return openApp ? context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()) : null;
    }
}
