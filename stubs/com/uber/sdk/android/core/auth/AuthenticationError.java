// Stand-in for the Uber Rides SDK (a sign-in service, not on Maven Central); sign-in is not rebuilt.
package com.uber.sdk.android.core.auth;

public enum AuthenticationError {
    UNAVAILABLE
}
