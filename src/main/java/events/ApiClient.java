/*
 * Sends batches of events and single event records to a back end as JSON POST requests. Both
 * public calls go through post, which turns every failure into false, so callers only ever see
 * success or failure.
 */
package events;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import requests.EventRecord;
import requests.SendRequest;

public class ApiClient {

    private final String baseUrl;

    public ApiClient(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public boolean sendEvents(SendRequest request) {
        // A method reference is passed so that toJson runs inside post's try block, where a
        // JSONException becomes false.
        return post("/events", request::toJson);
    }

    public boolean sendRecord(EventRecord record) {
        return post("/records", record::toJson);
    }

    // POSTs the JSON; true on 2xx, false when the body cannot be built, the server is unreachable
    // or it refuses.
    private boolean post(String path, Callable<JSONObject> body) {
        HttpURLConnection connection = null;
        try {
            // The body is built before any connection is opened, so a serialization failure opens
            // nothing.
            byte[] bytes = body.call().toString().getBytes(StandardCharsets.UTF_8);
            connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setDoOutput(true);
            // A fixed length sends Content-Length up front and stops the connection from buffering
            // the body.
            connection.setFixedLengthStreamingMode(bytes.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(bytes);
            }
            // Reading the status waits for the server's reply. Only 200 to 299 counts as success.
            int code = connection.getResponseCode();
            return code >= 200 && code < 300;
        } catch (Exception e) {
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
