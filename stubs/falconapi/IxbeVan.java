// Stand-in for the API agent SDK "falconapi" (IxbeVan), the app's channel to its API server.
// A small working replacement: it sends each call as plain HTTP to the absolute URI it is given and
// reports the answer once, on a worker thread. "general" calls carry the stored account as the
// headers X-Gid, X-Rid and X-Token (set by app.ixbevan.IxbeVanManager through setAccount); "init"
// calls (login) carry none. Type "json" sends the body as UTF-8 JSON; type "binary" takes the body
// as the UTF-8 path of a local file and uploads that file's bytes.
package falconapi;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class IxbeVan {
    private static final ExecutorService WORKERS = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "IxbeVan-call");
        t.setDaemon(true);
        return t;
    });

    private volatile String gid;
    private volatile String rid;
    private volatile String token;

    /** The account "general" calls identify with; a null or empty value sends no header. */
    public void setAccount(String gid, String rid, String token) {
        this.gid = gid;
        this.rid = rid;
        this.token = token;
    }

    /**
     * paramsJson = {"method","classify","uri","type"}. Returns a handle when the call was started,
     * null when the params do not describe a call (the callback is then never called).
     */
    public Object callAPI(String paramsJson, byte[] body, AsyncCallback cb) {
        final String method, classify, uri, type;
        try {
            JsonObject p = JsonParser.parseString(paramsJson).getAsJsonObject();
            method = p.get("method").getAsString();
            uri = p.get("uri").getAsString();
            classify = p.has("classify") ? p.get("classify").getAsString() : "";
            type = p.has("type") ? p.get("type").getAsString() : "json";
        } catch (RuntimeException e) {
            return null;
        }
        return WORKERS.submit(() -> cb.callback(send(method, classify, uri, type, body)));
    }

    private ApiResult send(String method, String classify, String uri, String type, byte[] body) {
        byte[] payload = body;
        if ("binary".equals(type)) {
            try {
                payload = Files.readAllBytes(Paths.get(new String(body, StandardCharsets.UTF_8)));
            } catch (IOException | RuntimeException e) {
                return new ApiResult(0, "", "unknown", monitor("file", 0, 0));
            }
        }
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(uri).openConnection();
            c.setConnectTimeout(10_000);
            c.setReadTimeout(30_000);
            c.setUseCaches(false);
            if ("PATCH".equals(method)) {
                // HttpURLConnection knows no PATCH: POST carrying the usual override header.
                c.setRequestMethod("POST");
                c.setRequestProperty("X-HTTP-Method-Override", "PATCH");
            } else {
                c.setRequestMethod(method);
            }
            if ("general".equals(classify)) {
                header(c, "X-Gid", gid);
                header(c, "X-Rid", rid);
                header(c, "X-Token", token);
            }
            int sent = 0;
            if (payload != null) {
                c.setRequestProperty("Content-Type",
                        "binary".equals(type) ? "application/octet-stream" : "application/json; charset=utf-8");
                c.setDoOutput(true);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(payload);
                }
                sent = payload.length;
            }
            int status = c.getResponseCode();
            byte[] answer = readAll(status >= 400 ? c.getErrorStream() : c.getInputStream());
            c.disconnect();
            return new ApiResult(status, new String(answer, StandardCharsets.UTF_8), errorKind(status),
                    monitor("ok", sent, answer.length));
        } catch (IOException e) {
            return new ApiResult(0, "", "network", monitor("network", 0, 0));
        } catch (RuntimeException e) {
            return new ApiResult(0, "", "unknown", monitor("unknown", 0, 0));
        }
    }

    private static void header(HttpURLConnection c, String name, String value) {
        if (value != null && !value.isEmpty()) c.setRequestProperty(name, value);
    }

    /** The error kinds the app's callers map (AccountApi, NodeRequestUseCase, ApiResultCallback). */
    private static String errorKind(int status) {
        if ((status >= 200 && status < 300) || status == 304) return "";
        if (status == 400) return "params";
        if (status == 401 || status == 403) return "private";
        if (status == 409) return "changed";
        if (status == 426) return "upgrade";
        if (status >= 500) return "server";
        return "unknown";
    }

    private static String monitor(String result, long requestSize, long responseSize) {
        JsonObject m = new JsonObject();
        m.addProperty("result", result);
        m.addProperty("request_size", requestSize);
        m.addProperty("response_size", responseSize);
        return m.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        if (in == null) return new byte[0];
        try (InputStream s = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            s.transferTo(out);
            return out.toByteArray();
        }
    }
}
