package io.selrera.service.aidl.remote.mirrors;

import io.selrera.service.aidl.remote.MixpanelAidl;

/**
 * Keeps the analytics service binder given at construction, as the mirror's value; the field is final.
 */
public class MixpanelAdapter {
    private final MixpanelAidl delegate;

    public MixpanelAdapter(MixpanelAidl delegate) {
        this.delegate = delegate;
    }
}
