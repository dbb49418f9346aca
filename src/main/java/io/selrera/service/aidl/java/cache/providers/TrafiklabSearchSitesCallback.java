/*
 * Carries search results from one process to another over binder: a receiver extends Stub and
 * implements onSitesFound and onComplete, and a sender gets a Proxy through asInterface and calls
 * the same methods. Both calls are one-way, so the sender gets no return value and no remote
 * exception. Each call is written as an interface token followed by its arguments, and onTransact
 * must read them back in the same order under the same code number.
 */
package io.selrera.service.aidl.java.cache.providers;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import java.util.List;

/**
 * One-way binder callback: TrafiklabProviderParceler implements it on the side that waits for the answer,
 * and the other side calls it with the result.
 */
public interface TrafiklabSearchSitesCallback extends IInterface {
    /**
     * items may be null when the sender passed null, because createTypedArrayList rebuilds a list
     * written as null as null.
     */
    void onSitesFound(List<io.selrera.service.aidl.java.aidl.cache.providers.TrafiklabProviderParceler.TrafiklabStopParcel> items) throws RemoteException;

    void onComplete() throws RemoteException;

    abstract class Stub extends Binder implements TrafiklabSearchSitesCallback {
        private static final String DESCRIPTOR = "io.selrera.service.aidl.java.cache.providers.TrafiklabSearchSitesCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder and the object itself when it lives in this process, so
         * calls skip parceling; otherwise it returns a Proxy.
         */
        public static TrafiklabSearchSitesCallback asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof TrafiklabSearchSitesCallback ? (TrafiklabSearchSitesCallback) iin : new Proxy(obj);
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
                    // Each element is rebuilt through the parcelable's CREATOR, in the order
                    // writeTypedList wrote them.
                    List<io.selrera.service.aidl.java.aidl.cache.providers.TrafiklabProviderParceler.TrafiklabStopParcel> _items = data.createTypedArrayList(io.selrera.service.aidl.java.aidl.cache.providers.TrafiklabProviderParceler.TrafiklabStopParcel.CREATOR);
                    onSitesFound(_items);
                    return true;
                }
                case 2: {
                    data.enforceInterface(DESCRIPTOR);
                    onComplete();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements TrafiklabSearchSitesCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onSitesFound(List<io.selrera.service.aidl.java.aidl.cache.providers.TrafiklabProviderParceler.TrafiklabStopParcel> items) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedList(items);
                    // One-way calls to the same binder run one at a time in the order sent, so an
                    // onComplete sent after the last onSitesFound is handled after it.
                    remote.transact(1, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onComplete() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(2, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }
}
