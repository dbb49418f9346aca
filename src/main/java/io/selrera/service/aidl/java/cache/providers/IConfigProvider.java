/*
 * Lets one process manage another's configuration store over binder: starting a sync with a
 * ConfigProviderSyncCallback, deleting, putting or fetching one entry by id, putting a whole
 * settings parcel, and setting a disabled flag. Proxy, nested in Stub, writes the interface token
 * and arguments, sends code 1 for sync through 6 for putConfigs, and reads back a status.
 * Stub.onTransact checks the token, rebuilds the arguments and calls the local implementation.
 * getConfig is the only method that returns a value, which follows the status in the reply behind
 * a presence marker. The descriptor string is spelled out literally at every use, so all copies
 * must stay identical.
 */
package io.selrera.service.aidl.java.cache.providers;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Two-way interface. Every call blocks until the remote side returns, and an exception raised
 * there is rethrown by reply.readException().
 */
public interface IConfigProvider extends IInterface {
    /**
     * The callback crosses as a binder, so the implementation can call back into the caller
     * through it after sync returns.
     */
    void sync(ConfigProviderSyncCallback callback) throws RemoteException;

    void deleteConfig(String configId) throws RemoteException;

    void putConfig(io.selrera.service.aidl.java.aidl.cache.providers.ConfigProviderParceler.ConfigEntryParcel entry) throws RemoteException;

    /**
     * This returns null when the remote implementation returns null. The presence int in the reply
     * distinguishes that case from a real entry.
     */
    io.selrera.service.aidl.java.aidl.cache.providers.ConfigProviderParceler.ConfigEntryParcel getConfig(String configId) throws RemoteException;

    void setDisabled(boolean disabled) throws RemoteException;

    void putConfigs(io.selrera.service.aidl.java.aidl.cache.providers.ConfigProviderParceler.ConfigSettingsParcel settings) throws RemoteException;

    /**
     * Implementations subclass Stub and supply the six methods. The constructor registers the
     * object under the descriptor so that asInterface can return it to in-process callers.
     */
    abstract class Stub extends Binder implements IConfigProvider {

        private static class Proxy implements IConfigProvider {
            /**
             * This is the binder every call is sent through. asBinder returns it, so a Proxy
             * written with writeStrongBinder sends the underlying remote binder.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void sync(ConfigProviderSyncCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The descriptor is IConfigProvider. enforceInterface in
                    // onTransact rejects any other string, so renaming the Java type leaves the
                    // wire name as it is.
                    data.writeInterfaceToken("io.selrera.service.aidl.java.cache.providers.IConfigProvider");
                    // A null callback crosses as a null binder. On the receiving side asInterface
                    // turns it back into null, so sync gets null rather than a Proxy.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // The code must stay aligned with case 1 in onTransact. Renumbering only one
                    // side would dispatch calls to the wrong method.
                    mRemote.transact(1, data, reply, 0);
                    // Even void methods read the status. Otherwise a failure reported in the reply
                    // would go unnoticed by the caller.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void deleteConfig(String configId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("io.selrera.service.aidl.java.cache.providers.IConfigProvider");
                    // A null id is written as a null string and reaches deleteConfig as null.
                    data.writeString(configId);
                    mRemote.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void putConfig(io.selrera.service.aidl.java.aidl.cache.providers.ConfigProviderParceler.ConfigEntryParcel entry) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("io.selrera.service.aidl.java.cache.providers.IConfigProvider");
                    // Presence marker: 1 followed by the entry's fields, or 0 alone for null. Case
                    // 3 reads this marker before deciding whether to call createFromParcel.
                    if ((entry != null)) {
                        data.writeInt(1);
                        entry.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Code 3 is dispatched to case 3, which reads the marker and the entry in this
                    // order.
                    mRemote.transact(3, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public io.selrera.service.aidl.java.aidl.cache.providers.ConfigProviderParceler.ConfigEntryParcel getConfig(String configId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("io.selrera.service.aidl.java.cache.providers.IConfigProvider");
                    data.writeString(configId);
                    // Code 4 is the only transaction whose reply carries data beyond the status.
                    mRemote.transact(4, data, reply, 0);
                    reply.readException();
                    // Mirrors the marker written in case 4. Nonzero means a ConfigEntryParcel
                    // follows, and zero means the remote getConfig returned null.
                    return 0 != reply.readInt() ? io.selrera.service.aidl.java.aidl.cache.providers.ConfigProviderParceler.ConfigEntryParcel.CREATOR.createFromParcel(reply) : null;
                } finally {
                    // The return expression is evaluated before the finally block runs, so the
                    // entry is read out of the reply before the reply is recycled.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setDisabled(boolean disabled) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("io.selrera.service.aidl.java.cache.providers.IConfigProvider");
                    // Booleans travel as an int. The receiver treats any nonzero value as true,
                    // not just 1.
                    data.writeInt(disabled ? 1 : 0);
                    // The call blocks until the remote setDisabled returns.
                    mRemote.transact(5, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void putConfigs(io.selrera.service.aidl.java.aidl.cache.providers.ConfigProviderParceler.ConfigSettingsParcel settings) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("io.selrera.service.aidl.java.cache.providers.IConfigProvider");
                    // Same 1/0 presence marker as putConfig. Case 6 depends on it to tell a null
                    // ConfigSettingsParcel from an empty one.
                    if ((settings != null)) {
                        data.writeInt(1);
                        settings.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Code 6 routes to case 6, where the marker is read before CREATOR is
                    // consulted.
                    mRemote.transact(6, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

        }

        public Stub() {
            // Registering here is what allows queryLocalInterface in asInterface to hand back this
            // object without any parceling.
            attachInterface(this, "io.selrera.service.aidl.java.cache.providers.IConfigProvider");
        }

        /**
         * Null binder gives null. A same-process binder returns the Stub directly, and anything
         * else is wrapped in a Proxy.
         */
        public static IConfigProvider asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("io.selrera.service.aidl.java.cache.providers.IConfigProvider");
            // A local object registered under this descriptor that is not an IConfigProvider falls
            // through to a Proxy instead of failing the cast.
            if (iin != null && iin instanceof IConfigProvider) {
                return (IConfigProvider) iin;
            }
            // For a binder from another process, every call on the returned Proxy becomes a
            // blocking transact.
            return new IConfigProvider.Stub.Proxy(obj);
        }

