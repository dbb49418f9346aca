/*
 * Converts the settings, account data and live remote-provider object of the
 * SpotifyWebConnectProvider type to and from Android Parcels so they can cross a binder boundary.
 * parcelRemote and unparcelRemoteProvider mirror each other. The first wraps a local
 * RemoteProvider in an ISpotifyWebConnectProvider binder stub, and the second wraps a received
 * binder in a RemoteProvider that forwards every call back through it. Exceptions change form at
 * each hop: ServiceException on the provider side, RemoteException or IllegalStateException on the
 * binder side. Callback error enums travel as their ordinals. The nested Track, Album, Playlist
 * and Device classes are the Parcelable records that search and device results use over the
 * binder, and every read must consume fields in exactly the order its write produced them.
 */
package io.selrera.service.aidl.java.aidl.cache.providers;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import io.selrera.core.Schema;
import io.selrera.core.java.services.Executor;
import io.selrera.parcel.ParcelHelper;
import io.selrera.service.ServiceException;
import io.selrera.service.aidl.aidl.cache.providers.ProviderParceler;
import io.selrera.service.aidl.java.cache.providers.ISpotifyWebConnectProvider;
import io.selrera.service.aidl.java.cache.providers.SpotifyWebConnectProviderGetDevicesCallback;
import io.selrera.service.aidl.java.cache.providers.SpotifyWebConnectProviderRefreshCallback;
import io.selrera.service.aidl.java.cache.providers.SpotifySearchMediaCallback;
import io.selrera.service.java.cache.providers.SpotifyWebConnectProvider;
import io.selrera.settings.java.providers.SpotifyWebConnectProviderSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Each parcel method has an unparcel partner: parcelSettings with unparcelSettings, parcelData
 * with unparcelProviderData, parcelRemote with unparcelRemoteProvider. Call the reader on a Parcel
 * positioned where the matching write began, because Parcel reads are positional.
 */
public class SpotifyWebConnectProviderParceler implements ProviderParceler<SpotifyWebConnectProviderSettings, SpotifyWebConnectProvider.SpotifyAccount, SpotifyWebConnectProvider.RemoteProvider> {
    // The settings carry no data over the parcel; reading creates a fresh instance.
    public static class SettingsHolder implements Parcelable {
        /**
         * The public constructor stores whatever it is given, null included. The Parcel
         * constructor always assigns a newly built instance, so a holder read from a parcel never
         * has a null settings field.
         */
        public final SpotifyWebConnectProviderSettings settings;

        public SettingsHolder(SpotifyWebConnectProviderSettings settings) {
            this.settings = settings;
        }

        @Override
        public int describeContents() {
            // Zero because the holder writes no file descriptors into the parcel.
            return 0;
        }

        /**
         * Left empty so the holder adds no payload bytes of its own. Any field added here needs a
         * matching read, in the same order, in the Parcel constructor below.
         */
        @Override
        public void writeToParcel(Parcel out, int flags) {

        }

        /**
         * Used by unparcelSettings, and by the Parcelable convention in general, to rebuild a
         * holder through the protected Parcel constructor.
         */
        public static final Creator<SettingsHolder> CREATOR = new Creator<SettingsHolder>() {
            @Override
            public SettingsHolder createFromParcel(Parcel in) {
                return new SettingsHolder(in);
            }

            @Override
            public SettingsHolder[] newArray(int size) {
                return new SettingsHolder[size];
            }
        };

        /**
         * Reading nothing here keeps this constructor paired with the empty writeToParcel.
         * Consuming any bytes would eat into whatever value the sender wrote next in the same
         * parcel.
         */
        protected SettingsHolder(Parcel in) {
            this.settings = new SpotifyWebConnectProviderSettings();
        }
    }

    @Override
    public void parcelSettings(Parcel out, SpotifyWebConnectProviderSettings settings) {
        // Wraps the settings in a SettingsHolder and writes it with flags 0, the plain-write case
        // without the return-value flag.
        ParcelHelper.writeParcelable(out, new SettingsHolder(settings), 0);
    }

    @Override
    public SpotifyWebConnectProviderSettings unparcelSettings(Parcel in) {
        // Reads through SettingsHolder.CREATOR and unwraps the holder, so the result comes from
        // the holder's Parcel constructor and not from the sender's object.
        return ParcelHelper.readParcelable(in, SettingsHolder.CREATOR).settings;
    }

