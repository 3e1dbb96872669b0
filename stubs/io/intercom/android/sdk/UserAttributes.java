// Stand-in for Intercom's io.intercom.android.sdk.UserAttributes (custom attributes of a user).
package io.intercom.android.sdk;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class UserAttributes {
    private final Map<String, Object> customAttributes;

    private UserAttributes(Map<String, Object> customAttributes) {
        this.customAttributes = Collections.unmodifiableMap(new LinkedHashMap<>(customAttributes));
    }

    public static final class Builder {
        private final Map<String, Object> customAttributes = new LinkedHashMap<>();

        /**
         * Only custom attributes exist here; the real Intercom builder also has withName and
         * withEmail.
         */
        public Builder withCustomAttribute(String key, Object value) {
            customAttributes.put(key, value);
            return this;
        }

        public UserAttributes build() {
            return new UserAttributes(customAttributes);
        }
    }
}
