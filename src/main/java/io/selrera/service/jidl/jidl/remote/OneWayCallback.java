/*
 * Receives status events over the RPC binder: a finish signal, message, warning and debug text,
 * and an int failure reason. A caller subclasses Stub, and onTransact maps each transaction code
 * to one handler, reading that handler's single argument, if it has one, from the request parcel.
 */
package io.selrera.service.jidl.jidl.remote;

import io.selrera.rpc.Parcel;
import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.Binder;
import io.selrera.rpc.jidl.IBinder;
import io.selrera.rpc.jidl.IInterface;
import io.selrera.rpc.jidl.OneWay;

public interface OneWayCallback extends IInterface {
    @OneWay
    void onFinished() throws RemoteException;
    @OneWay
    void onMessage(String message) throws RemoteException;
    @OneWay
    void onWarning(String warning) throws RemoteException;
    @OneWay
    void onDebug(String debug) throws RemoteException;
    @OneWay
    void onFailed(int reason) throws RemoteException;

    abstract class Stub extends Binder implements OneWayCallback {
        @Override
        protected Parcel onTransact(int code, Parcel data, int flags) throws RemoteException {
            // Codes 0 to 4 follow the interface's method order. Codes 1 to 3 each read one string
            // and code 4 reads an int. Other codes go to Binder's onTransact.
            switch (code) {
                case 0:
                    onFinished();
                    return new Parcel();
                case 1:
                    onMessage(data.readString());
                    return new Parcel();
                case 2:
                    onWarning(data.readString());
                    return new Parcel();
                case 3:
                    onDebug(data.readString());
                    return new Parcel();
                case 4:
                    onFailed(data.readInt());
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
