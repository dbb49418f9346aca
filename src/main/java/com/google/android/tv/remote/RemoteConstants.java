package com.google.android.tv.remote;

import java.util.UUID;

/**
 * Constants of the remote protocol shared by the transports.
 */
public final class RemoteConstants {

    /**
     * RFCOMM service record of the remote service on the receiver. Receivers announce it in their
     * SDP records and the client connects to it.
     */
    public static final UUID SERVICE_UUID = UUID.nameUUIDFromBytes("AndroidTVRemote".getBytes());

    /** The same service as seen by discovery. */
    public static final UUID REMOTE_SERVICE_UUID = SERVICE_UUID;

    private RemoteConstants() {
    }
}
