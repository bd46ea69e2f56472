/*
 * Can run as a plain Java program. main runs the start test through JUnit, prints each failure's
 * trace and exits 0 on success or 1 otherwise. The test writes the server settings before the
 * activity is built and finds the launcher through the package manager rather than by name. It
 * idles the main looper so posted work has run before anything is printed.
 */
package com.valrotro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import app.push.sdk.lib.core.prefs.AppPrefs;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.PushService;

/**
 * The README's start: creates the manifest's launcher activity under Robolectric, as Android
 * does, with the SDK pointed at the push-service stand-in, and prints what its screen holds.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        // runClasses honours the RunWith annotation, so Robolectric still supplies the Android
        // environment when started from main.
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // This has to precede building the activity, because its start can already send requests.
        PushService.get().pointAt(AppPrefs.instance);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass throws a ClassCastException if the launcher entry names something other than
        // an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("activity: " + launcher.getName() + " (application " + app.getClass().getName() + ")");
        WebView site = activity.findViewById(R.id.site);
        System.out.println("url loaded: " + shadowOf(site).getLastLoadedUrl());
        // isShown is true only when the view and all its ancestors are visible, so these lines
        // show which of the splash and web states is on screen.
        for (int id : new int[]{R.id.state_splash_screen, R.id.splash, R.id.loader, R.id.state_web_view, R.id.site}) {
            View view = activity.findViewById(id);
            System.out.println(activity.getResources().getResourceEntryName(id) + ": "
                    + (view.isShown() ? "shown" : "not shown"));
        }
        // getLatestDialog is null when no dialog was ever created; button1 and button2 are an
        // AlertDialog's positive and negative buttons.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
            System.out.println("dialog: " + title.getText());
            for (int id : new int[]{android.R.id.button1, android.R.id.button2}) {
                System.out.println("  button: " + ((Button) dialog.findViewById(id)).getText());
            }
        } else {
            System.out.println("dialog: none");
        }
    }
}
