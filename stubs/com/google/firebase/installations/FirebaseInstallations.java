// Stand-in for Firebase's com.google.firebase.installations.FirebaseInstallations: answers one
// installation id per process (random, not sent anywhere).
package com.google.firebase.installations;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.UUID;

public final class FirebaseInstallations {
    private static final FirebaseInstallations INSTANCE = new FirebaseInstallations();

    /**
     * Hex digits only and new every run; the SDK's id persists across runs.
     */
    private final String id = UUID.randomUUID().toString().replace("-", "").substring(0, 22);

    private FirebaseInstallations() {
    }

    public static FirebaseInstallations getInstance() {
        return INSTANCE;
    }

    public Task<String> getId() {
        return Tasks.forResult(id);
    }
}
