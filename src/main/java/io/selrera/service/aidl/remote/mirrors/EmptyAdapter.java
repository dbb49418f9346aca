package io.selrera.service.aidl.remote.mirrors;

import io.selrera.service.aidl.remote.EmptyAidl;

/**
 * Keeps the sync service binder given at construction, as the mirror's value; the field is final.
 */
public class EmptyAdapter {
    private final EmptyAidl delegate;

    public EmptyAdapter(EmptyAidl delegate) {
        this.delegate = delegate;
    }
}
