/*
 * Singleton that starts the SDK's own network requests. initiate sends the package name once per
 * instance and passes the reply to ConfigResponseHandler. openPushWebView fetches content for a
 * push id, then starts DialogActivity with that HTML and the push data. Both run an
 * HttpRequestTask through SdkUtils.executeInParallel and return without waiting for it.
 */
package app.garrevo.network;

import android.content.Intent;

import com.google.android.gms.internal.ads.SdkUtils;

import app.push.sdk.lib.core.messaging.display.PushWebViewCallback;
import app.push.sdk.lib.core.messaging.display.PushWebViewImpl;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import me.garrevo.android.sdk.advertise.DialogActivity;
import me.garrevo.android.sdk.core.Garrevo;

public class RequestManager {

    public static RequestManager instance;
    /**
     * Set right after the task is submitted, not when it succeeds, so later calls return early
     * even if that request fails.
     */
    public boolean initiated = false;

    static {
        // Reading a field makes sure Endpoints is initialized first.
        String baseUrl = Endpoints.baseUrl;
    }

    public RequestManager() {
    }

    public void initiate(String deviceId) {
        if (this.initiated) {
            return;
        }

        String url = Endpoints.initiateUrl;
        HashMap<String, String> params = new HashMap<>();
        params.put("packageName", Garrevo.packageName);
        // The handler gets a weak reference to the application context, not the context itself.
        ResponseCallback rh = new ConfigResponseHandler(this, new WeakReference<>(Garrevo.applicationContext));

        SdkUtils.executeInParallel(new HttpRequestTask(null, deviceId, url, params, 0, rh, "sendInitiateRequest"), new Void[0]);
        this.initiated = true;
    }

    public void openPushWebView(String pushId, final PushWebViewCallback listener) {
        // The push id is appended as the last path segment.
        String url = Endpoints.pushUrl + "/" + pushId;
        ResponseCallback handler = new ResponseCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResponse(String str) {
                // Show the received html in the dialog activity together with the push data.
                PushWebViewImpl callback = (PushWebViewImpl) listener;
                // The cast requires the callback to be a PushWebViewImpl; any other implementation
                // throws ClassCastException here.
                callback.owner.bundle.putString("html", str);
                Intent intent = new Intent(callback.owner.context, DialogActivity.class);
                intent.putExtra("pushId", callback.owner.bundle.getString("id"));
                intent.putExtra("data", SdkUtils.toJson(callback.owner.bundle).toString());
                // NEW_TASK is needed to start an activity from a non-activity context; with
                // MULTIPLE_TASK each call can open a new task, and CLEAR_TASK clears the task
                // before the activity starts.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                callback.owner.context.startActivity(intent);
            }

            @Override
            public void onFailure(Exception e) {
                // Failures are ignored; the callback only has to be present.
                if (listener == null) {
                    throw new NullPointerException();
                }
            }

            @Override
            public void onResponseError(int i, String str) {
            }
        };
        // No device id and no parameters are sent for this request.
        SdkUtils.executeInParallel(new HttpRequestTask(null, "", url, null, 1, handler, "pushWebViewRequest"), new Void[0]);
    }

    /**
     * Lazily creates the instance on first use, rechecking under the class lock.
     */
    public static RequestManager getInstance() {
        if (instance == null) {
            synchronized (RequestManager.class) {
                if (instance == null) {
                    instance = new RequestManager();
                }
            }
        }
        return instance;
    }
}
