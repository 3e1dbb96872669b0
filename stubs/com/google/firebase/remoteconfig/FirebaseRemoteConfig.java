// Stand-in for Firebase Remote Config's com.google.firebase.remoteconfig.FirebaseRemoteConfig:
// there is no server, so a fetch brings no values and succeeds; the values are the in-app defaults
// that setDefaultsAsync reads from the XML resource (<defaultsMap><entry><key/><value/></entry>).
package com.google.firebase.remoteconfig;

import android.content.res.XmlResourceParser;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.xmlpull.v1.XmlPullParser;

public final class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;

    private final Map<String, String> defaults = new ConcurrentHashMap<>();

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

    /** No server: nothing is fetched, the defaults stay active, and the task succeeds. */
    public Task<Boolean> fetchAndActivate() {
        return Tasks.forResult(true);
    }

    public String getString(String key) {
        String value = defaults.get(key);
        return value == null ? "" : value;
    }
}
