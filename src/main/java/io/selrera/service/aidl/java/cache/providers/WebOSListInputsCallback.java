/*
 * Returns the outcome of an input-listing request across processes: either a list of
 * WebOSAppParcel entries or an error signal that carries no data. The Proxy sends each call as a
 * one-way Binder transaction, serializing the list item by item with writeTypedList.
 * Stub.onTransact checks the token, rebuilds the list through WebOSAppParcel.CREATOR, and calls
 * the subclass's onInputsListed or onError.
 */
package io.selrera.service.aidl.java.cache.providers;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import io.selrera.service.aidl.java.aidl.cache.providers.WebOSProviderParceler.WebOSAppParcel;

import java.util.List;

public interface WebOSListInputsCallback extends IInterface {

    void onError() throws RemoteException;

    void onInputsListed(List<WebOSAppParcel> inputs) throws RemoteException;


    public static abstract class Stub extends Binder implements WebOSListInputsCallback {

        /**
         * Used by the side that produced the inputs; its calls neither wait for nor read a reply.
         */
        private static class Proxy implements WebOSListInputsCallback {
            private IBinder remote;
            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onInputsListed(List<WebOSAppParcel> inputs) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Writes a count followed by each element; a null list is sent as -1 and the
                    // receiver gets null back.
                    data.writeTypedList(inputs);
                    // One-way with no reply parcel: transact returns once the call is queued, and
                    // errors in the receiver stay there.
                    remote.transact(TRANSACTION_onInputsListed, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
            @Override
            public void onError() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_onError, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }

        /**
         * Must match the string the sender writes exactly, or enforceInterface rejects the call.
         */
        private static final String DESCRIPTOR = "io.selrera.service.aidl.java.cache.providers.IWebOSListInputsCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Gives null for a null binder, the local object for a binder in this process, and
         * otherwise a Proxy over the remote binder.
         */
        public static WebOSListInputsCallback asInterface(IBinder binder) {
            if (binder == null)
                return null;
            IInterface ii = binder.queryLocalInterface(DESCRIPTOR);
            if (ii != null && ii instanceof WebOSListInputsCallback)
                return (WebOSListInputsCallback) ii;
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * onInputsListed takes the first code and onError the next one; sender and receiver must
         * agree on this mapping.
         */
        static final int TRANSACTION_onInputsListed = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onError = IBinder.FIRST_CALL_TRANSACTION + 1;

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply,
                                  int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onInputsListed: {
                    data.enforceInterface(DESCRIPTOR);
                    // Creates a new list for the receiver using the element type's CREATOR; a
                    // count of 0 gives an empty list, and -1 gives null.
                    List<WebOSAppParcel> inputs = data.createTypedArrayList(WebOSAppParcel.CREATOR);
                    onInputsListed(inputs);
                    return true;
                }
                case TRANSACTION_onError: {
                    data.enforceInterface(DESCRIPTOR);
                    onError();
                    return true;
                }
            }
            // Codes not matched above go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
    };
}
