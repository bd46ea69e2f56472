package app.lifecycle;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Turns activity callbacks into app-wide foreground and background events. Background fires only
 * after 500 ms with no resume, so switching between activities never reports it.
 */
@TargetApi(14)
public class ActivityLifecycleTracker implements android.app.Application.ActivityLifecycleCallbacks {

    public boolean resumed = false;
    public boolean paused = true;

    public Handler handler = new Handler();
    /**
     * Copy-on-write list lets listeners be added or removed while callbacks are iterating it.
     */
    public List<Listener> listeners = new CopyOnWriteArrayList<>();
    public Runnable pendingRunnable;

    public static ActivityLifecycleTracker instance;

    public interface Listener {
        void onForeground(Activity activity);

        void onBackground();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Listeners hear only the first resume after background; resuming another activity while
        // in the foreground notifies nobody.
        boolean wasBackground = !resumed;
        resumed = true;
        paused = false;

        if (pendingRunnable != null) {
            // Cancels a pending background check, so a pause followed by a resume within 500 ms is
            // not reported.
            handler.removeCallbacks(pendingRunnable);
        }

        if (wasBackground) {
            for (Listener l : listeners) {
                try {
                    l.onForeground(activity);
                } catch (Exception e) {
                    // a failing listener must not stop the others
                }
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        paused = true;

        if (pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
        }

        // Only the most recent pause keeps a queued check.
        handler.postDelayed(pendingRunnable = new Runnable() {
            @Override
            public void run() {
                // A resume in the meantime clears paused, and a false resumed means background was
                // already reported.
                if (resumed && paused) {
                    resumed = false;
                    for (Listener l : listeners) {
                        try {
                            l.onBackground();
                        } catch (Exception e) {
                            // a failing listener must not stop the others
                        }
                    }
                }
            }
        }, 500);
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
