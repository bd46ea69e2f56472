/*
 * Runs on the job queue's worker thread: onRun opens the event database if needed and appends one
 * JSON event holding name, token and time, which a later EventSendTask batch sends.
 */
package app.push.sdk.lib.core.events;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import app.push.sdk.lib.core.db.EventDatabase;

import org.json.JSONObject;

/**
 * A job of the task queue that stores an event with the device's FCM token, to go out with the
 * next event send.
 */
public class FcmRegisterEvent extends Job {

    public final String name;
    public final String token;
    public final long time;

    public FcmRegisterEvent(String name, String token, long time) {
        // Params(1) gives the job priority 1; no persistence or network requirement is requested.
        super(new Params(1));
        this.name = name;
        this.token = token;
        this.time = time;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        if (!EventDatabase.isReady()) {
            EventDatabase.init(getApplicationContext());
        }
        EventDatabase.addEvent(new JSONObject().put("name", name).put("token", token).put("time", time).toString());
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        // Any failure cancels the job instead of retrying it, so the event is dropped.
        return RetryConstraint.CANCEL;
    }
}
