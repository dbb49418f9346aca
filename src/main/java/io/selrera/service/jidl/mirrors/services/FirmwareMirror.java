/*
 * Exposes the firmware version as a read-only service. getVersion asks the FirmwareApi backend
 * from ObservableValue.getValue() each time, with no caching in this class. The mirror has no
 * dependencies and an empty initialize.
 */
package io.selrera.service.jidl.mirrors.services;

import com.google.common.collect.ImmutableSet;
import io.selrera.core.service.Service2;
import io.selrera.core.service.Service2.ServiceType;
import io.selrera.service.ServiceException;
import io.selrera.service.mirrors.services.ObservableValue;

import java.util.Map;
import java.util.Set;

public class FirmwareMirror extends ObservableValue<FirmwareMirror, FirmwareMirror.FirmwareApi> {
    /**
     * Shared instance for static access. It is null until setInstance is called, and setInstance
     * simply overwrites any earlier value.
     */
    private static FirmwareMirror instance;

    @Override
    public ServiceType getServiceType() {
        return Type.FIRMWARE_MIRROR;
    }

    @Override
    public Set<? extends ServiceType> getDependencies() {
        return ImmutableSet.of();
    }

    @Override
    public void initialize(Map<? extends ServiceType, ? extends Service2<?>> map) {}

    public static void setInstance(FirmwareMirror instance) {
        FirmwareMirror.instance = instance;
    }

    public static FirmwareMirror getInstance() {
        return instance;
    }

    public enum Type implements ServiceType {FIRMWARE_MIRROR}

    public interface FirmwareApi {
        String getVersion() throws ServiceException;
    }

    public String getVersion() throws ServiceException {
        return getValue().getVersion();
    }
}
