/*
 * Wraps a LocalHandle given to the constructor and keeps it in a final field for the object's
 * lifetime.
 */
package io.selrera.service.jidl.mirrors.services;

import io.selrera.service.jidl.jidl.remote.LocalHandle;

public class DeviceMirror {

    private final LocalHandle deviceDelegate;

    public DeviceMirror(LocalHandle deviceDelegate) {
        super();
        this.deviceDelegate = deviceDelegate;
    }

}
