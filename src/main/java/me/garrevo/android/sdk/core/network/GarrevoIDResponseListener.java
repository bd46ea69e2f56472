package me.garrevo.android.sdk.core.network;

/**
 * Told of the client id that the push service gives this install, or of the error.
 */
public interface GarrevoIDResponseListener {
    void onGarrevoIdReceived(String id);

    void onError(Throwable e);
}
