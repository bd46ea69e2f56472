// Stand-in for the push service and its log server, which can't be reached here: a small HTTP
// server on 127.0.0.1 that answers the SDK's requests from what they carry and keeps what it got.
//   POST /initiate   the device id as body, packageName as header: a client id for them
//   POST /events     {"deviceId", "events": [...]}: SUCCESS with the number of events taken
//   GET  /push/ID    the push page of ID
//   POST /v1/log     gzip of the Base64 of a log entry's JSON: decoded and kept
package stub;

import android.util.Base64;

import app.push.sdk.lib.core.prefs.AppPrefs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushService {

    private static PushService instance;

    public final HttpServer server;
    /** "packageName deviceId" of each initiate. */
    public final List<String> initiated = new CopyOnWriteArrayList<>();
    public final List<JSONObject> events = new CopyOnWriteArrayList<>();
    public final List<JSONObject> logs = new CopyOnWriteArrayList<>();

    private PushService() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The one server of this process, started on first use. */
    public static synchronized PushService get() throws IOException {
        if (instance == null) {
            instance = new PushService();
        }
        return instance;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Points the SDK's endpoint and log server settings at this server. */
    public void pointAt(AppPrefs prefs) throws JSONException {
        String endpoints = new JSONArray().put(new JSONObject().put("url", url())).toString();
        synchronized (prefs) {
            prefs.editor.putString("GARREVO_END_POINTS", endpoints).putString("LOG_SERVER_ADDRESS", url() + "v1/log").commit();
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        String answer;
        int code = 200;
        try {
            if (path.equals("/initiate")) {
                String packageName = exchange.getRequestHeaders().getFirst("packageName");
                String deviceId = new String(body, StandardCharsets.UTF_8);
                initiated.add(packageName + " " + deviceId);
                answer = result(0).put("id", Integer.toHexString((packageName + deviceId).hashCode())).toString();
            } else if (path.equals("/events")) {
                JSONArray received = new JSONObject(new String(body, StandardCharsets.UTF_8)).getJSONArray("events");
                for (int i = 0; i < received.length(); i++) {
                    events.add(received.getJSONObject(i));
                }
                answer = result(received.length()).toString();
            } else if (path.startsWith("/push/")) {
                answer = "<html><body><h1>" + path.substring(6) + "</h1></body></html>";
            } else if (path.equals("/v1/log")) {
                byte[] base64 = new GZIPInputStream(new ByteArrayInputStream(body)).readAllBytes();
                logs.add(new JSONObject(new String(Base64.decode(base64, Base64.NO_WRAP), StandardCharsets.UTF_8)));
                answer = "";
            } else {
                code = 404;
                answer = "";
            }
        } catch (Exception e) {
            code = 400;
            answer = new JSONObject().toString();
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A SUCCESS answer whose results count the items taken; 6 and 7 are the send intervals. */
    private static JSONObject result(int taken) throws Exception {
        JSONArray results = new JSONArray().put(taken);
        for (int i = 1; i < 6; i++) {
            results.put(0);
        }
        results.put(60000).put(60000);
        return new JSONObject().put("isSuccess", true).put("messages", new JSONArray().put("SUCCESS")).put("results", results);
    }
}
