/*
 * Defines the entry binder of the service and its Binder plumbing: one call, getButtons, returns
 * an array of TypedBinder parcelables. Clients wrap the raw binder with Stub.asInterface and call
 * getButtons through a Proxy, which sends transaction 1. The stub answers it by writing the array
 * as a typed array. The descriptor, the code 1 and the typed-array encoding must stay the same on
 * both sides.
 */
package io.selrera.service.aidl.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The one binder FlicService hands out: getButtons lists every sub-service binder under its mirror type name.
 */
public interface FlicServiceAidl extends IInterface {
    io.selrera.service.aidl.aidl.TypedBinder[] getButtons() throws RemoteException;

    abstract class Stub extends Binder implements FlicServiceAidl {
        /**
         * Acts as the interface token, written by the proxy and checked on every call; it must
         * match the string the service side registers.
         */
        private static final String DESCRIPTOR = "io.selrera.service.aidl.remote.FlicServiceAidl";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null gives null, a binder from this process gives the stub itself, and any other binder
         * gets a new Proxy.
         */
        public static FlicServiceAidl asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof FlicServiceAidl ? (FlicServiceAidl) iin : new Proxy(obj);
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
                    io.selrera.service.aidl.aidl.TypedBinder[] _result = getButtons();
                    reply.writeNoException();
                    // Flags 0 writes each element plainly; a null array is written as a length of
                    // -1.
                    reply.writeTypedArray(_result, 0);
                    return true;
                }
            }
            // Any code other than 1 and the interface query falls back to Binder's default
            // handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements FlicServiceAidl {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public io.selrera.service.aidl.aidl.TypedBinder[] getButtons() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(1, _data, _reply, 0);
                    _reply.readException();
                    // Rebuilds the array through the TypedBinder creator; a null array sent by the
                    // stub comes back as null here, not as an empty array.
                    return _reply.createTypedArray(io.selrera.service.aidl.aidl.TypedBinder.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /** The same stub under the name that some callers use. */
    abstract class FlicServiceStub extends Stub {
    }
}
