/*
 * Declares a blocking binder contract for four commands, with both ends of its wire format: a stub
 * that the serving side subclasses, and a proxy that asInterface hands out when the binder is in
 * another process. A proxy call writes the interface token and the arguments into a fresh parcel,
 * sends them with a two-way transact, and then reads only the exception status from the reply,
 * because no method returns a value. The stub's onTransact checks the token, reads the arguments
 * back in the same order and calls the matching abstract method. Both sides must agree on the
 * descriptor string, the argument order and the transaction codes.
 */
package io.selrera.service.aidl.android.cache.providers;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import io.selrera.service.aidl.android.aidl.cache.providers.TaskerProviderParceler;

/**
 * Binder interface whose calls are all two-way and blocking. Each transaction code is fixed by
 * method: 1 checkInstalled, 2 sendRequest, 3 setDisabled, 4 setProviderInfo. Stub and proxy must
 * keep the same numbers and the same argument order.
 */
public interface ITaskerProvider extends IInterface {

    void checkInstalled() throws RemoteException;
    void sendRequest(String name, String eventName, int pressedCount) throws RemoteException;
    void setDisabled(boolean disabled) throws RemoteException;
    void setProviderInfo(TaskerProviderParceler.TaskerSettingsParcel settings) throws RemoteException;


    /**
     * The constructor registers the object under the descriptor, so queryLocalInterface on this
     * binder in the same process returns the object itself rather than a proxy.
     */
    abstract class TaskerProviderStub extends Binder implements ITaskerProvider {

        public TaskerProviderStub() {
            this.attachInterface(this, "io.selrera.service.aidl.android.cache.providers.ITaskerProvider");
        }

        /**
         * Returns null for a null binder. It returns the local implementation when the binder
         * belongs to this process and implements this interface, and otherwise wraps the binder in
         * a proxy, so in-process calls skip parceling altogether.
         */
        public static ITaskerProvider asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }

            IInterface iIn = obj.queryLocalInterface("io.selrera.service.aidl.android.cache.providers.ITaskerProvider");
            if (iIn != null && iIn instanceof ITaskerProvider) {
                return (ITaskerProvider) iIn;
            }

            return new TaskerProviderProxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // A caller can ask for the descriptor with INTERFACE_TRANSACTION; the reply holds
                // only that string, with no exception header.
                case INTERFACE_TRANSACTION:
                    reply.writeString("io.selrera.service.aidl.android.cache.providers.ITaskerProvider");
                    return true;

                case 1: {
                    // enforceInterface throws SecurityException when the leading token names
                    // another interface, so the reads below never run against a parcel built for a
                    // different contract.
                    data.enforceInterface("io.selrera.service.aidl.android.cache.providers.ITaskerProvider");
                    checkInstalled();
                    reply.writeNoException();
                    return true;
                }

                case 2: {
                    data.enforceInterface("io.selrera.service.aidl.android.cache.providers.ITaskerProvider");
                    // Reads must follow the proxy's write order of string, string, int; swapping
                    // the two strings would silently exchange name and eventName.
                    java.lang.String name = data.readString();
                    java.lang.String eventName = data.readString();
                    int pressedCount = data.readInt();
                    this.sendRequest(name, eventName, pressedCount);
                    reply.writeNoException();
                    return true;
                }

                case 3: {
                    data.enforceInterface("io.selrera.service.aidl.android.cache.providers.ITaskerProvider");
                    boolean disabled;
                    // Any nonzero int counts as true, and the proxy only ever sends 1 or 0.
                    disabled = data.readInt() != 0;
                    this.setDisabled(disabled);
                    reply.writeNoException();
                    return true;
                }

                case 4: {
                    data.enforceInterface("io.selrera.service.aidl.android.cache.providers.ITaskerProvider");
                    io.selrera.service.aidl.android.aidl.cache.providers.TaskerProviderParceler.TaskerSettingsParcel settings;
                    // A leading int tells whether a settings object follows; 0 means the caller
                    // passed null, and setProviderInfo then receives null.
                    if ((0 != data.readInt())) {
                        settings = io.selrera.service.aidl.android.aidl.cache.providers.TaskerProviderParceler.TaskerSettingsParcel.CREATOR.createFromParcel(data);
                    } else {
                        settings = null;
                    }
                    this.setProviderInfo(settings);
                    reply.writeNoException();
                    return true;
                }
            }

            // Codes not handled above go to Binder.onTransact, which returns false for codes it
            // does not recognize.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Every proxy method obtains a data parcel and a reply parcel and recycles both in
         * finally, so they go back to the pool even when transact throws.
         */
        private static class TaskerProviderProxy implements ITaskerProvider {

            private IBinder mRemote;

            TaskerProviderProxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void checkInstalled() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("io.selrera.service.aidl.android.cache.providers.ITaskerProvider");
                    // Flags 0 make this a two-way call, so the calling thread blocks until the
                    // remote onTransact has returned.
                    mRemote.transact(1, _data, _reply, 0);
                    // If the remote side wrote an exception into the reply, readException rethrows
                    // it here; after writeNoException it returns normally.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void sendRequest(java.lang.String name, java.lang.String eventName, int pressedCount) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("io.selrera.service.aidl.android.cache.providers.ITaskerProvider");
                    _data.writeString(name);
                    _data.writeString(eventName);
                    _data.writeInt(pressedCount);
                    mRemote.transact(2, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setDisabled(boolean disabled) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("io.selrera.service.aidl.android.cache.providers.ITaskerProvider");
                    // The boolean travels as an int: true becomes 1, and the stub reads it back as
                    // nonzero, giving true.
                    _data.writeInt(((disabled) ? (1) : (0)));
                    mRemote.transact(3, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setProviderInfo(io.selrera.service.aidl.android.aidl.cache.providers.TaskerProviderParceler.TaskerSettingsParcel parcel) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("io.selrera.service.aidl.android.cache.providers.ITaskerProvider");
                    // A null settings object is sent as a single 0. A non-null one is sent as 1
                    // followed by the fields from writeToParcel, which matches the stub's check on
                    // the first int.
                    if ((parcel != null)) {
                        _data.writeInt(1);
                        parcel.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(4, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

}
