/*
 * Defines the binder contract through which another process hands its UiCallback to the serving
 * side. The only call, addUiListener, is two-way under code 1. Proxy writes the token and the
 * callback's binder, then blocks until the stub has run addUiListener and written a reply header.
 * On the serving side, the binder read from the parcel is turned back into a UiCallback by
 * UiCallback.Stub.asInterface, and that result is passed on.
 */
package io.selrera.service.aidl.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the UI service: the UI process registers its callback; UiService serves it.
 */
public interface ServiceHandle extends IInterface {
    void addUiListener(UiCallback uiCallback) throws RemoteException;

    abstract class Stub extends Binder implements ServiceHandle {
        /**
         * Token that the Proxy writes and the stub verifies. It must be identical in both
         * processes.
         */
        private static final String DESCRIPTOR = "io.selrera.service.aidl.remote.ServiceHandle";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ServiceHandle asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A same-process Stub is returned itself. Any other binder is wrapped in a Proxy.
            return iin instanceof ServiceHandle ? (ServiceHandle) iin : new Proxy(obj);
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
                case 1: {
                    data.enforceInterface(DESCRIPTOR);
                    // The strong binder written by the Proxy is read back and converted, so the
                    // server holds a callback it can invoke in the caller's process.
                    UiCallback _uiCallback = UiCallback.Stub.asInterface(data.readStrongBinder());
                    addUiListener(_uiCallback);
                    // Tells Proxy.readException that addUiListener completed without an exception.
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes other than 1 go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ServiceHandle {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void addUiListener(UiCallback uiCallback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is sent as a null binder rather than dereferenced. The stub
                    // then passes whatever UiCallback.Stub.asInterface makes of null.
                    _data.writeStrongBinder(uiCallback != null ? uiCallback.asBinder() : null);
                    // Flag 0 makes this a blocking call that waits for the reply.
                    remote.transact(1, _data, _reply, 0);
                    // Rethrows an exception that the serving side recorded in the reply.
                    _reply.readException();
                } finally {
                    // Both parcels are recycled even if transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
