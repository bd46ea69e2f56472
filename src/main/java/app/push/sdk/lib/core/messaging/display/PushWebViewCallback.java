package app.push.sdk.lib.core.messaging.display;

/**
 * Receives the page that RequestManager.openPushWebView fetches.
 */
public interface PushWebViewCallback {
}
