// Stand-in for the Intercom Android SDK (io.intercom.android:intercom-sdk), a customer-support
// messaging service that Maven Central does not serve. It keeps the identified user and attributes
// in memory and talks to no server; the message composer has no chat service behind it here.
package io.intercom.android.sdk;

import android.app.Application;

import io.intercom.android.sdk.identity.Registration;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Intercom {
    private static final Logger logger = LoggerFactory.getLogger(Intercom.class);
    private static Intercom client;

    private String email;
    private final Map<String, Object> attributes = new HashMap<>();

    public static synchronized void initialize(Application application, String apiKey, String appId) {
        client = new Intercom();
    }

    public static synchronized Intercom client() {
        if (client == null) {
            throw new IllegalStateException("Intercom.initialize was not called");
        }
        return client;
    }

    public synchronized void registerIdentifiedUser(Registration registration) {
        email = registration.getEmail();
        attributes.clear();
        if (registration.getUserAttributes() != null) {
            attributes.putAll(registration.getUserAttributes().getAttributes());
        }
    }

    public synchronized void updateUser(UserAttributes userAttributes) {
        attributes.putAll(userAttributes.getAttributes());
    }

    public synchronized void logout() {
        email = null;
        attributes.clear();
    }

    public void displayMessageComposer() {
        logger.info("no support chat in this build; user " + email);
    }
}
