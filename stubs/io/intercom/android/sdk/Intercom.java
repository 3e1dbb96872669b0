// Stand-in for Intercom's io.intercom.android.sdk.Intercom (customer-support messenger): keeps the
// registered user; no messenger service is reached.
package io.intercom.android.sdk;

import android.app.Application;
import android.util.Log;
import io.intercom.android.sdk.identity.Registration;

public final class Intercom {
    private static Intercom client;

    private Registration registration;

    private Intercom() {
    }

    /**
     * apiKey and appId are ignored; the real Intercom uses them to reach the app's workspace.
     */
    public static synchronized void initialize(Application application, String apiKey, String appId) {
        if (client == null) {
            client = new Intercom();
        }
    }

    public static synchronized Intercom client() {
        if (client == null) {
            throw new IllegalStateException("Please call Intercom.initialize() before requesting the client.");
        }
        return client;
    }

    public void registerIdentifiedUser(Registration registration) {
        this.registration = registration;
        Log.i("Intercom", "registered user " + registration.getUserId());
    }
}
