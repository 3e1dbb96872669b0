// Stand-in for Firebase's com.google.firebase.FirebaseApp: keeps the application context the other
// Firebase stand-ins read (remote config reads its XML defaults through it).
package com.google.firebase;

import android.content.Context;

public final class FirebaseApp {
    private static FirebaseApp instance;

    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        // An app is always made here, while the SDK's initializeApp gives null when no default
        // options are found in resources.
        if (instance == null) {
            Context app = context.getApplicationContext();
            instance = new FirebaseApp(app != null ? app : context);
        }
        return instance;
    }

    public static synchronized FirebaseApp getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process. Call FirebaseApp.initializeApp(Context) first.");
        }
        return instance;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
