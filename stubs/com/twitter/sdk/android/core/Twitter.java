// Stand-in for Twitter Kit (a sign-in service, not on Maven Central); sign-in is not rebuilt.
// Holds the configuration it is initialized with.
package com.twitter.sdk.android.core;

public class Twitter {
    private static TwitterConfig config;

    public static void initialize(TwitterConfig twitterConfig) {
        config = twitterConfig;
    }
}
