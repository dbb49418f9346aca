package io.selrera.service.aidl.remote;

/**
 * Keeps the FlicService binder given at construction, as the mirror's value; the field is final.
 */
public class FlicServiceHolder {
    private final FlicServiceAidl delegate;

    public FlicServiceHolder(FlicServiceAidl delegate) {
        this.delegate = delegate;
    }
}