    @Override
    public void parcelData(Parcel out, SpotifyWebConnectProvider.SpotifyAccount accountData) {
        // Writes five strings in a fixed order: client id, client secret, access token, refresh
        // token, user name. unparcelProviderData reads them back by position, so reordering or
        // adding a field here needs the same change there. Parcel.writeString accepts null, and
        // readString returns it as null.
        out.writeString(accountData.getClientId());
        out.writeString(accountData.getClientSecret());
        out.writeString(accountData.getAccessToken());
        out.writeString(accountData.getRefreshToken());
        out.writeString(accountData.getUserName());
    }

    @Override
    public SpotifyWebConnectProvider.SpotifyAccount unparcelProviderData(Parcel in) {
        // These reads must stay in parcelData's write order. For example, swapping the first two
        // reads would make getClientId return the client secret and getClientSecret return the
        // client id.
        final String clientId = in.readString();
        final String clientSecret = in.readString();
        final String accessToken = in.readString();
        final String refreshToken = in.readString();
        final String userName = in.readString();
        // The anonymous SpotifyAccount's getters return the captured final locals. The result is
        // fixed at read time and keeps no reference to the parcel.
        return new SpotifyWebConnectProvider.SpotifyAccount() {
            @Override
            public String getClientId() {
                return clientId;
            }

            @Override
            public String getClientSecret() {
                return clientSecret;
            }

            @Override
            public String getAccessToken() {
                return accessToken;
            }

            @Override
            public String getRefreshToken() {
                return refreshToken;
            }

            @Override
            public String getUserName() {
                return userName;
            }
        };
    }

