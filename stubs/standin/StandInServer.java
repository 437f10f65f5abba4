// Stand-in for the task server and the event back end, on this machine: serves the task files of a
// folder at GET /mobile_clients/tasks/android/<id>.task and takes event batches (POST /events) and
// event records (POST /records), answering 2xx only when the body has the shape the back end expects.
// Plain JDK HTTP server; the JSON is read with org.json.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StandInServer {

    private static final String TASKS = "/mobile_clients/tasks/android/";

    private interface Check {
        void run(JSONObject body) throws JSONException;
    }

    private final File taskFolder;
    private final Map<String, List<String>> received = new ConcurrentHashMap<>();
    private HttpServer server;

    public StandInServer(File taskFolder) {
        this.taskFolder = taskFolder;
    }

    /** Binds 127.0.0.1 on a free port and returns the base URL. */
    public synchronized String start() {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext(TASKS, this::serveTask);
        server.createContext("/events", exchange -> accept(exchange, StandInServer::checkBatch));
        server.createContext("/records", exchange -> accept(exchange, StandInServer::checkRecord));
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The bodies posted to path, in the order they came. */
    public List<String> received(String path) {
        List<String> bodies = received.get(path);
        if (bodies == null) {
            return new ArrayList<>();
        }
        synchronized (bodies) {
            return new ArrayList<>(bodies);
        }
    }

    private void serveTask(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(TASKS.length());
        File file = new File(taskFolder, name);
        if (!"GET".equals(exchange.getRequestMethod())) {
            reply(exchange, 405, new byte[0]);
        } else if (name.endsWith(".task") && !name.contains("/") && file.isFile()) {
            reply(exchange, 200, Files.readAllBytes(file.toPath()));
        } else {
            reply(exchange, 404, new byte[0]);
        }
    }

    private void accept(HttpExchange exchange, Check check) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            reply(exchange, 405, new byte[0]);
            return;
        }
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        List<String> bodies = received.computeIfAbsent(exchange.getHttpContext().getPath(), p -> new ArrayList<>());
        synchronized (bodies) {
            bodies.add(body);
        }
        try {
            check.run(new JSONObject(body));
            reply(exchange, 200, "{}".getBytes(StandardCharsets.UTF_8));
        } catch (JSONException | IllegalArgumentException e) {
            reply(exchange, 400, String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void reply(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void checkBatch(JSONObject batch) throws JSONException {
        text(batch, "tag", true);
        JSONArray events = batch.getJSONArray("events");
        if (events.length() == 0) {
            throw new JSONException("events: empty batch");
        }
        for (int i = 0; i < events.length(); i++) {
            JSONObject event = events.getJSONObject(i);
            text(event, "type", true);
            text(event, "title", false);
            text(event, "description", false);
            text(event, "payload", false);
        }
        JSONObject device = batch.getJSONObject("device");
        text(device, "manufacturer", true);
        text(device, "model", true);
        if (!text(device, "os", true).startsWith("Android ")) {
            throw new JSONException("os: not Android");
        }
        if (!(device.get("sdk") instanceof Integer) || device.getInt("sdk") <= 0) {
            throw new JSONException("sdk: not a level");
        }
        text(device, "libVersion", true);
        if (!(Double.parseDouble(text(device, "density", true)) > 0)) {
            throw new JSONException("density: not positive");
        }
        if (!text(device, "resolution", true).matches("[1-9]\\d*x[1-9]\\d*")) {
            throw new JSONException("resolution: not <width>x<height>");
        }
        JSONObject client = batch.getJSONObject("client");
        text(client, "name", true);
        text(client, "version", true);
    }

    private static void checkRecord(JSONObject record) throws JSONException {
        if (!text(record, "id", true).matches("\\p{XDigit}{8}(-\\p{XDigit}{4}){3}-\\p{XDigit}{12}")) {
            throw new JSONException("id: not a UUID");
        }
        if (!(record.get("date") instanceof Long || record.get("date") instanceof Integer) || record.getLong("date") <= 0) {
            throw new JSONException("date: not a time");
        }
        text(record, "tag", true);
        text(record, "type", true);
        text(record, "status", true);
        Base64.getDecoder().decode(text(record, "payload", false));
        if (!(record.get("hasTitle") instanceof Boolean && record.get("hasDescription") instanceof Boolean)) {
            throw new JSONException("hasTitle/hasDescription: not flags");
        }
    }

    private static String text(JSONObject object, String key, boolean nonEmpty) throws JSONException {
        Object value = object.get(key);
        if (!(value instanceof String) || nonEmpty && ((String) value).isEmpty()) {
            throw new JSONException(key + ": not " + (nonEmpty ? "a non-empty " : "a ") + "string");
        }
        return (String) value;
    }
}
