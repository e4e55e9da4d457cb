package stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the monitoring agent's (com.welvilio, WiseAPM) config and upload server, which
 * can't be had here. Plain HTTP on 127.0.0.1:18080, the manifest's WISEAPM_CONFIG_URL and
 * WISEAPM_TCP_SERVER. For local runs and tests only; it answers from stubs/data/apm.json.
 *
 * POST /config (JSON, "token" = app key): the key's status in the data file gives the reply code;
 * only an active key gets an accepted code (42) with a new session id (statmainId), the upload
 * and crash urls, the upload interval and the collect switches. Unknown keys get 7, an empty key
 * 6, known keys that are not active their state (23 not enabled, 24 expired, 25 frozen,
 * 26 blacklisted); these replies enable nothing.
 * POST /upload (JSON upload request: "tk" token, "sid" session): {"udr":{"rc":19,"en":true}} for a
 * session this server handed to a key that is still active; otherwise the key's code and en false.
 * POST /crash?sid=... (text/plain crash file): 200 for such a session, else 403.
 * Everything received is kept (configRequests(), uploads(), crashFiles()) so a test can read it.
 *
 * Run: java -cp test-classes:classes:deps stub.server.ApmServer [apm.json]
 * Tests: ApmServer apm = ApmServer.start(); ... apm.stop();
 */
public final class ApmServer {
    public static final String HOST = "127.0.0.1";
    public static final int PORT = 18080;
    public static final int ACCEPTED = 42;
    public static final int NO_KEY = 6;
    public static final int UNKNOWN_KEY = 7;

    /** One request as received, with the code the server answered. */
    public static final class Received {
        public final String token;
        public final String statmainId;
        public final int code;
        public final JsonObject body;

        Received(String token, String statmainId, int code, JsonObject body) {
            this.token = token;
            this.statmainId = statmainId;
            this.code = code;
            this.body = body;
        }
    }

    /** The data file's form. */
    static final class Data {
        int interval = 60;
        Map<String, Boolean> collect = new HashMap<>();
        List<Key> keys = new ArrayList<>();
    }

    static final class Key {
        String appKey;
        String status;
    }

    private static final Map<String, Integer> STATUS_CODES = new HashMap<>();

    static {
        STATUS_CODES.put("active", ACCEPTED);
        STATUS_CODES.put("notEnabled", 23);
        STATUS_CODES.put("expired", 24);
        STATUS_CODES.put("frozen", 25);
        STATUS_CODES.put("blacklisted", 26);
    }

    private final Data data;
    private final HttpServer http;
    /** session id -> app key it was handed to */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final List<Received> configRequests = new CopyOnWriteArrayList<>();
    private final List<Received> uploads = new CopyOnWriteArrayList<>();
    private final List<String> crashFiles = new CopyOnWriteArrayList<>();

    private ApmServer(Data data) throws IOException {
        this.data = data;
        http = HttpServer.create(new InetSocketAddress(HOST, PORT), 0);
        http.createContext("/config", this::config);
        http.createContext("/upload", this::upload);
        http.createContext("/crash", this::crash);
    }

    /** Listens with the default data file; returns when bound. */
    public static ApmServer start() {
        return start(defaultFile());
    }

    public static ApmServer start(File dataFile) {
        try {
            ApmServer server = new ApmServer(load(dataFile));
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException("APM stand-in: cannot listen on " + HOST + ":" + PORT + ": " + e.getMessage(), e);
        }
    }

    public void stop() {
        http.stop(0);
    }

    public List<Received> configRequests() {
        return Collections.unmodifiableList(configRequests);
    }

    public List<Received> uploads() {
        return Collections.unmodifiableList(uploads);
    }

    public List<String> crashFiles() {
        return Collections.unmodifiableList(crashFiles);
    }