    @Override
    public void parcelRemote(Parcel out, final SpotifyWebConnectProvider.RemoteProvider remoteProvider) {
        // The written stub holds remoteProvider and runs the matching local method for each
        // incoming binder call. The receiving process turns this binder back into a RemoteProvider
        // in unparcelRemoteProvider, where the method names map in reverse.
        out.writeStrongInterface(new ISpotifyWebConnectProvider.SpotifyWebConnectProviderStub() {
            @Override
            public void authorize(String clientId, String clientSecret, String accessToken, String refreshToken) throws RemoteException {
                try {
                    remoteProvider.authorize(clientId, clientSecret, accessToken, refreshToken);
                } catch (ServiceException e) {
                    // The binder method declares only RemoteException, so ServiceException is
                    // rethrown as IllegalStateException carrying just e.toString(). The original
                    // exception object and its cause are not passed along. The proxy in
                    // unparcelRemoteProvider catches IllegalStateException and turns it back into
                    // ServiceException.
                    throw new IllegalStateException(e.toString());
                }
            }

            @Override
            public void setDisabled(boolean disabled) throws RemoteException {
                try {
                    remoteProvider.setDisabled(disabled);
                } catch (ServiceException e) {
                    throw new IllegalStateException(e.toString());
                }
            }

            @Override
            public void unauthorize() throws RemoteException {
                try {
                    remoteProvider.unauthorize();
                } catch (ServiceException e) {
                    throw new IllegalStateException(e.toString());
                }
            }

            @Override
            public void setSettings(SettingsHolder settings) throws RemoteException {
                try {
                    // The binder-side setSettings lands on the provider's bind with the settings
                    // taken out of the holder. In unparcelRemoteProvider, bind is routed into
                    // setSettings, so the two names name one operation seen from opposite ends.
                    remoteProvider.bind(settings.settings);
                } catch (ServiceException e) {
                    throw new IllegalStateException(e.toString());
                }
            }

            @Override
            public void setRefreshCallback(final SpotifyWebConnectProviderRefreshCallback refreshCallback) throws RemoteException {
                try {
                    // A setRefreshCallback call over the binder invokes remoteProvider.refresh
                    // with an adapter. Each success or error the provider reports through that
                    // adapter is forwarded to the binder callback in the calling process.
                    remoteProvider.refresh(new SpotifyWebConnectProvider.RemoteProvider.RefreshCallback() {
                        @Override
                        public void onSuccess() throws ServiceException {
                            try {
                                refreshCallback.onSuccess();
                            } catch (RemoteException | IllegalStateException e) {
                                // If the callback's binder call fails, for example with a
                                // RemoteException when the caller's process has died, the provider
                                // sees a ServiceException.
                                throw new ServiceException(e);
                            }
                        }

                        @Override
                        public void onError(SpotifyWebConnectProvider.RemoteProvider.RefreshCallback.Error error) throws ServiceException {
                            try {
                                // The error crosses as the enum's ordinal. The reader in
                                // unparcelRemoteProvider indexes RefreshCallback.Error.values()
                                // with it, so both ends need the same constant order. For example,
                                // the third constant is sent as 2 and read back as values()[2].
                                refreshCallback.onError(error.ordinal());
                            } catch (RemoteException | IllegalStateException e) {
                                throw new ServiceException(e);
                            }
                        }
                    });
                } catch (ServiceException e) {
                    throw new IllegalStateException(e.toString());
                }
            }

            @Override
            public void connect(String query, int searchType, final SpotifySearchMediaCallback callback) throws RemoteException {
                try {
                    // The binder method named connect is the search path. It passes query and
                    // searchType unchanged to remoteProvider.search, then converts the provider's
                    // results into parcelable lists before replying.
                    remoteProvider.search(query, searchType, new SpotifyWebConnectProvider.RemoteProvider.SearchMediaCallback() {
                        @Override
                        public void onError(Error error) throws ServiceException {
                            try {
                                callback.onError(error.ordinal());
                            } catch (RemoteException | IllegalStateException e) {
                                throw new ServiceException(e);
                            }
                        }

                        @Override
                        public void onResults(List<SpotifyWebConnectProvider.SpotifyTrack> spotifyTracks, List<SpotifyWebConnectProvider.SpotifyAlbum> spotifyAlbums, List<SpotifyWebConnectProvider.SpotifyArtist> spotifyArtists) throws ServiceException {
                            // Each source list is copied into a new ArrayList of the nested
                            // Parcelable types, element by element and in the same order. An empty
                            // source gives an empty list, and a null source list throws
                            // NullPointerException from the for-each loop before any reply is
                            // sent.
                            ArrayList<Track> tracks = new ArrayList<>();
                            ArrayList<Album> albums = new ArrayList<>();
                            ArrayList<Playlist> playlists = new ArrayList<>();
                            for (SpotifyWebConnectProvider.SpotifyTrack track : spotifyTracks) {
                                tracks.add(new Track(track.id, track.uri, track.name, track.artistName, track.duration, track.trackNumber));
                            }
                            for (SpotifyWebConnectProvider.SpotifyAlbum album : spotifyAlbums) {
                                albums.add(new Album(album.id, album.uri, album.name, album.artistName, album.imageUrl));
                            }
                            for (SpotifyWebConnectProvider.SpotifyArtist artist : spotifyArtists) {
                                playlists.add(new Playlist(artist.id, artist.uri, artist.name, artist.genre, artist.followers));
                            }
                            try {
                                // All three lists go out in a single callback call. A
                                // RemoteException or IllegalStateException from it reaches the
                                // provider as ServiceException.
                                callback.onResults(tracks, albums, playlists);
                            } catch (RemoteException | IllegalStateException e) {
                                throw new ServiceException(e);
                            }
                        }
                    });
                } catch (ServiceException e) {
                    throw new IllegalStateException(e.toString());
                }
            }

            @Override
            public void getDevices(final SpotifyWebConnectProviderGetDevicesCallback callback) throws RemoteException {
                try {
                    // getDevices on the binder maps to listDevices on the provider. Results and
                    // errors take the same adapter pattern as search.
                    remoteProvider.listDevices(new SpotifyWebConnectProvider.RemoteProvider.GetDevicesCallback() {
                        @Override
                        public void onError(Error error) throws ServiceException {
                            try {
                                callback.onError(error.ordinal());
                            } catch (RemoteException | IllegalStateException e) {
                                throw new ServiceException(e);
                            }
                        }

                        @Override
                        public void onDevices(List<SpotifyWebConnectProvider.SpotifyDevice> spotifyDevices) throws ServiceException {
                            // Builds one Device per provider device, in the list's order, before
                            // the single onDevices call.
                            ArrayList<Device> devices = new ArrayList<>();
                            for (SpotifyWebConnectProvider.SpotifyDevice device : spotifyDevices) {
                                devices.add(new Device(device.identifier, device.name, device.type, device.order, device.active));
                            }
                            try {
                                callback.onDevices(devices);
                            } catch (RemoteException | IllegalStateException e) {
                                throw new ServiceException(e);
                            }
                        }
                    });
                } catch (ServiceException e) {
                    throw new IllegalStateException(e.toString());
                }
            }
        });
    }

