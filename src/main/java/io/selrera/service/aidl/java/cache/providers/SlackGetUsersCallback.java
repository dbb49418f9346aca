/*
 * Defines a one-way binder callback that delivers either a list of user entries or an int error
 * code to the process that created it; ISlackProvider.requestUsers takes one as its callback. The
 * receiver extends Stub, while the sender wraps the binder it was given with Stub.asInterface and
 * calls the Proxy, which sends each call without waiting for a reply. Its descriptor string is
 * ISlackGetUsersCallback, not the Java name, and the Proxy and Stub must both use it.
 */
package io.selrera.service.aidl.java.cache.providers;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import io.selrera.service.aidl.java.aidl.cache.providers.SlackProviderParceler;

import java.util.List;

public interface SlackGetUsersCallback extends IInterface {
        void onUsers(List<SlackProviderParceler.UserEntry> users) throws RemoteException;
        void onError(int errorCode) throws RemoteException;
    public static abstract class Stub extends Binder implements SlackGetUsersCallback {
        public Stub() {
            // attachInterface makes this object findable by queryLocalInterface under the
            // descriptor used throughout this file.
            this.attachInterface(this, "io.selrera.service.aidl.java.cache.providers.ISlackGetUsersCallback");
        }
        public static SlackGetUsersCallback asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iInterface = obj.queryLocalInterface("io.selrera.service.aidl.java.cache.providers.ISlackGetUsersCallback");
            // Returns the receiver itself in its own process and a Proxy otherwise.
            return iInterface instanceof SlackGetUsersCallback ? (SlackGetUsersCallback) iInterface : new Proxy(obj);
        }
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // IBinder.INTERFACE_TRANSACTION
                case INTERFACE_TRANSACTION:
                    reply.writeString("io.selrera.service.aidl.java.cache.providers.ISlackGetUsersCallback");
                    return true;
            }
            switch (code) {
                case 1: {
                    data.enforceInterface("io.selrera.service.aidl.java.cache.providers.ISlackGetUsersCallback");
                    // createTypedArrayList rebuilds each entry through UserEntry.CREATOR; a null
                    // list stays null. Nothing is written to reply, because the sender does not
                    // read one.
                    this.onUsers(data.createTypedArrayList(SlackProviderParceler.UserEntry.CREATOR));
                    return true;
                }
                case 2: {
                    data.enforceInterface("io.selrera.service.aidl.java.cache.providers.ISlackGetUsersCallback");
                    // The int error code is the only argument.
                    this.onError(data.readInt());
                    return true;
                }
            }
            // Unlisted codes fall back to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
        @Override
    public IBinder asBinder() {return (IBinder) this;}
        private static class Proxy implements SlackGetUsersCallback {
            private IBinder remote;
            Proxy(IBinder obj) {
                this.remote = obj;
            }
        @Override
        public IBinder asBinder() {
                return this.remote;
            }
        @Override
        public void onUsers(List<SlackProviderParceler.UserEntry> users) throws RemoteException {
                // A one-way call needs no reply parcel.
                android.os.Parcel data = Parcel.obtain();
                
                try {
                    data.writeInterfaceToken("io.selrera.service.aidl.java.cache.providers.ISlackGetUsersCallback");
                    // writeTypedList writes the count and then each entry, or -1 for a null list.
                    data.writeTypedList(users);
                    // FLAG_ONEWAY returns as soon as the call is queued; exceptions thrown by the
                    // receiver's onUsers never reach this caller.
                    this.remote.transact(1, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        @Override
        public void onError(int errorCode) throws RemoteException {
                android.os.Parcel data = Parcel.obtain();
                
                try {
                    data.writeInterfaceToken("io.selrera.service.aidl.java.cache.providers.ISlackGetUsersCallback");
                    data.writeInt(errorCode);
                    // Code 2 must stay the onError case in onTransact.
                    this.remote.transact(2, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
