// Stand-in for Firebase Remote Config's com.google.firebase.remoteconfig.FirebaseRemoteConfig: the
// server is its own data file, a JSON object of key -> the string value the console would hold
// (stubs/com/google/firebase/remoteconfig/remote_config.json, path relative to the project root;
// other path: -Dremoteconfig.data=…). fetchAndActivate() reads and activates the file's values; a
// key the file lacks answers the in-app default that setDefaultsAsync reads from the XML resource
// (<defaultsMap><entry><key/><value/></entry>), else "". No file or one that is not a JSON object
// fails the fetch, and the values activated before stay.
package com.google.firebase.remoteconfig;

import android.content.res.XmlResourceParser;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.xmlpull.v1.XmlPullParser;

public final class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;

    private final Map<String, String> defaults = new ConcurrentHashMap<>();
    private final Map<String, String> activated = new ConcurrentHashMap<>();

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            FirebaseApp.getInstance();
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        // The settings are ignored here; the SDK applies them to later fetches.
        return Tasks.forResult(null);
    }

    public Task<Void> setDefaultsAsync(int resourceId) {
        try (XmlResourceParser parser = FirebaseApp.getInstance().getApplicationContext().getResources().getXml(resourceId)) {
            Map<String, String> read = new ConcurrentHashMap<>();
            String key = null;
            String value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    if ("entry".equals(parser.getName())) {
                        key = null;
                        value = null;
                    } else if ("key".equals(parser.getName())) {
                        key = parser.nextText().trim();
                    } else if ("value".equals(parser.getName())) {
                        value = parser.nextText();
                    }
                } else if (event == XmlPullParser.END_TAG && "entry".equals(parser.getName()) && key != null) {
                    read.put(key, value == null ? "" : value);
                }
            }
            defaults.clear();
            defaults.putAll(read);
            return Tasks.forResult(null);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    /** The server's values from the data file become the active ones. */
    public Task<Boolean> fetchAndActivate() {
        try {
            String text = Files.readString(Paths.get(System.getProperty("remoteconfig.data",
                    "stubs/com/google/firebase/remoteconfig/remote_config.json")));
            Map<String, String> read = new ConcurrentHashMap<>();
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(text).getAsJsonObject().entrySet()) {
                JsonElement v = e.getValue();
                read.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
            }
            activated.clear();
            activated.putAll(read);
            // Always true here; the SDK's gives false when the fetched values were already active.
            return Tasks.forResult(true);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    public String getString(String key) {
        String value = activated.containsKey(key) ? activated.get(key) : defaults.get(key);
        return value == null ? "" : value;
    }
}