    @Override
    public SpotifyWebConnectProvider.RemoteProvider unparcelRemoteProvider(Parcel in) {
        // Reads the strong binder that parcelRemote wrote and wraps it with asInterface to get an
        // ISpotifyWebConnectProvider. The parcel must be positioned at that binder.
        final ISpotifyWebConnectProvider remoteProvider = ISpotifyWebConnectProvider.SpotifyWebConnectProviderStub.asInterface(in.readStrongBinder());
        // Each method of this RemoteProvider forwards to the binder under the reverse name mapping
        // of parcelRemote: bind to setSettings, refresh to setRefreshCallback, search to connect,
        // listDevices to getDevices.
        return new SpotifyWebConnectProvider.RemoteProvider() {
            @Override
            public void bind(Schema settings) throws ServiceException {
                // bind accepts any Schema but casts it to SpotifyWebConnectProviderSettings. Any
                // other Schema type throws ClassCastException before a binder call is made.
                setSettings((SpotifyWebConnectProviderSettings) settings);
            }

            @Override
            public void authorize(String clientId, String clientSecret, String accessToken, String refreshToken) throws ServiceException {
                try {
                    remoteProvider.authorize(clientId, clientSecret, accessToken, refreshToken);
                } catch (RemoteException | IllegalStateException e) {
                    throw new ServiceException(e);
                }
            }

            @Override
            public void setDisabled(boolean disabled) throws ServiceException {
                try {
                    remoteProvider.setDisabled(disabled);
                } catch (RemoteException | IllegalStateException e) {
                    throw new ServiceException(e);
                }
            }

            @Override
            public void unauthorize() throws ServiceException {
                try {
                    remoteProvider.unauthorize();
                } catch (RemoteException | IllegalStateException e) {
                    throw new ServiceException(e);
                }
            }

            // This method has no @Override, and bind is the entry point that routes here. Only
            // what SettingsHolder writes into the parcel reaches the other side.
            public void setSettings(SpotifyWebConnectProviderSettings settings) throws ServiceException {
                try {
                    remoteProvider.setSettings(new SettingsHolder(settings));
                } catch (RemoteException | IllegalStateException e) {
                    throw new ServiceException(e);
                }
            }

            @Override
            public void refresh(final RefreshCallback refreshCallback) throws ServiceException {
                try {
                    // The stub passed here receives the provider's refresh outcome back from the
                    // other process. Its methods turn ServiceException into IllegalStateException
                    // because they declare only RemoteException.
                    remoteProvider.setRefreshCallback(new SpotifyWebConnectProviderRefreshCallback.SpotifyWebConnectProviderRefreshCallbackStub() {
                        @Override
                        public void onSuccess() throws RemoteException {
                            try {
                                refreshCallback.onSuccess();
                            } catch (ServiceException e) {
                                throw new IllegalStateException(e.toString());
                            }
                        }

                        @Override
                        public void onError(int out) throws RemoteException {
                            try {
                                // values()[out] turns the ordinal back into the enum. An out value
                                // outside 0 to values().length - 1 throws
                                // ArrayIndexOutOfBoundsException, which the ServiceException catch
                                // here does not handle.
                                refreshCallback.onError(RefreshCallback.Error.values()[out]);
                            } catch (ServiceException e) {
                                throw new IllegalStateException(e.toString());
                            }
                        }
                    });
                } catch (RemoteException | IllegalStateException e) {
                    throw new ServiceException(e);
                }
            }

            @Override
            public void search(String query, int searchType, final SearchMediaCallback callback) throws ServiceException {
                try {
                    // search is carried by the binder method connect. query and searchType pass
                    // through unchanged, and the reply arrives on this
                    // SpotifySearchMediaCallback.Stub.
                    remoteProvider.connect(query, searchType, new SpotifySearchMediaCallback.Stub() {
                        @Override
                        public void onError(int out) throws RemoteException {
                            try {
                                callback.onError(SearchMediaCallback.Error.values()[out]);
                            } catch (ServiceException e) {
                                throw new IllegalStateException(e.toString());
                            }
                        }

                        @Override
                        public void onResults(List<Track> tracks, List<Album> albums, List<Playlist> playlists) throws RemoteException {
                            // Rebuilds the provider-side lists from the parcelable ones, one
                            // element per element and in the same order, then delivers all three
                            // in a single onResults call.
                            ArrayList<SpotifyWebConnectProvider.SpotifyTrack> spotifyTracks = new ArrayList<>();
                            ArrayList<SpotifyWebConnectProvider.SpotifyAlbum> spotifyAlbums = new ArrayList<>();
                            ArrayList<SpotifyWebConnectProvider.SpotifyArtist> spotifyArtists = new ArrayList<>();
                            for (Track track : tracks) {
                                spotifyTracks.add(new SpotifyWebConnectProvider.SpotifyTrack(track.id, track.uri, track.name, track.album, track.duration, track.trackNumber));
                            }
                            for (Album album : albums) {
                                spotifyAlbums.add(new SpotifyWebConnectProvider.SpotifyAlbum(album.id, album.uri, album.name, album.artist, album.coverUrl));
                            }
                            for (Playlist playlist : playlists) {
                                spotifyArtists.add(new SpotifyWebConnectProvider.SpotifyArtist(playlist.id, playlist.uri, playlist.name, playlist.owner, playlist.trackCount));
                            }
                            try {
                                callback.onResults(spotifyTracks, spotifyAlbums, spotifyArtists);
                            } catch (ServiceException e) {
                                throw new IllegalStateException(e.toString());
                            }
                        }
                    });
                } catch (RemoteException | IllegalStateException e) {
                    throw new ServiceException(e);
                }
            }

            @Override
            public void listDevices(final GetDevicesCallback devicesCallback) throws ServiceException {
                try {
                    // listDevices is carried by the binder method getDevices. The stub converts
                    // Device records back into provider devices, one per element and in order,
                    // before calling devicesCallback.
                    remoteProvider.getDevices(new SpotifyWebConnectProviderGetDevicesCallback.SpotifyWebConnectProviderGetDevicesCallbackStub() {
                        @Override
                        public void onDevices(List<Device> deviceParcels) throws RemoteException {
                            ArrayList<SpotifyWebConnectProvider.SpotifyDevice> devices = new ArrayList<>();
                            for (Device device : deviceParcels) {
                                devices.add(new SpotifyWebConnectProvider.SpotifyDevice(device.identifier, device.name, device.type, device.volume, device.isActive));
                            }
                            try {
                                devicesCallback.onDevices(devices);
                            } catch (ServiceException e) {
                                throw new IllegalStateException(e.toString());
                            }
                        }

                        @Override
                        public void onError(int out) throws RemoteException {
                            try {
                                // Uses the same ordinal convention as refresh.
                                // GetDevicesCallback.Error.values()[out] relies on the constant
                                // order that error.ordinal() used in parcelRemote.
                                devicesCallback.onError(GetDevicesCallback.Error.values()[out]);
                            } catch (ServiceException e) {
                                throw new IllegalStateException(e.toString());
                            }
                        }
                    });
                } catch (RemoteException | IllegalStateException e) {
                    throw new ServiceException(e);
                }
            }
        };
    }

