// Stand-in for Intercom's io.intercom.android.sdk.identity.Registration (the identity of a user).
package io.intercom.android.sdk.identity;

import io.intercom.android.sdk.UserAttributes;

/**
 * Holds a user ID and attributes set by chained calls; only the ID can be read back.
 */
public final class Registration {
    private String userId;
    private UserAttributes userAttributes;

    private Registration() {
    }

    public static Registration create() {
        return new Registration();
    }

    public Registration withUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public Registration withUserAttributes(UserAttributes userAttributes) {
        this.userAttributes = userAttributes;
        return this;
    }

    public String getUserId() {
        return userId;
    }
}
