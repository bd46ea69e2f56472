package app.logging;

import android.util.Base64;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import com.google.android.gms.internal.ads.SdkUtils;

import app.garrevo.network.EndpointConfig;
import app.garrevo.network.HttpRequestTask;
import app.garrevo.network.RequestManager;
import app.push.sdk.lib.core.prefs.AppPrefs;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Sends one log entry to the log server when its level passes the stored threshold.
 */
public class LogSender extends Job {

    public final String message;
    public final String level;
    public final String metadata;


    public LogSender(String level, String message, String metadata) {
        super(createConfig());
        this.message = message;
        this.level = level;
        this.metadata = metadata;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public RetryConstraint shouldReRunOnThrowable(Throwable t, int retryCount, int startTimeout) {
        return RetryConstraint.createExponentialBackoff(0, 20000L);
    }


    @Override
    public void onRun() {
        RequestManager.getInstance();
        sendLogServer(this.level, this.message, this.metadata);
    }


    @Override
    public void onCancel(int statusCode, Throwable t) {
    }


    private static Params createConfig() {
        Params config = new Params(1);
        config.requireNetwork();
        config.persist();
        return config;
    }

    private void sendLogServer(final String level, String message, String metadata) {
        boolean canSent = false;
        // Every failure, including JSON and encoding errors or a null level, is swallowed and the
        // entry is dropped.
        try {
            AppPrefs prefs = AppPrefs.instance;
            String cachedLevel;
            synchronized (prefs) {
                // With no stored threshold it defaults to "error", so only error entries are sent.
                cachedLevel = prefs.preferences.getString("GARREVO_LOG_LEVEL", "error");
            }
            // only levels at or above the configured one are sent
            switch (cachedLevel) {
                case "debug":
                    if (level.equalsIgnoreCase(LogLevel.DEBUG.value) ||
                            level.equalsIgnoreCase(LogLevel.VERBOSE.value) ||
                            level.equalsIgnoreCase(LogLevel.WARN.value) ||
                            level.equalsIgnoreCase(LogLevel.ERROR.value)) {
                        canSent = true;
                    }
                    break;
                case "verbose":
                    if (level.equalsIgnoreCase(LogLevel.VERBOSE.value) ||
                            level.equalsIgnoreCase(LogLevel.WARN.value) ||
                            level.equalsIgnoreCase(LogLevel.ERROR.value)) {
                        canSent = true;
                    }
                    break;
                case "warn":
                    if (level.equalsIgnoreCase(LogLevel.WARN.value) ||
                            level.equalsIgnoreCase(LogLevel.ERROR.value)) {
                        canSent = true;
                    }
                    break;
                case "error":
                    if (level.equalsIgnoreCase(LogLevel.ERROR.value)) {
                        canSent = true;
                    }
                    break;
            }

            if (canSent) {
                JSONObject dataObj = new JSONObject();
                dataObj.put("level", level);
                dataObj.put("message", message);
                dataObj.put("metadata", metadata);
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Encoding", "gzip");
                headers.put("eflag", "yes");
                String logServerAddress = EndpointConfig.getInstance().getLogServerAddress();
                // The JSON is UTF-8 encoded, then Base64-encoded without line breaks, then passed
                // through SdkUtils.gzip before sending.
                byte[] data = SdkUtils.gzip(Base64.encode(dataObj.toString().getBytes("UTF-8"), Base64.NO_WRAP));
                SdkUtils.executeInParallel(new HttpRequestTask(data, null, logServerAddress, headers, 0, null, "sendLogData"), new Void[0]);
            }
        } catch (Exception ignored) {
        }
    }
}