    @Override
    public Executor.Provider.ProviderType getType() {
        // Fully qualified because the simple name SpotifyWebConnectProvider already refers to the
        // class imported from io.selrera.service.java.cache.providers in this file.
        return io.selrera.actions.java.providers.SpotifyWebConnectProvider.Type.SPOTIFY_WEB_CONNECT;
    }

    /**
     * Base for Track, Album and Playlist. It writes id, uri and name first. Each subclass calls
     * super.writeToParcel before writing its own fields, and each subclass Parcel constructor
     * calls super(in) before reading them, so the read order matches the write order.
     */
    public static abstract class MediaItem implements Parcelable {
        public final String id;
        public final String uri;
        public final String name;

        public MediaItem(String id, String uri, String name) {
            this.id = id;
            this.uri = uri;
            this.name = name;
        }

        /**
         * Reads the three base strings in writeToParcel's order. Subclass constructors rely on
         * this running first.
         */
        protected MediaItem(Parcel in) {
            id = in.readString();
            uri = in.readString();
            name = in.readString();
        }

        @Override
        public int describeContents() {
            // Zero because no file descriptors are written by this class or its subclasses.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(uri);
            dest.writeString(name);
        }
    }

    public static class Track extends MediaItem {
        /**
         * Rebuilds a Track through its Parcel constructor. newArray provides the typed array that
         * the Parcelable contract requires.
         */
        public static final Creator<Track> CREATOR = new Creator<Track>() {
            @Override
            public Track createFromParcel(Parcel in) {
                return new Track(in);
            }

            @Override
            public Track[] newArray(int size) {
                return new Track[size];
            }
        };
        public final String album;
        public final int duration;
        public final int trackNumber;

