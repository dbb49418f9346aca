// Stand-in for the Uber Rides SDK (a sign-in service, not on Maven Central); sign-in is not rebuilt.
// Holds the session configuration it is initialized with.
package com.uber.sdk.android.core;

import com.uber.sdk.core.client.SessionConfiguration;

public class UberSdk {
    private static SessionConfiguration configuration;

    public static void initialize(SessionConfiguration sessionConfiguration) {
        configuration = sessionConfiguration;
    }
}