    /** Reply code for a key: its status in the data file, 7 if unknown, 6 if empty. */
    int codeOf(String token) {
        if (token == null || token.isEmpty()) {
            return NO_KEY;
        }
        for (Key key : data.keys) {
            if (token.equals(key.appKey)) {
                Integer code = STATUS_CODES.get(key.status);
                return code == null ? UNKNOWN_KEY : code;
            }
        }
        return UNKNOWN_KEY;
    }

    private void config(HttpExchange exchange) throws IOException {
        JsonObject request = readJson(exchange);
        if (request == null) {
            reply(exchange, 400, "text/plain", "JSON body expected");
            return;
        }
        String token = string(request, "token");
        int code = codeOf(token);
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("serverTime", System.currentTimeMillis());
        String sid = "";
        if (code == ACCEPTED) {
            sid = UUID.randomUUID().toString().replace("-", "");
            sessions.put(sid, token);
            String base = "http://" + HOST + ":" + PORT;
            answer.addProperty("statmainId", sid);
            answer.addProperty("uploadUrl", base + "/upload");
            answer.addProperty("crashUrl", base + "/crash?sid=" + sid);
            answer.addProperty("interval", data.interval);
            answer.addProperty("appKey", token);
            for (Map.Entry<String, Boolean> e : data.collect.entrySet()) {
                answer.addProperty(e.getKey(), e.getValue());
            }
        }
        configRequests.add(new Received(token, sid, code, request));
        reply(exchange, 200, "application/json; charset=utf-8", answer.toString());
    }

    private void upload(HttpExchange exchange) throws IOException {
        JsonObject request = readJson(exchange);
        if (request == null) {
            reply(exchange, 400, "text/plain", "JSON body expected");
            return;
        }
        String token = string(request, "tk");
        String sid = string(request, "sid");
        int code = codeOf(token);
        boolean accepted = code == ACCEPTED && token.equals(sessions.get(sid));
        int rc = accepted ? 19 : (code == ACCEPTED ? UNKNOWN_KEY : code);
        uploads.add(new Received(token, sid, rc, request));
        JsonObject udr = new JsonObject();
        udr.addProperty("rc", rc);
        udr.addProperty("en", accepted);
        JsonObject answer = new JsonObject();
        answer.add("udr", udr);
        reply(exchange, 200, "application/json; charset=utf-8", answer.toString());
    }

    private void crash(HttpExchange exchange) throws IOException {
        String sid = query(exchange.getRequestURI(), "sid");
        String token = sid == null ? null : sessions.get(sid);
        byte[] body = readAll(exchange.getRequestBody());
        if (!"POST".equals(exchange.getRequestMethod()) || token == null || codeOf(token) != ACCEPTED) {
            reply(exchange, 403, "text/plain", "unknown session");
            return;
        }
        crashFiles.add(new String(body, StandardCharsets.UTF_8));
        reply(exchange, 200, "text/plain", "ok");
    }

    private static JsonObject readJson(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            return null;
        }
        try {
            JsonElement e = JsonParser.parseString(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String string(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String query(URI uri, String name) {
        String q = uri.getRawQuery();
        if (q != null) {
            for (String part : q.split("&")) {
                if (part.startsWith(name + "=")) {
                    return part.substring(name.length() + 1);
                }
            }
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static Data load(File file) {
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, Data.class);
        } catch (IOException e) {
            throw new UncheckedIOException("APM stand-in: cannot read " + file, e);
        }
    }

    static File defaultFile() {
        for (File dir = new File(System.getProperty("user.dir")).getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
            File f = new File(dir, "stubs/data/apm.json");
            if (f.isFile()) {
                return f;
            }
        }
        return new File("stubs/data/apm.json");
    }

    public static void main(String[] args) throws InterruptedException {
        File file = args.length > 0 ? new File(args[0]) : defaultFile();
        ApmServer server = start(file);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("APM stand-in on http://" + HOST + ":" + PORT + " (/config, /upload, /crash); data " + file.getAbsolutePath());
        Thread.currentThread().join();
    }
}
