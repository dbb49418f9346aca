/*
 * Defines a five-method binder contract and both of its ends. A caller holds a Proxy that turns
 * each call into a Parcel, tagged with the interface descriptor and a transaction code from 1 to
 * 5. The receiving side subclasses Stub, whose onTransact reads the arguments back and calls the
 * matching abstract method. asInterface picks which end a given IBinder gets. The codes, the
 * descriptor string and the argument order are shared by Proxy and onTransact, so they must change
 * together on both sides.
 */
package io.selrera.service.aidl.java.cache.providers;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import io.selrera.service.aidl.java.aidl.cache.providers.EcobeeProviderParceler;

/**
 * Two-way interface like IConfigProvider. Each call blocks until the remote returns, and remote
 * exceptions are rethrown by readException.
 */
public interface IEcobeeProvider extends IInterface {
    /**
     * Sent as transaction 1, carrying four strings followed by one long.
     */
    void authorize(String clientId, String clientSecret, String accessToken, String refreshToken, long expiresAt) throws RemoteException;

    /**
     * Sent as transaction 2. Only the callback's binder crosses, so a receiver in another process
     * gets a proxy to the callback, not the object itself.
     */
    void refresh(EcobeeProviderRefreshCallback callback) throws RemoteException;

    /**
     * Sent as transaction 3 as a single int.
     */
    void setDisabled(boolean disabled) throws RemoteException;

    /**
     * Sent as transaction 4 with nothing after the descriptor.
     */
    void unauthorize() throws RemoteException;

    /**
     * Sent as transaction 5. Settings may be null, and a leading int marker encodes that case.
     */
    void saveConfig(io.selrera.service.aidl.java.aidl.cache.providers.EcobeeProviderParceler.EcobeeSettingsParcel settings) throws RemoteException;

    /**
     * Receiving end: a subclass implements the five methods. The constructor registers this object
     * under the descriptor, so queryLocalInterface in asInterface finds it for callers in the same
     * process.
     */
    abstract class Stub extends Binder implements IEcobeeProvider {

