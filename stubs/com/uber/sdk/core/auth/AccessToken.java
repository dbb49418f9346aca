// Stand-in for the Uber Rides SDK (a sign-in service, not on Maven Central); sign-in is not rebuilt.
package com.uber.sdk.core.auth;

public class AccessToken {
    private final String token;
    private final String refreshToken;

    public AccessToken(String token, String refreshToken) {
        this.token = token;
        this.refreshToken = refreshToken;
    }

    public String getToken() {
        return token;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
