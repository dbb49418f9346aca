// Stand-in for Twitter Kit (a sign-in service, not on Maven Central); sign-in is not rebuilt.
package com.twitter.sdk.android.core;

public class TwitterAuthToken {
    public final String token;
    public final String secret;

    public TwitterAuthToken(String token, String secret) {
        this.token = token;
        this.secret = secret;
    }
}
