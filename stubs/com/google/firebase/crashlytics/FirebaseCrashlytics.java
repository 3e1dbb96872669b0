// Stand-in for Firebase's com.google.firebase.crashlytics.FirebaseCrashlytics: nothing is sent;
// log lines and recorded exceptions go to the Android log under the tag "Crashlytics".
package com.google.firebase.crashlytics;

import android.util.Log;

public final class FirebaseCrashlytics {
    private static final String TAG = "Crashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setUserId(String identifier) {
        Log.i(TAG, "user id: " + identifier);
    }

    public void log(String message) {
        Log.i(TAG, message == null ? "null" : message);
    }

    public void recordException(Throwable throwable) {
        Log.w(TAG, "recorded exception", throwable);
    }
}
