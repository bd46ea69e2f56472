/*
 * Wraps one HttpURLConnection call in AsyncTask's three steps. onPreExecute tells the callback
 * that the request is starting, and doInBackground sends and reads everything on a worker thread.
 * onPostExecute then picks which callback method fires from the result and the status stored in
 * code. The code field is written on the worker and read on the UI thread, and AsyncTask orders
 * those two steps.
 */
package app.garrevo.network;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * One HTTP request to the push or log service, made off the UI thread. Method 0 posts the bytes,
 * or else the text, as the body; method 1 is a GET. The headers map goes out as request headers.
 */
public class HttpRequestTask extends AsyncTask<Void, Void, Object> {
  public final byte[] data;
  public final String body;
  public final String url;
  public final Map<String, String> headers;
  public final int method;
  public final ResponseCallback callback;
  public final String name;
  public int code;

  public HttpRequestTask(byte[] data, String body, String url, Map<String, String> headers, int method,
                         ResponseCallback callback, String name) {
    this.data = data;
    this.body = body;
    this.url = url;
    this.headers = headers;
    this.method = method;
    this.callback = callback;
    this.name = name;
  }

  @Override
  protected void onPreExecute() {
    if (callback != null)
      callback.onStart();
  }

  /** The answer's text, or the exception that stopped the request. */
  @Override
  protected Object doInBackground(Void... params) {
    try {
      HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
      int timeout = EndpointConfig.getInstance().requestTimeout;
      connection.setConnectTimeout(timeout);
      connection.setReadTimeout(timeout);
      if (headers != null) {
        for (Map.Entry<String, String> header : headers.entrySet())
          connection.setRequestProperty(header.getKey(), header.getValue());
      }
      // Only method 0 writes a body, and raw bytes take precedence over text; with neither, an
      // empty body is still sent, so a POST of zero bytes goes out.
      if (method == 0) {
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
          out.write(data != null ? data : (body != null ? body : "").getBytes(StandardCharsets.UTF_8));
        }
      }
      code = connection.getResponseCode();
      // For a status of 400 or more, getInputStream throws and the text is on the error stream,
      // which can be null, hence the check below.
      InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
      ByteArrayOutputStream text = new ByteArrayOutputStream();
      if (in != null) {
        try (InputStream stream = in) {
          byte[] buffer = new byte[8192];
          for (int n; (n = stream.read(buffer)) > 0; )
            text.write(buffer, 0, n);
        }
      }
      connection.disconnect();
      return text.toString("UTF-8");
    } catch (IOException e) {
      // Network faults are returned as the result rather than thrown, so onPostExecute can route
      // them to onFailure on the UI thread.
      return e;
    }
  }

  @Override
  protected void onPostExecute(Object result) {
    if (callback == null)
      return;
    // An exception takes precedence over code, which stays 0 when the failure came before any
    // status; only 200 to 299 count as success, so a 404 goes to onResponseError with the error
    // text.
    if (result instanceof Exception)
      callback.onFailure((Exception) result);
    else if (code >= 200 && code < 300)
      callback.onResponse((String) result);
    else
      callback.onResponseError(code, (String) result);
  }
}
