/*
 * Carries one Bluetooth log request across processes: the caller sends an id, a string and a
 * callback binder, and the service receives them as the arguments of runBTLogAction. Proxy writes
 * the token and the three values in a fixed order and blocks on transaction code 1, and
 * Stub.onTransact reads them back in that same order. The reply holds only a status, so any result
 * has to come back through the callback.
 */
package io.selrera.service.aidl.remote.services;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the Bluetooth log service; BTLogBinderStub serves it.
 */
public interface BTLogAidl extends IInterface {
    void runBTLogAction(String id, String base64, BTLogCallbackAidl callback) throws RemoteException;

    abstract class Stub extends Binder implements BTLogAidl {
        private static final String DESCRIPTOR = "io.selrera.service.aidl.remote.services.BTLogAidl";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static BTLogAidl asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof BTLogAidl ? (BTLogAidl) iin : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                // Reads id, then base64, then the binder, which is the order Proxy writes them;
                // changing either side alone shifts every value.
                case 1: {
                    data.enforceInterface(DESCRIPTOR);
                    String _id = data.readString();
                    String _base64 = data.readString();
                    // Gives a Proxy back to the caller's process, the caller's own Stub when both
                    // run in one process, or null when no callback was sent.
                    BTLogCallbackAidl _callback = BTLogCallbackAidl.Stub.asInterface(data.readStrongBinder());
                    runBTLogAction(_id, _base64, _callback);
                    // Written only after runBTLogAction returns, so the caller's transact stays
                    // blocked for the whole method.
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements BTLogAidl {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void runBTLogAction(String id, String base64, BTLogCallbackAidl callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(id);
                    _data.writeString(base64);
                    // A null callback is sent as a null binder, which asInterface on the receiving
                    // side turns back into null.
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(1, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
