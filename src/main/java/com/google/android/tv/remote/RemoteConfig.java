package com.google.android.tv.remote;

/**
 * What the receiver reports about itself when it accepts the configure request.
 */
public class RemoteConfig {
    public final int version;
    public final int flags;

    public RemoteConfig(int version, int flags) {
        this.version = version;
        this.flags = flags;
    }

    @Override
    public String toString() {
        return "RemoteConfig{version=" + version + ", flags=" + flags + "}";
    }
}
