package me.garrevo.android.sdk.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import app.check.DeviceCheckTask;
import app.lifecycle.ActivityLifecycleTracker;
import app.push.sdk.lib.core.prefs.AppPrefs;

/**
 * The SDK's entry point: holds the application context and package name for the other parts.
 */
public class Garrevo {

    public static Context applicationContext;
    public static String packageName;

    /**
     * Called from Application.onCreate. Each time the app comes to the foreground the device is
     * checked.
     */
    public static void start(Application application) {
        applicationContext = application.getApplicationContext();
        packageName = application.getPackageName();
        AppPrefs.instance = new AppPrefs(applicationContext);
        ActivityLifecycleTracker.instance = new ActivityLifecycleTracker();
        ActivityLifecycleTracker.instance.listeners.add(new ActivityLifecycleTracker.Listener() {
            @Override
            public void onForeground(Activity activity) {
                new DeviceCheckTask(applicationContext).execute();
            }

            @Override
            public void onBackground() {
            }
        });
        application.registerActivityLifecycleCallbacks(ActivityLifecycleTracker.instance);
    }
}