        public Track(String id, String uri, String name, String album, int duration, int trackNumber) {
            super(id, uri, name);
            this.album = album;
            this.duration = duration;
            this.trackNumber = trackNumber;
        }

        /**
         * After the base fields, reads album, duration and trackNumber in the same order that
         * writeToParcel appends them.
         */
        public Track(Parcel in) {
            super(in);
            this.album = in.readString();
            this.duration = in.readInt();
            this.trackNumber = in.readInt();
        }


        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(album);
            dest.writeInt(duration);
            dest.writeInt(trackNumber);
        }
    }

    public static class Album extends MediaItem {
        /**
         * Rebuilds an Album through its Parcel constructor.
         */
        public static final Creator<Album> CREATOR = new Creator<Album>() {
            @Override
            public Album createFromParcel(Parcel in) {
                return new Album(in);
            }

            @Override
            public Album[] newArray(int size) {
                return new Album[size];
            }
        };
        public final String artist;
        public final String coverUrl;

        public Album(String id ,String uri, String name, String artist, String coverUrl) {
            super(id, uri, name);
            this.artist = artist;
            this.coverUrl = coverUrl;
        }

        /**
         * After the base fields, reads artist and then coverUrl, matching the two writeString
         * calls in writeToParcel.
         */
        public Album(Parcel in) {
            super(in);
            this.artist = in.readString();
            this.coverUrl = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(artist);
            dest.writeString(coverUrl);
        }
    }

    public static class Playlist extends MediaItem {
        /**
         * Rebuilds a Playlist through its Parcel constructor.
         */
        public static final Creator<Playlist> CREATOR = new Creator<Playlist>() {
            @Override
            public Playlist createFromParcel(Parcel in) {
                return new Playlist(in);
            }

            @Override
            public Playlist[] newArray(int size) {
                return new Playlist[size];
            }
        };
        public final String owner;
        public final int trackCount;

        public Playlist(String id, String uri, String name, String owner, int trackCount) {
            super(id, uri, name);
            this.owner = owner;
            this.trackCount = trackCount;
        }

        /**
         * After the base fields, reads owner and then trackCount, mirroring writeToParcel.
         */
        public Playlist(Parcel in) {
            super(in);
            this.owner = in.readString();
            this.trackCount = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(owner);
            dest.writeInt(trackCount);
        }
    }

    /**
     * A Parcelable record for one entry in getDevices results. Fields travel in the order
     * identifier, name, type, volume, isActive, in both the Parcel constructor and writeToParcel.
     */
    public static class Device implements Parcelable {
        public static final Creator<Device> CREATOR = new Creator<Device>() {
            @Override
            public Device createFromParcel(Parcel in) {
                return new Device(in);
            }

            @Override
            public Device[] newArray(int size) {
                return new Device[size];
            }
        };
        public final String identifier;
        public final String name;
        public final String type;
        public final int volume;
        public final boolean isActive;

        public Device(String identifier, String name, String type, int volume, boolean isActive) {
            this.identifier = identifier;
            this.name = name;
            this.type = type;
            this.volume = volume;
            this.isActive = isActive;
        }

        protected Device(Parcel in) {
            identifier = in.readString();
            name = in.readString();
            type = in.readString();
            volume = in.readInt();
            // The boolean travels as one byte, 1 for true and 0 for false. Any byte other than 1
            // reads back as false.
            isActive = in.readByte() == 1;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(identifier);
            dest.writeString(name);
            dest.writeString(type);
            dest.writeInt(volume);
            dest.writeByte((byte) (isActive ? 1 : 0));

        }
    }
}
