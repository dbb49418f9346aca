/*
 * Defines a synchronous binder contract for configuring a provider service and for asking it for
 * channels, groups and users, where each request carries a key, a count and a callback binder that
 * results come back through. A service extends Stub and implements the seven methods. A client
 * turns the service's IBinder into an ISlackProvider with Stub.asInterface, which gives the
 * service object itself in the same process and a Proxy anywhere else. Each Proxy method writes
 * the interface token and its arguments into a pooled Parcel, transacts under a fixed code and
 * blocks for the reply. Stub.onTransact checks the token, reads the arguments back in the same
 * order and calls the implementation. Codes 1 to 7 follow the declaration order, and both sides
 * must agree on code, argument order and descriptor string.
 */
package io.selrera.service.aidl.java.cache.providers;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import io.selrera.service.aidl.java.aidl.cache.providers.SlackProviderParceler;

/**
 * The descriptor is "ISlackProvider". Both ends compare that exact string,
 * so it must not change with the Java name.
 */
public interface ISlackProvider extends IInterface {
        /**
         * Sent as three strings under code 1 and passed through as read, so a null string on the
         * client side arrives as null.
         */
        void authorize(String clientId, String clientSecret, String accessToken) throws RemoteException;
        /**
         * The callback travels as a binder, so the implementation receives an object that calls
         * back into the client's process; a null callback arrives as null.
         */
        void subscribe(String key, int count, ISlackGetChannelsCallback callback) throws RemoteException;
        void requestGroups(String key, int count, SlackGetGroupsCallback callback) throws RemoteException;
        void requestUsers(String key, int count, SlackGetUsersCallback callback) throws RemoteException;
        void setDisabled(boolean disabled) throws RemoteException;
        void unauthorize() throws RemoteException;
        void setConfig(SlackProviderParceler.SlackSettingsParcel settings) throws RemoteException;
    public static abstract class Stub extends Binder implements ISlackProvider {
        public Stub() {
            // Registers this object under the descriptor, so that queryLocalInterface made in the
            // same process returns the object itself.
            this.attachInterface(this, "io.selrera.service.aidl.java.cache.providers.ISlackProvider");
        }
        public static ISlackProvider asInterface(IBinder obj) {
            // A null binder yields null rather than a Proxy around nothing.
            if (obj == null) return null;
            IInterface iInterface = obj.queryLocalInterface("io.selrera.service.aidl.java.cache.providers.ISlackProvider");
            // A local match is used directly, so calls skip parcelling and run on the caller's
            // thread; any other binder is wrapped in a Proxy. The string here must equal the one
            // given to attachInterface or local objects are never found.
            return iInterface instanceof ISlackProvider ? (ISlackProvider) iInterface : new Proxy(obj);
        }
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // IBinder.INTERFACE_TRANSACTION
                case INTERFACE_TRANSACTION:
                    // The framework's descriptor query is answered before any token check, because
                    // that request carries no interface token.
                    reply.writeString("io.selrera.service.aidl.java.cache.providers.ISlackProvider");
                    return true;
            }
            switch (code) {
                case 1: {
                    // enforceInterface reads the token the Proxy wrote first and throws if it
                    // names another interface, so it must run before any argument is read.
                    data.enforceInterface("io.selrera.service.aidl.java.cache.providers.ISlackProvider");
                    // Java evaluates arguments left to right, so the strings are read in the order
                    // the Proxy writes them: clientId, clientSecret, accessToken.
                    this.authorize(data.readString(), data.readString(), data.readString());
                    // Marks success in the reply; the Proxy's readException consumes this header
                    // before returning.
                    reply.writeNoException();
                    return true;
                }
                case 2: {
                    data.enforceInterface("io.selrera.service.aidl.java.cache.providers.ISlackProvider");
                    // Reads key, count and binder in the Proxy's write order; asInterface turns a
                    // null binder into a null callback and a remote binder into a Proxy back to
                    // the caller.
                    this.subscribe(data.readString(), data.readInt(), io.selrera.service.aidl.java.cache.providers.ISlackGetChannelsCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case 3: {
                    data.enforceInterface("io.selrera.service.aidl.java.cache.providers.ISlackProvider");
                    // Same layout as code 2, but the binder is wrapped as a
                    // SlackGetGroupsCallback.
                    this.requestGroups(data.readString(), data.readInt(), SlackGetGroupsCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case 4: {
                    data.enforceInterface("io.selrera.service.aidl.java.cache.providers.ISlackProvider");
                    this.requestUsers(data.readString(), data.readInt(), SlackGetUsersCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case 5: {
                    data.enforceInterface("io.selrera.service.aidl.java.cache.providers.ISlackProvider");
                    // The Proxy sends true as 1 and false as 0; any non-zero int is taken as true.
                    this.setDisabled(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                }
                case 6: {
                    data.enforceInterface("io.selrera.service.aidl.java.cache.providers.ISlackProvider");
                    this.unauthorize();
                    reply.writeNoException();
                    return true;
                }
                case 7: {
                    data.enforceInterface("io.selrera.service.aidl.java.cache.providers.ISlackProvider");
                    // A leading int marks presence: 0 means the Proxy had null and setConfig
                    // receives null; otherwise the class's CREATOR reads the fields writeToParcel
                    // wrote, building a new object in this process.
                    SlackProviderParceler.SlackSettingsParcel settings = data.readInt() != 0 ? (SlackProviderParceler.SlackSettingsParcel) SlackProviderParceler.SlackSettingsParcel.CREATOR.createFromParcel(data) : null;
                    this.setConfig(settings);
                    reply.writeNoException();
                    return true;
                }
            }
            // Unknown codes go to Binder's default handling, which also serves the framework's
            // built-in transactions.
            return super.onTransact(code, data, reply, flags);
        }
        @Override
    public IBinder asBinder() {return (IBinder) this;}
        private static class Proxy implements ISlackProvider {
            /**
             * The binder every call is sent through; set once in the constructor.
             */
            private IBinder remote;
            Proxy(IBinder obj) {
                this.remote = obj;
            }
        @Override
        public IBinder asBinder() {
                // Returns the wrapped binder, so passing this Proxy into another call forwards the
                // original remote object.
                return this.remote;
            }
        @Override
        public void authorize(String clientId, String clientSecret, String accessToken) throws RemoteException {
                android.os.Parcel data = Parcel.obtain();
                // Both parcels come from Android's pool and are returned in finally, so they are
                // recycled even when transact or readException throws.
                android.os.Parcel reply = Parcel.obtain();
                
                try {
                    data.writeInterfaceToken("io.selrera.service.aidl.java.cache.providers.ISlackProvider");
                    data.writeString(clientId);
                    data.writeString(clientSecret);
                    data.writeString(accessToken);
                    // Flags 0 makes the call synchronous: transact blocks until the Stub has run
                    // authorize and written its reply.
                    this.remote.transact(1, data, reply, 0);
                    // Rethrows, in this process, an exception the remote side recorded in the
                    // reply; on success it only consumes the no-exception header.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        @Override
        public void subscribe(String key, int count, ISlackGetChannelsCallback callback) throws RemoteException {
                android.os.Parcel data = Parcel.obtain();
                android.os.Parcel reply = Parcel.obtain();
                
                try {
                    data.writeInterfaceToken("io.selrera.service.aidl.java.cache.providers.ISlackProvider");
                    data.writeString(key);
                    data.writeInt(count);
                    IBinder binder;
                    // A null callback is written as a null binder, which the Stub turns back into
                    // null rather than failing here.
                    if(callback != null) binder = callback.asBinder(); else binder = null;
                    data.writeStrongBinder(binder);
                    this.remote.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        @Override
        public void requestGroups(String key, int count, SlackGetGroupsCallback callback) throws RemoteException {
                android.os.Parcel data = Parcel.obtain();
                android.os.Parcel reply = Parcel.obtain();
                
                try {
                    data.writeInterfaceToken("io.selrera.service.aidl.java.cache.providers.ISlackProvider");
                    data.writeString(key);
                    data.writeInt(count);
                    IBinder binder;
                    if(callback != null) binder = callback.asBinder(); else binder = null;
                    data.writeStrongBinder(binder);
                    // Code 3 must match the requestGroups case in onTransact, and key, count and
                    // binder are written in the order that case reads them.
                    this.remote.transact(3, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        @Override
        public void requestUsers(String key, int count, SlackGetUsersCallback callback) throws RemoteException {
                android.os.Parcel data = Parcel.obtain();
                android.os.Parcel reply = Parcel.obtain();
                
                try {
                    data.writeInterfaceToken("io.selrera.service.aidl.java.cache.providers.ISlackProvider");
                    data.writeString(key);
                    data.writeInt(count);
                    IBinder binder;
                    if(callback != null) binder = callback.asBinder(); else binder = null;
                    data.writeStrongBinder(binder);
                    this.remote.transact(4, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        @Override
        public void setDisabled(boolean disabled) throws RemoteException {
                android.os.Parcel data = Parcel.obtain();
                android.os.Parcel reply = Parcel.obtain();
                
                try {
                    data.writeInterfaceToken("io.selrera.service.aidl.java.cache.providers.ISlackProvider");
                    // Booleans cross as ints: 1 for true, 0 for false.
                    data.writeInt(disabled ? 1 : 0);
                    this.remote.transact(5, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        @Override
        public void unauthorize() throws RemoteException {
                android.os.Parcel data = Parcel.obtain();
                android.os.Parcel reply = Parcel.obtain();
                
                try {
                    data.writeInterfaceToken("io.selrera.service.aidl.java.cache.providers.ISlackProvider");
                    // Carries only the interface token, since unauthorize takes no arguments.
                    this.remote.transact(6, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        @Override
        public void setConfig(SlackProviderParceler.SlackSettingsParcel settings) throws RemoteException {
                android.os.Parcel data = Parcel.obtain();
                android.os.Parcel reply = Parcel.obtain();
                
                try {
                    data.writeInterfaceToken("io.selrera.service.aidl.java.cache.providers.ISlackProvider");
                    // The presence marker lets the Stub tell null from a parcel: null sends a
                    // single int 0 and nothing more.
                    if(settings != null) {
                        data.writeInt(1);
                        // Flags 0 asks for plain serialization rather than the return-value form.
                        settings.writeToParcel(data, 0);
                    }
                    else {
                        data.writeInt(0);
                    }
                    this.remote.transact(7, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
