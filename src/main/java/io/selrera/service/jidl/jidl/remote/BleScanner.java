/*
 * Client-side proxy for a remote scanner service whose devices are addressed by address strings.
 * Each method builds a fresh Parcel, writes its arguments in a fixed order and sends it through
 * the wrapped IBinder's invoke under its own command number. Only getState reads a reply, as one
 * int. The command numbers are not contiguous (0, 1, 2, 5, 7, 13, 15, 16, 17), so the receiving
 * side must match each method's code, not its position in the interface. The Proxy holds only the
 * binder, so calls share no state on this side.
 */
package io.selrera.service.jidl.jidl.remote;

import io.selrera.rpc.Parcel;
import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.Binder;
import io.selrera.rpc.jidl.IBinder;
import io.selrera.rpc.jidl.IInterface;

public interface BleScanner extends IInterface {
    abstract class Stub extends Binder implements BleScanner {
        public static BleScanner asInterface(IBinder binder) {
            return new Proxy(binder);
        }

        private static class Proxy implements BleScanner {
            private IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public void addListener(OneWayCallback callback) throws RemoteException {
                Parcel data = new Parcel();
                data.writeInterface(callback);
                // The callback is sent as an interface reference under command 0, and nothing is
                // read back.
                remote.invoke(0, data, 0);
            }

            @Override
            public void reset() throws RemoteException {
                Parcel data = new Parcel();
                remote.invoke(1, data, 0);
            }

            @Override
            public int getState(String bdAddr) throws RemoteException {
                Parcel data = new Parcel();
                data.writeString(bdAddr);
                // This is the only call here whose reply is read; the int is returned exactly as
                // the peer wrote it, with no mapping on this side.
                Parcel reply = remote.invoke(2, data, 0);
                return reply.readInt();
            }

            @Override
            public void startScan(String mode, String deviceName, boolean pinCodeSupport, boolean defaultPincode, boolean highTimeout, boolean backgroundOnly, boolean captureMode, ScanEvents events) throws RemoteException {
                Parcel data = new Parcel();
                data.writeString(mode);
                data.writeString(deviceName);
                data.writeBoolean(pinCodeSupport);
                data.writeBoolean(defaultPincode);
                data.writeBoolean(highTimeout);
                data.writeBoolean(backgroundOnly);
                data.writeBoolean(captureMode);
                data.writeInterface(events);
                remote.invoke(13, data, 0);
            }

            @Override
            public void pair(String bdAddr, String pinCode) throws RemoteException {
                Parcel data = new Parcel();
                data.writeString(bdAddr);
                data.writeString(pinCode);
                // The address goes first, then the PIN, as command 15; the reply is ignored.
                remote.invoke(15, data, 0);
            }

            @Override
            public void stopScan() throws RemoteException {
                Parcel data = new Parcel();
                remote.invoke(5, data, 0);
            }

            @Override
            public void forget(String bdAddr) throws RemoteException {
                Parcel data = new Parcel();
                data.writeString(bdAddr);
                remote.invoke(7, data, 0);
            }

            @Override
            public void setPowerMode(String bdAddr, boolean lowPower) throws RemoteException {
                Parcel data = new Parcel();
                data.writeString(bdAddr);
                data.writeBoolean(lowPower);
                // Command 17 carries the address, then the flag; setRange uses 16, so command
                // numbers do not follow declaration order.
                remote.invoke(17, data, 0);
            }

            @Override
            public void setRange(String bdAddr, int outer, int sensitivity) throws RemoteException {
                Parcel data = new Parcel();
                data.writeString(bdAddr);
                data.writeInt(outer);
                data.writeInt(sensitivity);
                remote.invoke(16, data, 0);
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }
    }

    void addListener(OneWayCallback callback) throws RemoteException;

    void reset() throws RemoteException;

    int getState(String bdAddr) throws RemoteException;

    void startScan(String mode, String deviceName, boolean highStrengthOnly, boolean limited, boolean extended, boolean quiet, boolean loadModel, ScanEvents events) throws RemoteException;

    void pair(String bdAddr, String pinCode) throws RemoteException;

    void stopScan() throws RemoteException;

    void forget(String bdAddr) throws RemoteException;

    void setPowerMode(String bdAddr, boolean lowPowerMode) throws RemoteException;

    void setRange(String bdAddr, int outer, int sensitivity) throws RemoteException;
}
