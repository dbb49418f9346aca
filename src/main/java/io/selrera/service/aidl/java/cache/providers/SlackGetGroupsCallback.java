/*
 * Defines a one-way binder callback that delivers either a list of group entries or an int error
 * code to the process that created it; ISlackProvider.requestGroups takes one as its callback. The
 * receiving side extends Stub, and the sending side wraps the received binder with
 * Stub.asInterface and calls onGroups or onError on the Proxy, which queues the call and returns
 * without waiting. The descriptor names ISlackGetGroupsCallback rather than the Java interface,
 * and both ends must use the same string.
 */
package io.selrera.service.aidl.java.cache.providers;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import io.selrera.service.aidl.java.aidl.cache.providers.SlackProviderParceler;

import java.util.List;

public interface SlackGetGroupsCallback extends IInterface {
        void onGroups(List<SlackProviderParceler.GroupEntry> groups) throws RemoteException;
        void onError(int errorCode) throws RemoteException;
    public static abstract class Stub extends Binder implements SlackGetGroupsCallback {
        public Stub() {
            // Registering under the descriptor lets asInterface in the same process return this
            // object directly.
            this.attachInterface(this, "io.selrera.service.aidl.java.cache.providers.ISlackGetGroupsCallback");
        }
        public static SlackGetGroupsCallback asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iInterface = obj.queryLocalInterface("io.selrera.service.aidl.java.cache.providers.ISlackGetGroupsCallback");
            // A binder from another process is wrapped in a Proxy; a local one is called directly.
            return iInterface instanceof SlackGetGroupsCallback ? (SlackGetGroupsCallback) iInterface : new Proxy(obj);
        }
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // IBinder.INTERFACE_TRANSACTION
                case INTERFACE_TRANSACTION:
                    reply.writeString("io.selrera.service.aidl.java.cache.providers.ISlackGetGroupsCallback");
                    return true;
            }
            switch (code) {
                case 1: {
                    data.enforceInterface("io.selrera.service.aidl.java.cache.providers.ISlackGetGroupsCallback");
                    // A list sent as null by writeTypedList arrives as null and an empty list
                    // arrives empty; no reply is written because the caller does not wait.
                    this.onGroups(data.createTypedArrayList(SlackProviderParceler.GroupEntry.CREATOR));
                    return true;
                }
                case 2: {
                    data.enforceInterface("io.selrera.service.aidl.java.cache.providers.ISlackGetGroupsCallback");
                    // Code 2 carries only the error code after the token.
                    this.onError(data.readInt());
                    return true;
                }
            }
            // Other codes go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
        @Override
    public IBinder asBinder() {return (IBinder) this;}
        private static class Proxy implements SlackGetGroupsCallback {
            private IBinder remote;
            Proxy(IBinder obj) {
                this.remote = obj;
            }
        @Override
        public IBinder asBinder() {
                return this.remote;
            }
        @Override
        public void onGroups(List<SlackProviderParceler.GroupEntry> groups) throws RemoteException {
                // Only a data parcel is needed, since a one-way call has no reply.
                android.os.Parcel data = Parcel.obtain();
                
                try {
                    data.writeInterfaceToken("io.selrera.service.aidl.java.cache.providers.ISlackGetGroupsCallback");
                    data.writeTypedList(groups);
                    // FLAG_ONEWAY makes transact return once the call is queued, so the sender
                    // never learns whether onGroups ran or threw.
                    this.remote.transact(1, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // Recycled in finally so the pooled parcel is returned even if transact
                    // throws.
                    data.recycle();
                }
            }
        @Override
        public void onError(int errorCode) throws RemoteException {
                android.os.Parcel data = Parcel.obtain();
                
                try {
                    data.writeInterfaceToken("io.selrera.service.aidl.java.cache.providers.ISlackGetGroupsCallback");
                    data.writeInt(errorCode);
                    // Also one-way, so onError and onGroups may arrive at the receiver in the
                    // order they were sent but without any answer.
                    this.remote.transact(2, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
