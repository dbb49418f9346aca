// Stand-in for the Intercom Android SDK's Registration (see ../Intercom.java).
package io.intercom.android.sdk.identity;

import io.intercom.android.sdk.UserAttributes;

/**
 * Has no user id field; Intercom's Registration also takes one.
 */
public class Registration {
    private String email;
    private UserAttributes userAttributes;

    public Registration withEmail(String email) {
        this.email = email;
        return this;
    }

    public Registration withUserAttributes(UserAttributes userAttributes) {
        this.userAttributes = userAttributes;
        return this;
    }

    public String getEmail() {
        return email;
    }

    public UserAttributes getUserAttributes() {
        return userAttributes;
    }
}
