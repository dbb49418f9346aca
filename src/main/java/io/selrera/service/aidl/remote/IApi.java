/*
 * Defines a single-call Binder interface that returns a version string, with a stub for the
 * serving side and a proxy for the calling side. A service subclasses ApiStub and implements
 * getVersion. A client passes the IBinder it holds to asInterface, which returns the object itself
 * when it lives in the same process and otherwise wraps it in ApiProxy. The proxy writes the
 * interface token, sends transaction code 1 and reads back either an exception or the string;
 * onTransact undoes those steps in the same order.
 */
package io.selrera.service.aidl.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IApi extends IInterface {

    String getVersion() throws RemoteException;

    abstract class ApiStub extends Binder implements IApi {
        /**
         * Interface token on the wire: the proxy keeps an identical copy, and enforceInterface in
         * onTransact rejects a call whose token differs.
         */
        private static final String DESCRIPTOR = "io.selrera.service.aidl.mirrors.services.IAPI";

        static final int TRANSACTION_getVersion = 1;

        public ApiStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IApi asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IApi) {
                return (IApi) iin;
            }

            return new ApiProxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getVersion:
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getVersion();
                    // The no-exception marker must come before the string, because the proxy's
                    // readException consumes it before readString.
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class ApiProxy implements IApi {
            private IBinder remoteBinder;

            ApiProxy(IBinder binder) {
                this.remoteBinder = binder;
            }

            @Override
            public IBinder asBinder() {
                return this.remoteBinder;
            }

            /**
             * Must equal the stub's DESCRIPTOR, since this is the token the stub checks.
             */
            private static final String DESCRIPTOR = "io.selrera.service.aidl.mirrors.services.IAPI";

            @Override
            public String getVersion() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.remoteBinder.transact(ApiStub.TRANSACTION_getVersion, data, reply, 0);
                    reply.readException();
                    _result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }
        }
    }
}
