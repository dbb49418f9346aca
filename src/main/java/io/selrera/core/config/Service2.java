package io.selrera.core.config;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

public interface Service2<T extends Service2<T>> {

    void setChildren(Map<? extends ServiceType, ? extends Service2<?>> childs);

    Set<? extends ServiceType> getKeys();

    ServiceType getKey();

    public interface ServiceType extends Serializable {
    }
}
