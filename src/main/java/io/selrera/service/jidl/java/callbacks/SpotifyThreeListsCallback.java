/*
 * Delivers three lists of Track, Album and Playlist parcels in one call, or an int error code,
 * between RPC endpoints. Stub.asInterface wraps an IBinder in a Proxy. Proxy.onLists writes the
 * three lists one after another into one Parcel and invokes method 0 with flag 1, while onError
 * writes an int and invokes method 1. The receiving Stub subclass's onTransact reads the lists
 * back in the same order, calls its onLists and replies with an empty Parcel.
 */
package io.selrera.service.jidl.java.callbacks;

import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.IInterface;
import io.selrera.service.jidl.java.jidl.cache.providers.SpotifyWebConnectProviderParceler;

import java.util.List;

public interface SpotifyThreeListsCallback extends IInterface {

    void onLists(List<SpotifyWebConnectProviderParceler.Track> tracks, List<SpotifyWebConnectProviderParceler.Album> albums, List<SpotifyWebConnectProviderParceler.Playlist> playlists) throws RemoteException;

    void onError(int error) throws RemoteException;

    abstract class Stub extends io.selrera.rpc.jidl.Binder implements io.selrera.service.jidl.java.callbacks.SpotifyThreeListsCallback {

        public static io.selrera.service.jidl.java.callbacks.SpotifyThreeListsCallback asInterface(final io.selrera.rpc.jidl.IBinder binder) {
            return new io.selrera.service.jidl.java.callbacks.SpotifyThreeListsCallback.Stub.Proxy(binder);
        }

        @Override
        protected io.selrera.rpc.Parcel onTransact(int method, io.selrera.rpc.Parcel in, int flags) throws io.selrera.rpc.RemoteException {
            switch (method) {
                case 0: {
                    // The three reads run left to right, tracks, then albums, then playlists,
                    // matching the write order in Proxy.onLists; swapping any two would feed one
                    // element type's bytes to another type's CREATOR.
                    onLists(in.createTypedArrayList(io.selrera.service.jidl.java.jidl.cache.providers.SpotifyWebConnectProviderParceler.Track.CREATOR), in.createTypedArrayList(io.selrera.service.jidl.java.jidl.cache.providers.SpotifyWebConnectProviderParceler.Album.CREATOR), in.createTypedArrayList(io.selrera.service.jidl.java.jidl.cache.providers.SpotifyWebConnectProviderParceler.Playlist.CREATOR));
                    return new io.selrera.rpc.Parcel();
                }
                case 1: {
                    onError(in.readInt());
                    return new io.selrera.rpc.Parcel();
                }
                // Numbers other than 0 and 1 are passed to the base Binder.
                default: return super.onTransact(method, in, flags);
            }
        }

        @Override
        public io.selrera.rpc.jidl.IBinder asBinder() {
            return this;
        }

        private static class Proxy implements io.selrera.service.jidl.java.callbacks.SpotifyThreeListsCallback {

            private io.selrera.rpc.jidl.IBinder remote;

            public Proxy(final io.selrera.rpc.jidl.IBinder remote) {
                this.remote = remote;
            }

            @Override
            public io.selrera.rpc.jidl.IBinder asBinder() {
                return remote;
            }

            @Override
            public void onLists(List<SpotifyWebConnectProviderParceler.Track> tracks, List<SpotifyWebConnectProviderParceler.Album> albums, List<SpotifyWebConnectProviderParceler.Playlist> playlists) throws RemoteException {
                final io.selrera.rpc.Parcel __in = new io.selrera.rpc.Parcel();
                // Written in the order tracks, albums, playlists; the reader in case 0 depends on
                // this order to split the payload into three lists.
                __in.writeTypedList(tracks);
                __in.writeTypedList(albums);
                __in.writeTypedList(playlists);
                remote.invoke(0, __in, 1);
            }

            @Override
            public void onError(int error) throws RemoteException {
                final io.selrera.rpc.Parcel __in = new io.selrera.rpc.Parcel();
                __in.writeInt(error);
                remote.invoke(1, __in, 1);
            }
        }

    }
}
