/*
 * Holds a ServiceHandle given at construction and defines no methods.
 */
package io.selrera.service.aidl.remote;

public class MirrorWrapper {
    private final ServiceHandle delegate;
    public MirrorWrapper(ServiceHandle delegate) {
        this.delegate = delegate;
    }
}