        /**
         * Calling end around a remote binder. Every method follows the same steps: obtain parcels,
         * write token and arguments, transact, read the exception slot, recycle.
         */
        private static class Proxy implements IEcobeeProvider {
            /**
             * Target of every transact call and the value that asBinder returns.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void authorize(String clientId, String clientSecret, String accessToken, String refreshToken, long expiresAt) throws RemoteException {
                // Both parcels come from the pool and go back in the finally block, even when
                // transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The descriptor is IEcobeeProvider. enforceInterface in
                    // onTransact requires this exact string.
                    data.writeInterfaceToken("io.selrera.service.aidl.java.cache.providers.IEcobeeProvider");
                    // The five values are positional. Case 1 reads them back in the same order, so
                    // reordering either side alone silently swaps these values. A null string
                    // crosses as null.
                    data.writeString(clientId);
                    data.writeString(clientSecret);
                    data.writeString(accessToken);
                    data.writeString(refreshToken);
                    // Sent as a 64-bit long and read back with readLong. It is not narrowed to int
                    // anywhere on the way.
                    data.writeLong(expiresAt);
                    // Flags 0 makes this a two-way call, and the remote fills reply with either
                    // writeNoException or an exception record.
                    mRemote.transact(1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void refresh(EcobeeProviderRefreshCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("io.selrera.service.aidl.java.cache.providers.IEcobeeProvider");
                    // A null callback is sent as a null binder, and refresh then receives null on
                    // the other side.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Code 2 matches case 2 in onTransact, which wraps the received binder with
                    // EcobeeProviderRefreshCallback.Stub.asInterface.
                    mRemote.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setDisabled(boolean disabled) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("io.selrera.service.aidl.java.cache.providers.IEcobeeProvider");
                    // Booleans travel as an int, and any nonzero value reads back as true.
                    data.writeInt(disabled ? 1 : 0);
                    // Code 3 pairs with case 3, which turns the written 1 back into true.
                    mRemote.transact(3, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unauthorize() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("io.selrera.service.aidl.java.cache.providers.IEcobeeProvider");
                    // Only the token travels, and case 4 reads nothing after enforceInterface.
                    mRemote.transact(4, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void saveConfig(io.selrera.service.aidl.java.aidl.cache.providers.EcobeeProviderParceler.EcobeeSettingsParcel settings) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("io.selrera.service.aidl.java.cache.providers.IEcobeeProvider");
                    // 1/0 presence marker. Case 5 reads it to decide between createFromParcel and
                    // null.
                    if ((settings != null)) {
                        data.writeInt(1);
                        // The settings fields follow the marker directly, and
                        // CREATOR.createFromParcel in case 5 consumes them in the same layout.
                        settings.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    mRemote.transact(5, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

        }

        public Stub() {
            // Without this registration, queryLocalInterface would return null and even
            // same-process callers would be wrapped in a Proxy and go through transact.
            attachInterface(this, "io.selrera.service.aidl.java.cache.providers.IEcobeeProvider");
        }

        /**
         * Null binder gives null. A same-process binder returns the Stub itself, and anything else
         * gets a Proxy.
         */
        public static IEcobeeProvider asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("io.selrera.service.aidl.java.cache.providers.IEcobeeProvider");
            // The instanceof check sends any local object registered under this descriptor with
            // another type to the Proxy path instead of a bad cast.
            if (iin != null && iin instanceof IEcobeeProvider) {
                return (IEcobeeProvider) iin;
            }
            return new IEcobeeProvider.Stub.Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Cases must read arguments in the Proxy's write order. Only after the implementation
         * returns does writeNoException report success.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Descriptor query: replies with the descriptor string and reads nothing from
                // data.
                case INTERFACE_TRANSACTION:
                    reply.writeString("io.selrera.service.aidl.java.cache.providers.IEcobeeProvider");
                    return true;
                case 1:
                    // enforceInterface throws SecurityException when the token the caller wrote
                    // differs, so a descriptor mismatch fails before any argument is read.
                    data.enforceInterface("io.selrera.service.aidl.java.cache.providers.IEcobeeProvider");
                    String _arg01 = data.readString();
                    String _arg11 = data.readString();
                    String _arg2 = data.readString();
                    String _arg3 = data.readString();
                    long _arg4 = data.readLong();
                    this.authorize(_arg01, _arg11, _arg2, _arg3, _arg4);
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface("io.selrera.service.aidl.java.cache.providers.IEcobeeProvider");
                    // A null binder becomes a null callback. A binder from another process becomes
                    // a callback proxy, and a local one is returned as itself.
                    EcobeeProviderRefreshCallback _arg02 = io.selrera.service.aidl.java.cache.providers.EcobeeProviderRefreshCallback.Stub.asInterface(data.readStrongBinder());
                    this.refresh(_arg02);
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface("io.selrera.service.aidl.java.cache.providers.IEcobeeProvider");
                    boolean _arg12 = (0 != data.readInt());
                    this.setDisabled(_arg12);
                    reply.writeNoException();
                    return true;
                case 4:
                    data.enforceInterface("io.selrera.service.aidl.java.cache.providers.IEcobeeProvider");
                    this.unauthorize();
                    reply.writeNoException();
                    return true;
                case 5:
                    data.enforceInterface("io.selrera.service.aidl.java.cache.providers.IEcobeeProvider");
                    EcobeeProviderParceler.EcobeeSettingsParcel _arg5;
                    // Marker 0 means the caller passed null, and then nothing further is read from
                    // data.
                    if ((0 != data.readInt())) {
                        _arg5 = EcobeeProviderParceler.EcobeeSettingsParcel.CREATOR.createFromParcel(data);
                    } else {
                        _arg5 = null;
                    }
                    this.saveConfig(_arg5);
                    reply.writeNoException();
                    return true;
            }
            // Codes not listed here fall back to Binder.onTransact.
            return super.onTransact(code, data, reply, flags);
        }
    }
}
