// Stand-in for the YouTube Android Player API (a Google download, not on Maven Central): why a
// player could not start.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    SUCCESS,
    SERVICE_MISSING
}
