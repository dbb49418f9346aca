/*
 * Defines a service interface that crosses process boundaries with five blocking calls. They
 * register a scan listener, refresh or remove a device by id, set a disabled flag, and add a
 * device described by a settings parcelable. Each Proxy method writes the interface token and its
 * arguments, sends a two-way transaction with codes 1 to 5, then reads the reply for an exception.
 * Stub.onTransact checks the token, rebuilds the arguments in the same order, calls the abstract
 * method and writes a no-exception marker. Listener arguments travel as binders and become
 * callback handles again on the receiving side through the callbacks' own asInterface.
 */
package io.selrera.service.aidl.java.cache.providers;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import io.selrera.service.aidl.java.aidl.cache.providers.SamsungMultiroomProviderParceler;

public interface ISamsungMultiroomProvider extends IInterface {
    public static abstract class Stub extends Binder implements ISamsungMultiroomProvider {
        private static class Proxy implements ISamsungMultiroomProvider {
            private IBinder remote;
            Proxy(IBinder remote) {
                this.remote = remote;
            }
            @Override
            public IBinder asBinder() {
                return remote;
            }
            @Override
            public void registerScanCallback(ISamsungMultiroomProviderScanCallback listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("io.selrera.service.aidl.java.cache.providers.ISamsungMultiroomProvider");
                    // A null listener is sent as a null binder; the receiving side's asInterface
                    // then returns null, so the implementation sees null rather than a Proxy.
                    IBinder iBinder = null;
                    if (listener != null) {
                        iBinder = listener.asBinder();
                    }
                    // writeStrongBinder passes a live reference, so the receiver can later call
                    // back into the listener in this process.
                    _data.writeStrongBinder(iBinder);
                    // Flags 0 make this a blocking call: transact waits until the remote
                    // onTransact finishes and has filled _reply.
                    this.remote.transact(1, _data, _reply, 0);
                    // readException rethrows an exception the remote side wrote into the reply; on
                    // success it consumes the marker that writeNoException left.
                    _reply.readException();
                } finally {
                    // Both Parcels are recycled in finally, so they return to the pool even when
                    // transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
            @Override
            public void refreshDevice(String id, ISamsungMultiroomProviderRefreshCallback listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("io.selrera.service.aidl.java.cache.providers.ISamsungMultiroomProvider");
                    // The id goes before the listener binder, and case 2 reads them back in that
                    // same order.
                    _data.writeString(id);
                    IBinder iBinder = null;
                    if (listener != null) {
                        iBinder = listener.asBinder();
                    }
                    _data.writeStrongBinder(iBinder);
                    this.remote.transact(2, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            @Override
            public void removeDevice(String id) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("io.selrera.service.aidl.java.cache.providers.ISamsungMultiroomProvider");
                    _data.writeString(id);
                    this.remote.transact(3, _data, _reply, 0);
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
                    _data.writeInterfaceToken("io.selrera.service.aidl.java.cache.providers.ISamsungMultiroomProvider");
                    _data.writeInt(disabled ? 1 : 0);
                    this.remote.transact(4, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            @Override
            public void addDevice(SamsungMultiroomProviderParceler.SettingsParcelable settings) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("io.selrera.service.aidl.java.cache.providers.ISamsungMultiroomProvider");
                    // A leading int marks presence: 1 followed by the settings fields, or 0 alone
                    // for null.
                    if (settings != null) {
                        _data.writeInt(1);
                        // Flags 0 request no special write behaviour from writeToParcel.
                        settings.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.remote.transact(5, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
        public Stub() {
            // Registration lets queryLocalInterface hand this object straight back to callers in
            // the same process.
            attachInterface(this, "io.selrera.service.aidl.java.cache.providers.ISamsungMultiroomProvider");
        }
        public static ISamsungMultiroomProvider asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("io.selrera.service.aidl.java.cache.providers.ISamsungMultiroomProvider");
            // A remote or non-matching binder is wrapped in a Proxy, so every call becomes a
            // blocking transaction.
            if (iin == null || !(iin instanceof ISamsungMultiroomProvider)) {
                return new Proxy(obj);
            }
            return (ISamsungMultiroomProvider) iin;
        }
        @Override
        public IBinder asBinder() {
            return this;
        }
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    data.enforceInterface("io.selrera.service.aidl.java.cache.providers.ISamsungMultiroomProvider");
                    // The binder read here is wrapped by the scan callback's asInterface, which
                    // gives a Proxy when the listener lives in another process.
                    registerScanCallback(ISamsungMultiroomProviderScanCallback.Stub.asInterface(data.readStrongBinder()));
                    // Reached only when the method returns normally; if it throws, this line is
                    // skipped and the binder framework reports the exception in the reply, where
                    // the Proxy's readException rethrows it.
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface("io.selrera.service.aidl.java.cache.providers.ISamsungMultiroomProvider");
                    // Arguments are read id first, then binder, mirroring refreshDevice in the
                    // Proxy.
                    refreshDevice(data.readString(), ISamsungMultiroomProviderRefreshCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface("io.selrera.service.aidl.java.cache.providers.ISamsungMultiroomProvider");
                    removeDevice(data.readString());
                    reply.writeNoException();
                    return true;
                case 4:
                    data.enforceInterface("io.selrera.service.aidl.java.cache.providers.ISamsungMultiroomProvider");
                    // Matches the 1 or 0 written by setDisabled in the Proxy.
                    setDisabled(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case 5:
                    data.enforceInterface("io.selrera.service.aidl.java.cache.providers.ISamsungMultiroomProvider");
                    // Example: a Proxy call with null settings writes only 0, so this reads 0 and
                    // passes null; with settings it reads 1 and lets CREATOR rebuild the object
                    // from the bytes that follow.
                    addDevice(data.readInt() != 0 ? SamsungMultiroomProviderParceler.SettingsParcelable.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString("io.selrera.service.aidl.java.cache.providers.ISamsungMultiroomProvider");
                    return true;
                default:
                    // Unknown codes fall through to Binder, which returns false for codes it does
                    // not handle.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
    void addDevice(SamsungMultiroomProviderParceler.SettingsParcelable settings) throws RemoteException;

    void refreshDevice(String id, ISamsungMultiroomProviderRefreshCallback listener) throws RemoteException;

    void registerScanCallback(ISamsungMultiroomProviderScanCallback listener) throws RemoteException;

    void removeDevice(String id) throws RemoteException;

    void setDisabled(boolean disabled) throws RemoteException;
}
