// Stand-in for the app's API server (GAPS §4): a small working replacement on the JDK HTTP server,
// bound to the loopback address only. It registers devices and keeps their accounts in memory,
// serves lines, notices and settings from its own data file (stubs/apiserver/data.json, read at start; other
// path: -Dapiserver.data=…) and stores uploaded logs as files (target/apiserver-logs, other
// directory: -Dapiserver.logs=…). Responses are snake_case JSON {"code": 0 = ok, "message", …}.
// "general" calls identify with the headers X-Gid/X-Rid/X-Token that the falconapi stand-in sends.
// GET /ip answers the caller's address as plain text (the function-test page's address check).
// Run: java apiserver.ApiServer <port>; from tests: ApiServer.start(port) … ApiServer.stop().
package apiserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public final class ApiServer {
    /** One registered device and its account. */
    private static final class Device {
        String gid, rid, token, logLevel, loginTip;
        long registerTimer;
        final Map<String, JsonElement> reported = new HashMap<>(); // what the device told us (brand, push token, …)
    }

    private static final Gson GSON = new Gson();
    private static HttpServer server;
    private static JsonObject data;
    private static Path logDir;
    private static final Map<String, Device> byClientId = new HashMap<>();
    private static final Map<String, Device> byGid = new HashMap<>();
    private static final Map<String, Device> byToken = new HashMap<>();
    private static final Random random = new Random();
    private static long nextGid = 100001;
    private static long nextLog = 1;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        start(port);
        System.out.println("API server on http://127.0.0.1:" + port);
    }

    public static synchronized void start(int port) throws IOException {
        if (server != null) return;
        data = JsonParser.parseString(Files.readString(
                Paths.get(System.getProperty("apiserver.data", "stubs/apiserver/data.json")))).getAsJsonObject();
        logDir = Files.createDirectories(Paths.get(System.getProperty("apiserver.logs", "target/apiserver-logs")));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", ApiServer::handle);
        server.start();
    }

    public static synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        server = null;
        byClientId.clear();
        byGid.clear();
        byToken.clear();
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String override = ex.getRequestHeaders().getFirst("X-HTTP-Method-Override");
            if ("POST".equals(method) && override != null) method = override;
            String route = method + " " + ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            synchronized (ApiServer.class) {
                if (route.equals("POST /device")) {
                    register(ex, body);
                    return;
                }
                if (route.equals("GET /ip")) { // the function-test page's address check (FunTestFragment)
                    send(ex, 200, "text/plain; charset=utf-8",
                            ex.getRemoteAddress().getAddress().getHostAddress().getBytes(StandardCharsets.UTF_8));
                    return;
                }
                if (!route.equals("PATCH /device") && !route.equals("GET /nodes")
                        && !route.equals("GET /app/notice") && !route.equals("GET /app/settings") && !route.equals("POST /app/log")) {
                    reply(ex, 404, envelope(404, "no such endpoint: " + route));
                    return;
                }
                Device d = caller(ex);
                if (d == null) return;
                switch (route) {
                    case "PATCH /device": updateDevice(ex, d, body); break;
                    case "GET /nodes": nodes(ex); break;
                    case "GET /app/notice": notices(ex); break;
                    case "GET /app/settings": settings(ex); break;
                    default: storeLog(ex, d, body);
                }
            }
        } catch (RuntimeException e) {
            reply(ex, 500, envelope(500, String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    /** POST /device: login; a new client_id registers (code 0), a known one gets its account back (code 1). */
    private static void register(HttpExchange ex, byte[] body) throws IOException {
        JsonObject req = parse(body);
        if (req == null) {
            reply(ex, 400, envelope(400, "body must be a JSON object"));
            return;
        }
        String clientId = req.has("client_id") && !req.get("client_id").isJsonNull() ? req.get("client_id").getAsString() : "";
        Device d = clientId.isEmpty() ? null : byClientId.get(clientId);
        boolean isNew = d == null;
        if (isNew) {
            JsonObject defaults = data.getAsJsonObject("account");
            d = new Device();
            d.gid = String.valueOf(nextGid++);
            d.rid = String.valueOf(100000 + random.nextInt(900000));
            d.token = UUID.randomUUID().toString().replace("-", "");
            d.registerTimer = System.currentTimeMillis() / 1000;
            d.logLevel = defaults.get("log_level").getAsString();
            d.loginTip = defaults.get("login_tip").getAsString();
            if (!clientId.isEmpty()) byClientId.put(clientId, d);
            byGid.put(d.gid, d);
            byToken.put(d.token, d);
        }
        for (Map.Entry<String, JsonElement> e : req.entrySet()) d.reported.put(e.getKey(), e.getValue());
        Map<String, Object> out = account(isNew ? 0 : 1, d);
        out.put("first_login_tip", isNew ? data.getAsJsonObject("account").get("first_login_tip").getAsString() : "");
        out.put("country", data.get("country").getAsString());
        reply(ex, 200, out);
    }

    /** The device a "general" call comes from; answers 401 (unknown) or 409 (stale gid/rid) and returns null otherwise. */
    private static Device caller(HttpExchange ex) throws IOException {
        String gid = ex.getRequestHeaders().getFirst("X-Gid");
        String rid = ex.getRequestHeaders().getFirst("X-Rid");
        String token = ex.getRequestHeaders().getFirst("X-Token");
        Device d = token != null ? byToken.get(token) : null;
        if (d == null && gid != null) d = byGid.get(gid);
        if (d == null) {
            reply(ex, 401, envelope(401, "unknown device"));
            return null;
        }
        if (!d.gid.equals(gid) || !d.rid.equals(rid)) {
            Map<String, Object> out = envelope(409, "account changed");
            out.put("gid", d.gid);
            out.put("rid", d.rid);
            reply(ex, 409, out);
            return null;
        }
        return d;
    }

    /** PATCH /device: store what the device reports (push token, country, is_connected, campaign, mcc_mnc, …), return the account. */
    private static void updateDevice(HttpExchange ex, Device d, byte[] body) throws IOException {
        JsonObject req = parse(body);
        if (req == null) {
            reply(ex, 400, envelope(400, "body must be a JSON object"));
            return;
        }
        for (Map.Entry<String, JsonElement> e : req.entrySet()) d.reported.put(e.getKey(), e.getValue());
        Map<String, Object> out = account(0, d);
        out.put("vip", Map.of("level", 0));
        out.put("login_tip", d.loginTip);
        out.put("description", "");
        out.put("log_level", d.logLevel);
        reply(ex, 200, out);
    }

    /** GET /nodes?version=v: the line list, or 304 when the caller already holds this version. */
    private static void nodes(HttpExchange ex) throws IOException {
        JsonObject lines = data.getAsJsonObject("lines");
        String version = lines.get("version").getAsString();
        String asked = "";
        String query = ex.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("version=")) asked = URLDecoder.decode(pair.substring(8), StandardCharsets.UTF_8);
        }
        if (asked.equals(version)) {
            ex.sendResponseHeaders(304, -1);
            return;
        }
        Map<String, Object> out = ok();
        out.put("version", version);
        out.put("nodes", lines.get("nodes"));
        reply(ex, 200, out);
    }

    /** GET /app/notice: the notices of the data file. */
    private static void notices(HttpExchange ex) throws IOException {
        Map<String, Object> out = ok();
        out.put("items", data.get("notices"));
        reply(ex, 200, out);
    }

    /** GET /app/settings: the data file's settings (update info: version, download_url, title, desc, notice; auto_log_id), none when it has none. */
    private static void settings(HttpExchange ex) throws IOException {
        Map<String, Object> out = ok();
        if (data.has("settings")) data.getAsJsonObject("settings").entrySet().forEach(e -> out.put(e.getKey(), e.getValue()));
        reply(ex, 200, out);
    }

    /** POST /app/log (binary): stored as <log_id>.log; log_url names the file; message carries the account's log level. */
    private static void storeLog(HttpExchange ex, Device d, byte[] body) throws IOException {
        String logId = d.gid + "-" + (nextLog++);
        Path file = logDir.resolve(logId + ".log");
        Files.write(file, body);
        Map<String, Object> out = ok();
        out.put("message", d.logLevel);
        out.put("log_id", logId);
        out.put("log_url", file.toAbsolutePath().toUri().toString());
        reply(ex, 200, out);
    }

    private static Map<String, Object> account(int code, Device d) {
        Map<String, Object> out = envelope(code, "ok");
        out.put("gid", d.gid);
        out.put("rid", d.rid);
        out.put("token", d.token);
        out.put("expire_time", 0);
        out.put("register_timer", d.registerTimer);
        return out;
    }

    private static Map<String, Object> ok() {
        return envelope(0, "ok");
    }

    private static Map<String, Object> envelope(int code, String message) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("code", code);
        out.put("message", message);
        return out;
    }

    private static JsonObject parse(byte[] body) {
        try {
            JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static void reply(HttpExchange ex, int status, Map<String, Object> json) throws IOException {
        send(ex, status, "application/json; charset=utf-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String contentType, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
