// Stand-in for the Uber Rides SDK (a sign-in service, not on Maven Central); sign-in is not rebuilt.
package com.uber.sdk.core.auth;

public enum Scope {
    PROFILE, REQUEST, RIDE_WIDGETS
}
