// Stand-in for the VPN tunnel engine wsproxy.Falcon (a device-level native tunnel core). It takes
// the config JSON the service builds ({"account","server":{"country","url":{"hostname"}},
// "client":{"country","dns","tcplimit","udplimit"}}), reports the states the service waits for and
// stops; it opens no tun device and moves no traffic (there is no tun on a plain JVM host).
// start: onStateChanged("connecting", old), onStateChanged("connected", "connecting"), then
// onDealSucceed("connect", linkInfo). stop: "disconnecting", then "disconnected". The link info is
// built from the config: {"clientInfo":{"countryCode"},"serverInfo":{"countryCode"},"node":{"link"}}.
package wsproxy;

import java.util.Iterator;
import org.json.JSONException;
import org.json.JSONObject;

public final class Falcon {
    private final Protector protector;
    private final ProxyCallback callback;
    private final TunController tunController;
    private final Events events;
    private final Object lock = new Object();
    private JSONObject config;
    private String state = "disconnected";
    private long logLevel;

    public Falcon(Protector protector, ProxyCallback callback, TunController tunController, Events events) {
        this.protector = protector;
        this.callback = callback;
        this.tunController = tunController;
        this.events = events;
    }

    public void setLogLevel(long level) {
        this.logLevel = level;
    }

    public String getState() {
        synchronized (lock) {
            return state;
        }
    }

    /** Connects with the config; false when the config is not a JSON object. */
    public boolean start(String configJson) {
        JSONObject parsed = parse(configJson);
        if (parsed == null) {
            return false;
        }
        synchronized (lock) {
            config = parsed;
        }
        moveTo("connecting");
        moveTo("connected");
        callback.onDealSucceed("connect", getLinkInfo());
        return true;
    }

    /** Merges the config into the running one (a limit-only update carries just "client"). */
    public boolean updateConfig(String configJson) {
        JSONObject update = parse(configJson);
        if (update == null) {
            return false;
        }
        synchronized (lock) {
            if (config == null) {
                config = update;
            } else {
                merge(config, update);
            }
        }
        return true;
    }

    public void stop() {
        if ("disconnected".equals(getState())) {
            return;
        }
        moveTo("disconnecting");
        moveTo("disconnected");
    }

    /** The link info of the current config, null before the first start. */
    public String getLinkInfo() {
        synchronized (lock) {
            if (config == null) {
                return null;
            }
            try {
                JSONObject server = config.optJSONObject("server");
                JSONObject client = config.optJSONObject("client");
                JSONObject url = server == null ? null : server.optJSONObject("url");
                JSONObject info = new JSONObject();
                info.put("clientInfo", new JSONObject().putOpt("countryCode", text(client, "country")));
                info.put("serverInfo", new JSONObject().putOpt("countryCode", text(server, "country")));
                info.put("node", new JSONObject().putOpt("link", text(url, "hostname")));
                return info.toString();
            } catch (JSONException e) {
                return null;
            }
        }
    }

    private void moveTo(String next) {
        String old;
        synchronized (lock) {
            old = state;
            state = next;
        }
        callback.onStateChanged(next, old);
    }

    private static String text(JSONObject o, String key) {
        if (o == null || o.isNull(key)) {
            return null;
        }
        String s = o.optString(key, "");
        return s.isEmpty() ? null : s;
    }

    private static JSONObject parse(String json) {
        if (json == null) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    private static void merge(JSONObject target, JSONObject update) {
        try {
            for (Iterator<String> it = update.keys(); it.hasNext(); ) {
                String key = it.next();
                Object value = update.get(key);
                JSONObject existing = target.optJSONObject(key);
                if (existing != null && value instanceof JSONObject) {
                    merge(existing, (JSONObject) value);
                } else {
                    target.put(key, value);
                }
            }
        } catch (JSONException e) {
            // Keys come from the update itself, so get/put cannot fail.
        }
    }
}