        /**
         * The Stub is its own binder, so writing it with writeStrongBinder sends this object.
         */
        public IBinder asBinder() {
            return this;
        }

        /**
         * Every case must read arguments in the Proxy's write order. writeNoException comes first
         * so the Proxy's readException sees the status before any result.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // This answers the framework's descriptor query without a token check, so a client
                // can learn which interface a binder serves.
                case INTERFACE_TRANSACTION:
                    reply.writeString("io.selrera.service.aidl.java.cache.providers.IConfigProvider");
                    return true;
                case 1:
                    // enforceInterface consumes the token and throws on a mismatch, so a
                    // transaction meant for another interface never reaches sync.
                    data.enforceInterface("io.selrera.service.aidl.java.cache.providers.IConfigProvider");
                    // The callback binder is unwrapped through
                    // ConfigProviderSyncCallback.Stub.asInterface, and a null binder yields a null
                    // callback.
                    ConfigProviderSyncCallback _arg01 = io.selrera.service.aidl.java.cache.providers.ConfigProviderSyncCallback.Stub.asInterface(data.readStrongBinder());
                    this.sync(_arg01);
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface("io.selrera.service.aidl.java.cache.providers.IConfigProvider");
                    // The id is read right after the token, in the same position deleteConfig's
                    // Proxy wrote it.
                    String _arg11 = data.readString();
                    this.deleteConfig(_arg11);
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface("io.selrera.service.aidl.java.cache.providers.IConfigProvider");
                    io.selrera.service.aidl.java.aidl.cache.providers.ConfigProviderParceler.ConfigEntryParcel _arg3;
                    if ((0 != data.readInt())) {
                        _arg3 = io.selrera.service.aidl.java.aidl.cache.providers.ConfigProviderParceler.ConfigEntryParcel.CREATOR.createFromParcel(data);
                    } else {
                        _arg3 = null;
                    }
                    // putConfig receives null when the caller passed null, because marker 0
                    // skipped createFromParcel.
                    this.putConfig(_arg3);
                    reply.writeNoException();
                    return true;
                case 4:
                    data.enforceInterface("io.selrera.service.aidl.java.cache.providers.IConfigProvider");
                    String _arg12 = data.readString();
                    // getConfig runs to completion before anything is written to the reply.
                    io.selrera.service.aidl.java.aidl.cache.providers.ConfigProviderParceler.ConfigEntryParcel _result = this.getConfig(_arg12);
                    reply.writeNoException();
                    if ((_result != null)) {
                        reply.writeInt(1);
                        // Flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, marking this as a
                        // return value. The Proxy writes arguments with 0.
                        _result.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    // Nothing more is appended after the result, so the Proxy reads exactly the
                    // status, the marker and the optional entry.
                    return true;
                case 5:
                    data.enforceInterface("io.selrera.service.aidl.java.cache.providers.IConfigProvider");
                    boolean _arg13 = (0 != data.readInt());
                    this.setDisabled(_arg13);
                    reply.writeNoException();
                    return true;
                case 6:
                    data.enforceInterface("io.selrera.service.aidl.java.cache.providers.IConfigProvider");
                    io.selrera.service.aidl.java.aidl.cache.providers.ConfigProviderParceler.ConfigSettingsParcel _arg4;
                    if ((0 != data.readInt())) {
                        _arg4 = io.selrera.service.aidl.java.aidl.cache.providers.ConfigProviderParceler.ConfigSettingsParcel.CREATOR.createFromParcel(data);
                    } else {
                        _arg4 = null;
                    }
                    // putConfigs receives null when the marker was 0.
                    this.putConfigs(_arg4);
                    reply.writeNoException();
                    return true;
            }
            // Unknown codes fall back to Binder.onTransact, which handles the framework's built-in
            // codes and returns false for the rest.
            return super.onTransact(code, data, reply, flags);
        }
    }
}
