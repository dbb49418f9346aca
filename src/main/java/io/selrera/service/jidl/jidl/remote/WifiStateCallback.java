/*
 * Receives Wi-Fi state updates over the RPC binder and rebuilds them as WiFiMirror.State objects.
 * onTransact reads a state ordinal and an optional byte payload from the parcel, checks both, and
 * passes the result to the subclass's onWifiState.
 */
package io.selrera.service.jidl.jidl.remote;

import io.selrera.rpc.Parcel;
import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.Binder;
import io.selrera.rpc.jidl.IBinder;
import io.selrera.rpc.jidl.IInterface;
import io.selrera.rpc.jidl.OneWay;
import io.selrera.service.jidl.mirrors.services.WiFiMirror;

import java.io.ByteArrayOutputStream;

public interface WifiStateCallback extends IInterface {
    @OneWay
    void onWifiState(WiFiMirror.State state) throws RemoteException;

    abstract class Stub extends Binder implements WifiStateCallback {
        @Override
        protected Parcel onTransact(int code, Parcel data, int flags) throws RemoteException {
            switch (code) {
                case 0:
                    // The state travels as an ordinal into WiFiState.values(), so the sender must
                    // use the same enum order. An ordinal of -1, or of values().length, throws
                    // IllegalArgumentException before any handler runs.
                    int ordinal = data.readInt();
                    WiFiMirror.State.WiFiState[] states = WiFiMirror.State.WiFiState.values();
                    if (ordinal < 0 || ordinal >= states.length) {
                        throw new IllegalArgumentException("Unknown WiFi state: " + ordinal);
                    }
                    WiFiMirror.State.WiFiState s = states[ordinal];
                    byte[] payload = null;
                    // A false flag leaves payload null. A true flag followed by a length of 3
                    // reads three bytes into a 3-element array, while a length of 0 yields an
                    // empty array rather than null.
                    if (data.readBoolean()) {
                        int len = data.readInt();
                        if (len < 0) {
                            throw new IllegalArgumentException("Invalid payload length: " + len);
                        }
                        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                        for (int i = 0; i < len; i++) {
                            buffer.write(data.readByte());
                        }
                        payload = buffer.toByteArray();
                    }
                    onWifiState(new WiFiMirror.State(s, payload));
                    return new Parcel();
            }
            return super.onTransact(code, data, flags);

        }
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
