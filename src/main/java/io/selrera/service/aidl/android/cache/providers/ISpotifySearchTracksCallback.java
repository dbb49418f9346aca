/*
 * Defines a two-method callback interface whose calls are one-way binder transactions. The side
 * that wants results passes a Stub as a binder. The other side wraps it through asInterface and
 * calls it. The Proxy sends each call with FLAG_ONEWAY and no reply parcel, so the caller
 * continues without waiting and gets no exception back from the remote method. onTransact rebuilds
 * the typed list or just dispatches onFinished.
 */
package io.selrera.service.aidl.android.cache.providers;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import java.util.List;

/**
 * One-way binder callback: SpotifyProviderParceler implements it on the side that waits for the answer,
 * and the other side calls it with the result.
 */
public interface ISpotifySearchTracksCallback extends IInterface {
    void onTracksReceived(List<io.selrera.service.aidl.android.aidl.cache.providers.SpotifyProviderParceler.Playlist> playlists) throws RemoteException;

    void onFinished() throws RemoteException;

    abstract class Stub extends Binder implements ISpotifySearchTracksCallback {
        /**
         * Written as the token of each call and checked by enforceInterface. The sending and
         * receiving processes must use the same string.
         */
        private static final String DESCRIPTOR = "io.selrera.service.aidl.android.cache.providers.ISpotifySearchTracksCallback";

        public Stub() {
            // Registers this object under DESCRIPTOR so asInterface in the same process returns it
            // directly.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for null, the local Stub for a binder in this process, and otherwise a
         * Proxy.
         */
        public static ISpotifySearchTracksCallback asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof ISpotifySearchTracksCallback ? (ISpotifySearchTracksCallback) iin : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answers the framework's interface query with DESCRIPTOR.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes 1 and 2 must match those the Proxy sends for onTracksReceived and onFinished.
            switch (code) {
                case 1: {
                    data.enforceInterface(DESCRIPTOR);
                    // Rebuilds the list written by writeTypedList, one element per entry through
                    // the Playlist CREATOR. A list sent as null comes back as null.
                    List<io.selrera.service.aidl.android.aidl.cache.providers.SpotifyProviderParceler.Playlist> _playlists = data.createTypedArrayList(io.selrera.service.aidl.android.aidl.cache.providers.SpotifyProviderParceler.Playlist.CREATOR);
                    onTracksReceived(_playlists);
                    // No writeNoException here: one-way transactions carry no reply, so there is
                    // nothing to write.
                    return true;
                }
                case 2: {
                    data.enforceInterface(DESCRIPTOR);
                    onFinished();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ISpotifySearchTracksCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onTracksReceived(List<io.selrera.service.aidl.android.aidl.cache.providers.SpotifyProviderParceler.Playlist> playlists) throws RemoteException {
                // Only a data parcel is obtained, because a one-way call returns no reply to read.
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // writeTypedList writes the element count and then each element. For example,
                    // two playlists become a count of 2 followed by two flattened entries.
                    _data.writeTypedList(playlists);
                    // FLAG_ONEWAY returns as soon as the transaction is queued. An exception
                    // thrown by the remote onTracksReceived never reaches this caller.
                    remote.transact(1, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onFinished() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Sent one-way like onTracksReceived, so the caller does not wait for the
                    // receiver to finish.
                    remote.transact(2, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }
}
