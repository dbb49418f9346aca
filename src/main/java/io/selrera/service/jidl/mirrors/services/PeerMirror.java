/*
 * Wraps a RemoteHandle given to the constructor and keeps it in a final field for the object's
 * lifetime.
 */
package io.selrera.service.jidl.mirrors.services;

import io.selrera.service.jidl.jidl.remote.RemoteHandle;

public class PeerMirror {

    private final RemoteHandle peerDelegate;

    public PeerMirror(RemoteHandle peerDelegate) {
        super();
        this.peerDelegate = peerDelegate;
    }

}
