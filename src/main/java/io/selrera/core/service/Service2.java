/*
 * A service declares its own type and the service types it depends on, and initialize receives
 * child services keyed by type.
 */
package io.selrera.core.service;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

public interface Service2<T extends Service2<T>> {

    void initialize(Map<? extends ServiceType, ? extends Service2<?>> childs);

    Set<? extends ServiceType> getDependencies();

    ServiceType getServiceType();

    public interface ServiceType extends Serializable {
    }
}
