/*
 * Receiving side for scan events. A subclass of Stub implements the eight one-way methods, and
 * onTransact turns each incoming command from 0 to 7 into one of them after reading its arguments
 * from the request in order. Every handled command answers with an empty Parcel, in line with the
 * OneWay marking on all eight methods. Commands outside that range go to Binder's own handling.
 */
package io.selrera.service.jidl.jidl.remote;

import io.selrera.rpc.Parcel;
import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.Binder;
import io.selrera.rpc.jidl.IBinder;
import io.selrera.rpc.jidl.IInterface;
import io.selrera.rpc.jidl.OneWay;

public interface ScanEvents extends IInterface {
    abstract class Stub extends Binder implements ScanEvents {
        @Override
        protected Parcel onTransact(int command, Parcel data, int flags) throws RemoteException {
            switch (command) {
                case 0:
                    // Java evaluates arguments left to right, so the four reads run as boolean,
                    // int, boolean, boolean and must match the sender's write order.
                    onDeviceFound(data.readBoolean(), data.readInt(), data.readBoolean(), data.readBoolean());
                    return new Parcel();
                case 1:
                    onDeviceLost(data.readBoolean(), data.readInt(), data.readBoolean(), data.readBoolean());
                    return new Parcel();
                case 2:
                    onScanError(data.readBoolean(), data.readInt(), data.readBoolean(), data.readBoolean());
                    return new Parcel();
                case 3:
                    // Command 3 expects five values, one boolean more than commands 0 to 2.
                    onDeviceUpdated(data.readBoolean(), data.readInt(), data.readBoolean(), data.readBoolean(), data.readBoolean());
                    return new Parcel();
                case 4:
                    onScanFinished();
                    return new Parcel();
                case 5:
                    // Command 5 carries a single string instead of the flags and int used by the
                    // device events.
                    onDeviceRemoved(data.readString());
                    return new Parcel();
                case 6:
                    onScanStateChanged(data.readInt());
                    return new Parcel();
                case 7:
                    onModeChanged(data.readInt());
                    return new Parcel();
            }
            return super.onTransact(command, data, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    @OneWay
    void onDeviceFound(boolean bonded, int RSSI, boolean lowpower, boolean extended) throws RemoteException;

    @OneWay
    void onDeviceUpdated(boolean bonded, int RSSI, boolean lowpower, boolean high, boolean lastRSSI) throws RemoteException;

    @OneWay
    void onScanFinished() throws RemoteException;

    @OneWay
    void onDeviceLost(boolean bonded, int outer, boolean firmware, boolean invalid) throws RemoteException;

    @OneWay
    void onScanError(boolean bonded, int errors, boolean cancelled, boolean failed) throws RemoteException;

    @OneWay
    void onDeviceRemoved(String bdAddr) throws RemoteException;

    @OneWay
    void onScanStateChanged(int status) throws RemoteException;

    @OneWay
    void onModeChanged(int mode) throws RemoteException;
}
