package app.push.sdk.lib.core.messaging.display;

import app.push.notification.PushNotification;

/**
 * Hands the fetched page back to the push that asked for it: the page is shown with the owner's
 * data, from the owner's context.
 */
public class PushWebViewImpl implements PushWebViewCallback {

    public final PushNotification owner;

    public PushWebViewImpl(PushNotification owner) {
        this.owner = owner;
    }
}
