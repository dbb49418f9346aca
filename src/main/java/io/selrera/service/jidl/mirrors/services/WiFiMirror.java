/*
 * Exposes Wi-Fi control as a service whose instance methods forward to the WiFiApi backend
 * returned by ObservableValue.getValue(). Synchronous calls read state, connection and IP, while
 * scan, connect and watchState report results through callback interfaces declared here. Values
 * cross the boundary as small holders with final fields whose byte arrays are kept by reference.
 * The mirror declares no dependencies, leaves initialize empty, and is reached through a static
 * instance that is null until setInstance.
 */
package io.selrera.service.jidl.mirrors.services;

import com.google.common.collect.ImmutableSet;
import io.selrera.core.service.Service2;
import io.selrera.core.service.Service2.ServiceType;
import io.selrera.service.ServiceException;
import io.selrera.service.mirrors.services.ObservableValue;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class WiFiMirror extends ObservableValue<WiFiMirror, WiFiMirror.WiFiApi> {
    private static WiFiMirror instance;

    @Override
    public ServiceType getServiceType() {
        return Type.WIFI_MIRROR;
    }

    @Override
    public Set<? extends ServiceType> getDependencies() {
        return ImmutableSet.of();
    }

    @Override
    public void initialize(Map<? extends ServiceType, ? extends Service2<?>> map) {}

    public static WiFiMirror getInstance() {
        return instance;
    }

    public static void setInstance(WiFiMirror instance) {
        WiFiMirror.instance = instance;
    }

    public enum Type implements ServiceType {WIFI_MIRROR}

    public interface WiFiApi {
        State getState() throws ServiceException;

        void watchState(String id, StateCallback callback) throws ServiceException;

        void forget(String ssid) throws ServiceException;

        void scan(ScanCallback callback) throws ServiceException;

        void connect(NetworkInfo2 networkInfo2, ConnectCallback callback) throws ServiceException;

        void send(byte[] message) throws ServiceException;

        boolean isConnected() throws ServiceException;

        String getIpAddress() throws ServiceException;
    }

    public interface StateCallback {
        void onState(State state);
    }

    /**
     * Pairs a WiFiState value with raw bytes. Both fields are final, but the array itself can
     * still be changed by whoever holds a reference to it.
     */
    public static class State {
        public final WiFiMirror.State.WiFiState wifiState;
        public final byte[] data;

        public State(WiFiMirror.State.WiFiState wifiState, byte[] data) {
            this.wifiState = wifiState;
            this.data = data;
        }

        /**
         * Ordinal order runs from DISCONNECTED through COMPLETED and then UNKNOWN. Any code
         * relying on ordinal() or compareTo would change meaning if these constants were
         * reordered.
         */
        public enum WiFiState {
            DISCONNECTED,
            INACTIVE,
            SCANNING,
            AUTHENTICATING,
            ASSOCIATING,
            ASSOCIATED,
            FOUR_WAY_HANDSHAKE,
            GROUP_HANDSHAKE,
            COMPLETED,
            UNKNOWN,
        }
    }

    public interface ScanCallback {
        void onScanResults(List<ScanResult> outList);

        void onError();

        /**
         * Has the same five fields as UpdateMirror.UpdateApi.Descriptor but is a distinct class,
         * so converting between them means copying field by field.
         */
        class ScanResult {
            public final byte[] data;
            public final boolean open;
            public final boolean enabled;
            public final boolean verified;
            public final int size;

            public ScanResult(byte[] data, boolean open, boolean enabled, boolean verified, int size) {
                this.data = data;
                this.open = open;
                this.enabled = enabled;
                this.verified = verified;
                this.size = size;
            }
        }
    }

    /**
     * Immutable description of a network to join. label is a String, while data holds raw bytes
     * kept by reference.
     */
    public static class NetworkInfo2 {
        public final byte[] data;
        public final boolean open;
        public final boolean enabled;
        public final boolean verified;
        public final String label;

        public NetworkInfo2(byte[] data, boolean open, boolean enabled, boolean verified, String label) {
            this.data = data;
            this.open = open;
            this.enabled = enabled;
            this.verified = verified;
            this.label = label;
        }
    }

    /**
     * Reports a connect attempt's outcome as either onSuccess or onFailure with one Failure
     * reason. This Failure is a separate type from UpdateMirror.ConnectWiFiCallback.Failure, even
     * though their constants match.
     */
    public interface ConnectCallback {
        enum Failure {FAIL, TIMEOUT, WRONG_PASSWORD}

        void onFailure(Failure failure);

        void onSuccess();
    }

    public State getState() throws ServiceException {
        return getValue().getState();
    }

    public void watchState(String id, StateCallback stateCallback) throws ServiceException {
        getValue().watchState(id, stateCallback);
    }

    /**
     * Forwards its argument to WiFiApi.forget. WiFiApi has no separate unwatch method, so this is
     * the mirror's only way to reach forget.
     */
    public void unwatchState(String ssid) throws ServiceException {
        getValue().forget(ssid);
    }

    public void scan(ScanCallback callback) throws ServiceException {
        getValue().scan(callback);
    }

    public void connect(NetworkInfo2 networkInfo, ConnectCallback callback) throws ServiceException {
        getValue().connect(networkInfo, callback);
    }

    public void send(byte[] msg) throws ServiceException {
        getValue().send(msg);
    }

    public boolean isConnected() throws ServiceException {
        return getValue().isConnected();
    }

    public String getIpAddress() throws ServiceException {
        return getValue().getIpAddress();
    }
}
