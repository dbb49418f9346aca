/*
 * Exposes wired-network status and control as a service whose instance methods each forward to the
 * EthernetApi backend from ObservableValue.getValue(). Besides synchronous queries for connection
 * state and IP address, fetchStatus registers a StatusCallback that receives running state, IP and
 * current SSID. Like the other mirrors it declares no dependencies, initializes nothing, and is
 * reached through a static instance that stays null until setInstance is called.
 */
package io.selrera.service.jidl.mirrors.services;

import com.google.common.collect.ImmutableSet;
import io.selrera.core.service.Service2;
import io.selrera.core.service.Service2.ServiceType;
import io.selrera.service.ServiceException;
import io.selrera.service.mirrors.services.ObservableValue;

import java.util.Map;
import java.util.Set;

public class EthernetMirror extends ObservableValue<EthernetMirror, EthernetMirror.EthernetApi> {
    private static EthernetMirror instance;

    @Override
    public ServiceType getServiceType() {
        return Type.ETHERNET_MIRROR;
    }

    @Override
    public Set<? extends ServiceType> getDependencies() {
        return ImmutableSet.of();
    }

    @Override
    public void initialize(Map<? extends ServiceType, ? extends Service2<?>> map) {}

    public static EthernetMirror getInstance() {
        return instance;
    }

    public static void setInstance(EthernetMirror instance) {
        EthernetMirror.instance = instance;
    }

    public enum Type implements ServiceType {ETHERNET_MIRROR}

    public interface EthernetApi {
        boolean isConnected() throws ServiceException;

        String getIpAddress() throws ServiceException;

        void fetchStatus(String id, StatusCallback statusCallback) throws ServiceException;

        void connect(String ssid) throws ServiceException;
    }

    /**
     * Receives status pushed from the backend. In EthernetMirrorAdapter each remote onStateChanged
     * maps one-to-one onto onStatus, with the arguments in the same order.
     */
    public interface StatusCallback {
        void onStatus(boolean running, String ip, String currentSsid);
    }

    public boolean isConnected() throws ServiceException {
        return getValue().isConnected();
    }

    public String getIpAddress() throws ServiceException {
        return getValue().getIpAddress();
    }

    public void fetchStatus(String id, StatusCallback statusCallback) throws ServiceException {
        getValue().fetchStatus(id, statusCallback);
    }

    public void connect(String id) throws ServiceException {
        getValue().connect(id);
    }
}
