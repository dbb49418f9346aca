/*
 * Wraps a ProviderListService given to the constructor and keeps it in a final field for the
 * object's lifetime.
 */
package io.selrera.service.jidl.mirrors.services;

import io.selrera.service.jidl.jidl.services.ProviderListService;

public class ServicesMirror {

    private final ProviderListService serviceDelegate;

    public ServicesMirror(ProviderListService serviceDelegate) {
        super();
        this.serviceDelegate = serviceDelegate;
    }
}
