package app.garrevo.network;

/**
 * Told on the UI thread how a request went: onResponse for a 2xx answer, onResponseError for any
 * other status, onFailure when no answer came.
 */
public interface ResponseCallback {
  void onStart();

  void onResponse(String response);

  void onFailure(Exception e);

  void onResponseError(int code, String response);
}
