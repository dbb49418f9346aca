/*
 * Defines a callback that crosses process boundaries and delivers either a list of channel entries
 * or an error carrying an int. The Proxy writes the list as a typed list under oneway code 1, and
 * the error under oneway code 2. Stub.onTransact rebuilds the list with the entry type's CREATOR
 * and passes it to onChannels on the concrete subclass. Stub.asInterface returns the local object
 * or a Proxy, depending on whether the binder lives in this process.
 */
package io.selrera.service.aidl.java.cache.providers;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import io.selrera.service.aidl.java.aidl.cache.providers.SlackProviderParceler;

import java.util.List;

public interface ISlackGetChannelsCallback extends IInterface {
    public static abstract class Stub extends Binder implements ISlackGetChannelsCallback {
        private static class Proxy implements ISlackGetChannelsCallback {
            private IBinder remote;
            Proxy(IBinder remote) {
                this.remote = remote;
            }
            @Override
            public IBinder asBinder() {
                return remote;
            }
            @Override
            public void onChannels(List<SlackProviderParceler.ChannelEntry> channels) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("io.selrera.service.aidl.java.cache.providers.ISlackGetChannelsCallback");
                    // writeTypedList writes the element count, or -1 for a null list, followed by
                    // each entry written through its own writeToParcel.
                    _data.writeTypedList(channels);
                    // Oneway: the caller continues at once, and a large list is still copied into
                    // the transaction before transact returns.
                    this.remote.transact(1, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // Recycling in finally frees the Parcel whether or not transact succeeds.
                    _data.recycle();
                }
            }
            @Override
            public void onError(int type) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("io.selrera.service.aidl.java.cache.providers.ISlackGetChannelsCallback");
                    _data.writeInt(type);
                    this.remote.transact(2, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
        public Stub() {
            // Registers this object so that asInterface gives same-process callers the object
            // itself.
            attachInterface(this, "io.selrera.service.aidl.java.cache.providers.ISlackGetChannelsCallback");
        }
        public static ISlackGetChannelsCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("io.selrera.service.aidl.java.cache.providers.ISlackGetChannelsCallback");
            // A remote binder is wrapped in a Proxy, so the list is marshalled instead of passed
            // by reference.
            if (iin == null || !(iin instanceof ISlackGetChannelsCallback)) {
                return new Proxy(obj);
            }
            return (ISlackGetChannelsCallback) iin;
        }
        @Override
        public IBinder asBinder() {
            return this;
        }
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    data.enforceInterface("io.selrera.service.aidl.java.cache.providers.ISlackGetChannelsCallback");
                    // createTypedArrayList reverses writeTypedList: a count of -1 gives null, 0
                    // gives an empty ArrayList, and otherwise CREATOR rebuilds each entry. The
                    // implementation therefore gets a new list, not the sender's instance.
                    onChannels(data.createTypedArrayList(SlackProviderParceler.ChannelEntry.CREATOR));
                    return true;
                case 2:
                    data.enforceInterface("io.selrera.service.aidl.java.cache.providers.ISlackGetChannelsCallback");
                    // The error int is read directly after the token, where onError in the Proxy
                    // put it.
                    onError(data.readInt());
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString("io.selrera.service.aidl.java.cache.providers.ISlackGetChannelsCallback");
                    return true;
                default:
                    // Unknown codes are left to Binder, which returns false for those it does not
                    // handle.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
    void onChannels(List<SlackProviderParceler.ChannelEntry> channels) throws RemoteException;

    void onError(int type) throws RemoteException;
}
