package me.garrevo.android.sdk.advertise;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import org.json.JSONObject;

/**
 * Shows a push's page: the "html" of the push data in the "data" extra.
 */
public class DialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView page = new WebView(this);
        setContentView(page);
        String html = "";
        try {
            html = new JSONObject(getIntent().getStringExtra("data")).optString("html");
        } catch (Exception ignored) {
            // no page to show
        }
        page.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }
}
