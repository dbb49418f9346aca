/*
 * Exposes two identifiers, the link user id and the hub id, as a read-only service. Each getter
 * asks the LinkUserHubApi backend from ObservableValue.getValue() on every call. It declares no
 * dependencies, leaves initialize empty, and publishes one shared instance through a static field
 * that is null until setInstance runs.
 */
package io.selrera.service.jidl.mirrors.services;

import com.google.common.collect.ImmutableSet;
import io.selrera.core.service.Service2;
import io.selrera.core.service.Service2.ServiceType;
import io.selrera.service.ServiceException;
import io.selrera.service.mirrors.services.ObservableValue;

import java.util.Map;
import java.util.Set;

public class LinkUserHubMirror extends ObservableValue<LinkUserHubMirror, LinkUserHubMirror.LinkUserHubApi> {
    private static LinkUserHubMirror instance;

    @Override
    public ServiceType getServiceType() {
        return Type.LINK_USER_HUB_MIRROR;
    }

    @Override
    public Set<? extends ServiceType> getDependencies() {
        return ImmutableSet.of();
    }

    @Override
    public void initialize(Map<? extends ServiceType, ? extends Service2<?>> map) {}

    public static LinkUserHubMirror getInstance() {
        return instance;
    }

    public static void setInstance(LinkUserHubMirror instance) {
        LinkUserHubMirror.instance = instance;
    }

    public enum Type implements ServiceType {LINK_USER_HUB_MIRROR}

    public interface LinkUserHubApi {
        String getLinkUserId() throws ServiceException;

        String getHubId() throws ServiceException;
    }

    /**
     * The two ids come from separate backend calls, and this class does nothing to read them
     * together as one snapshot.
     */
    public String getLinkUserId() throws ServiceException {
        return getValue().getLinkUserId();
    }

    public String getHubId() throws ServiceException {
        return getValue().getHubId();
    }
}
