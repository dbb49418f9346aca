/*
 * Declares a service whose value type is Object, so it carries no backend operations of its own,
 * together with value classes and enums for update, network and Wi-Fi state. getServiceType goes
 * through getMirrorType, which always returns UPDATE_MIRROR. As with the other mirrors there are
 * no dependencies, initialize does nothing, and a static field holds the shared instance, which is
 * null until setInstance.
 */
package io.selrera.service.jidl.mirrors.services;

import com.google.common.collect.ImmutableSet;
import io.selrera.core.service.Service2;
import io.selrera.core.service.Service2.ServiceType;
import io.selrera.service.mirrors.services.ObservableValue;

import java.util.Map;
import java.util.Set;

public class UpdateMirror extends ObservableValue<UpdateMirror, Object> {
    private static UpdateMirror instance;

    @Override
    public ServiceType getServiceType() {
        return getMirrorType();
    }

    /**
     * Declared to return Set<? extends Type>, a narrower type than the other mirrors use. This
     * still satisfies the override because Type implements ServiceType.
     */
    @Override
    public Set<? extends Type> getDependencies() {
        return ImmutableSet.of();
    }

    @Override
    public void initialize(Map<? extends ServiceType, ? extends Service2<?>> map) {}

    public static UpdateMirror getInstance() {
        return instance;
    }

    public static void setInstance(UpdateMirror instance) {
        UpdateMirror.instance = instance;
    }

    /**
     * Immutable holder, but the byte array is stored by reference, so later changes to the
     * caller's array are visible through data.
     */
    public static class UpdateInfo {
        public final byte[] data;
        public final boolean open;
        public final boolean enabled;
        public final boolean verified;
        public final String label;

        public UpdateInfo(byte[] data, boolean open, boolean enabled, boolean verified, String label) {
            this.data = data;
            this.open = open;
            this.enabled = enabled;
            this.verified = verified;
            this.label = label;
        }
    }

    /**
     * Carries only an error-code enum; no callback methods are declared in this interface.
     */
    public interface CheckInternetConnectionCallback {
        enum ErrorCode {
            NETWORK_ERROR,
            DNS_RESOLUTION_FAILED,
            CONNECTION_TIMEOUT,
            INVALID_HTTP_RESPONSE
        }
    }

    public interface UpdateCallback {
        enum Stage {
            DOWNLOADING,
            INSTALLING
        }
    }

    /**
     * The constructor takes connectionState first and ip second, the reverse of the order in which
     * the fields are declared.
     */
    public static class EthernetState {
        public final String ip;
        public final ConnectionState connectionState;

        public EthernetState(ConnectionState connectionState, String ip) {
            this.connectionState = connectionState;
            this.ip = ip;
        }

        public enum ConnectionState {
            DISCONNECTED,
            CONNECTED,
            UNKNOWN
        }
    }

    public interface UpdateApi {
        class Descriptor {
            public final byte[] data;
            public final boolean open;
            public final boolean enabled;
            public final boolean verified;
            public final int size;

            public Descriptor(byte[] data, boolean open, boolean enabled, boolean verified, int size) {
                this.data = data;
                this.open = open;
                this.enabled = enabled;
                this.verified = verified;
                this.size = size;
            }
        }
    }

    public interface ConnectWiFiCallback {
        enum Failure {FAIL, TIMEOUT, WRONG_PASSWORD}
    }

    /**
     * This ConnectionState adds CONNECTING, which EthernetState.ConnectionState lacks. The two
     * enums are distinct types, so moving between them needs an explicit mapping.
     */
    public static class WiFiState {
        public final ConnectionState state;
        public final byte[] data;
        public final String ip;

        public WiFiState(ConnectionState state, byte[] data, String ip) {
            this.state = state;
            this.data = data;
            this.ip = ip;
        }

        public enum ConnectionState {
            DISCONNECTED, CONNECTING, CONNECTED, UNKNOWN
        }
    }

    public enum Type implements ServiceType {UPDATE_MIRROR}

    public Type getMirrorType() {
        return Type.UPDATE_MIRROR;
    }
}
