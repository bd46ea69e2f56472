/*
 * Drives MainActivity under Robolectric and checks its WebView shell. The site loads behind a
 * splash until progress reaches 80. Links on the site's own host load inside, while other schemes
 * and hosts go to outside apps. A lost connection raises a dialog, back either navigates or asks
 * to exit, and SSL errors cancel the load. setUp builds a fresh activity for each test and keeps
 * its WebView and client. dialog() and click() idle the main looper so posted dialog work has run
 * before checks.
 */
package com.valrotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;
    private WebView site;
    private WebViewClient client;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        site = activity.findViewById(R.id.site);
        client = shadowOf(site).getWebViewClient();
    }

    /**
     * Checks the newest dialog by its title, which is how the tests tell the internet error apart
     * from the exit dialog.
     */
    private AlertDialog dialog(String title) {
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(title, ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        return dialog;
    }

    private void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loadsSiteBehindSplashUntilProgressReaches80() {
        assertEquals("https://valrotro.com", shadowOf(site).getLastLoadedUrl());
        assertTrue(activity.findViewById(R.id.splash).isShown());
        assertTrue(activity.findViewById(R.id.loader).isShown());
        assertFalse(site.isShown());

        // Progress 50 keeps the splash and 80 reveals the site and hides state_splash_screen, so
        // the threshold lies above 50 and at most 80.
        shadowOf(site).getWebChromeClient().onProgressChanged(site, 50);
        assertFalse(site.isShown());
        shadowOf(site).getWebChromeClient().onProgressChanged(site, 80);
        assertTrue(site.isShown());
        assertEquals(View.GONE, activity.findViewById(R.id.state_splash_screen).getVisibility());
    }

    @Test
    public void siteLinksLoadInsideAndOthersOpenOutside() {
        // A subdomain of valrotro.com counts as the site: the client returns true and loads it in
        // the WebView itself.
        assertTrue(client.shouldOverrideUrlLoading(site, "https://shop.valrotro.com/a"));
        assertEquals("https://shop.valrotro.com/a", shadowOf(site).getLastLoadedUrl());

        // A tel: link goes to the dialer.
        client.shouldOverrideUrlLoading(site, "tel:0211234");
        assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());
        // This host only begins with valrotro.com and is opened outside, so a matching prefix of
        // the host is not enough to count as the site.
        client.shouldOverrideUrlLoading(site, "https://valrotro.com.example.org/");
        Intent outside = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://valrotro.com.example.org/", outside.getDataString());

        // Downloads are handed to another app by their URL.
        shadowOf(site).getDownloadListener().onDownloadStart("http://valrotro.com/a.pdf", "", "", "application/pdf", 1);
        assertEquals("http://valrotro.com/a.pdf", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void linksAndDownloadsThatNoAppOpensAreIgnored() {
        // With checkActivities on, starting an activity that nothing resolves throws, so these
        // calls show the activity handles that case and keeps running.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(site, "unknown:x"));
        shadowOf(site).getDownloadListener().onDownloadStart("blob:https://valrotro.com/1", "", "", "", 1);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void withoutNetworkShowsInternetErrorAndVibrates() {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // With no active network, the next page start shows the internet error dialog and starts
        // vibrating.
        client.onPageStarted(site, "http://valrotro.com", null);

        AlertDialog error = dialog("قطع اینترنت");
        assertEquals("لود دوباره", error.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertTrue(shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        // The positive button reloads the page exactly once.
        click(error, DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, shadowOf(site).getReloadInvocations());

        client.onPageStarted(site, "http://valrotro.com", null);
        // The negative button leads on to the exit dialog instead.
        click(dialog("قطع اینترنت"), DialogInterface.BUTTON_NEGATIVE);
        dialog("خروج");
    }

    @Test
    public void backGoesBackAndAtHomeAsksToExit() {
        site.loadUrl("http://valrotro.com/page");
        // When the WebView can go back, back press calls goBack rather than showing a dialog.
        shadowOf(site).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(site).getGoBackInvocations());

        // On the home URL, back asks to exit, and the positive button finishes the activity.
        site.loadUrl("https://valrotro.com/");
        activity.onBackPressed();
        click(dialog("خروج"), DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelsPagesWithSslErrors() {
        boolean[] cancelled = {false};
        // The handler subclass only records cancel; the SslError argument is null, so the client
        // decides without reading it.
        client.onReceivedSslError(site, new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        }, null);
        assertTrue(cancelled[0]);
    }
}
