/*
 * Converts a Spotify Web Connect provider's settings, account data and remote control interface to
 * and from Parcel form, so they can be passed between processes. Settings travel inside
 * SettingsParcel. Account fields travel as five strings in a fixed order. The remote provider
 * travels as a service stub whose calls are forwarded to a local RemoteProvider. On the receiving
 * side the binder is wrapped back into a RemoteProvider whose methods call the service. Its
 * callbacks rebuild local track, album, artist and device objects from the parcelable classes at
 * the end of the file. Callback errors cross as enum ordinals and are turned back into constants
 * by index.
 */
package io.selrera.service.jidl.java.jidl.cache.providers;

import io.selrera.core.Schema;
import io.selrera.core.java.services.Executor;
import io.selrera.rpc.Parcel;
import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.Parcelable;
import io.selrera.service.ServiceException;
import io.selrera.service.java.cache.providers.SpotifyWebConnectProvider;
import io.selrera.service.jidl.java.callbacks.SpotifyItemsCallback;
import io.selrera.service.jidl.java.callbacks.SpotifyThreeListsCallback;
import io.selrera.service.jidl.java.callbacks.SpotifyWebConnectProviderService;
import io.selrera.service.jidl.java.callbacks.SpotifySuccessErrorCallback;
import io.selrera.service.jidl.jidl.parcels.cache.providers.ProviderParceler;
import io.selrera.settings.java.providers.SpotifyWebConnectProviderSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Each parcel method has a matching unparcel method, and the unparcel method must read values in
 * the same order and shape that its partner writes them.
 */
public class SpotifyWebConnectProviderParceler implements ProviderParceler<SpotifyWebConnectProviderSettings, SpotifyWebConnectProvider.SpotifyAccount, SpotifyWebConnectProvider.RemoteProvider> {
    /**
     * Writes the settings with writeTypedObject. unparcelSettings reads them back through
     * SettingsParcel.CREATOR, so the two methods must keep using the same wrapper class.
     */
    @Override
    public void parcelSettings(Parcel parcel, final SpotifyWebConnectProviderSettings schema) {
        // Parcel through schema class
        parcel.writeTypedObject(new SettingsParcel(schema));
    }

    @Override
    public SpotifyWebConnectProviderSettings unparcelSettings(Parcel parcel) {
        // SettingsParcel's Parcel constructor builds a fresh default
        // SpotifyWebConnectProviderSettings, so the returned object holds default values, not
        // values read from the parcel.
        return parcel.readTypedObject(SettingsParcel.CREATOR).settings;
    }

    @Override
    public void parcelData(Parcel parcel, SpotifyWebConnectProvider.SpotifyAccount providerData) {
        // The five strings are written in this order: client id, secret, access token, refresh
        // token, user name. unparcelProviderData reads them back by position, so adding or
        // reordering a field means changing both methods together.
        parcel.writeString(providerData.getClientId());
        parcel.writeString(providerData.getClientSecret());
        parcel.writeString(providerData.getAccessToken());
        parcel.writeString(providerData.getRefreshToken());
        parcel.writeString(providerData.getUserName());
    }

    @Override
    public SpotifyWebConnectProvider.SpotifyAccount unparcelProviderData(Parcel parcel) {
        // Reads must follow parcelData's write order exactly. The values go into final locals
        // first so the anonymous account below can capture them.
        final String clientId = parcel.readString();
        final String clientSecret = parcel.readString();
        final String accessToken = parcel.readString();
        final String refreshToken = parcel.readString();
        final String userName = parcel.readString();
        // The anonymous account is a fixed snapshot: each getter returns the string captured at
        // read time, and nothing here can change it afterwards.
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
    public void parcelRemote(Parcel parcel, final SpotifyWebConnectProvider.RemoteProvider remoteProvider) {
        // The stub is the receiving end of calls from another process, and each method forwards to
        // remoteProvider. The stub methods declare only RemoteException, so a ServiceException
        // from the provider is rethrown wrapped in an unchecked RuntimeException.
        SpotifyWebConnectProviderService.Stub stub = new SpotifyWebConnectProviderService.Stub() {

            @Override
            public void authorize(String clientId, String clientSecret, String token, String refreshToken) throws RemoteException {
                try {
                    remoteProvider.authorize(clientId, clientSecret, token, refreshToken);
                } catch (ServiceException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void setDisabled(boolean disabled) throws RemoteException {
                try {
                    remoteProvider.setDisabled(disabled);
                } catch (ServiceException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void unauthorize() throws RemoteException {
                try {
                    remoteProvider.unauthorize();
                } catch (ServiceException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void setProviderConfig(final SettingsParcel settingsParcel) throws RemoteException {
                try {
                    // Settings arriving through setProviderConfig are passed to bind. On the proxy
                    // side, bind is also the entry point that sends settings, through setSettings.
                    remoteProvider.bind(settingsParcel.settings);
                } catch (ServiceException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void refresh(final SpotifySuccessErrorCallback callback) throws RemoteException {
                try {
                    // The remote SpotifySuccessErrorCallback is adapted to the provider's
                    // RefreshCallback. Here the direction is reversed: a RemoteException from the
                    // remote callback becomes a checked ServiceException for the provider.
                    remoteProvider.refresh(new SpotifyWebConnectProvider.RemoteProvider.RefreshCallback() {
                        @Override
                        public void onSuccess() throws ServiceException {
                          try {
                              callback.onSuccess();
                          } catch (RemoteException e) {
                              throw new ServiceException(e);
                          }
                        }

                        @Override
                        public void onError(final SpotifyWebConnectProvider.RemoteProvider.RefreshCallback.Error error) throws ServiceException {
                            try {
                                // The error crosses as its ordinal. The proxy turns it back with
                                // values()[error], so both sides rely on the constant order of the
                                // same Error enum; for example, the second constant travels as 1.
                                callback.onError(error.ordinal());
                            } catch (RemoteException e) {
                                throw new ServiceException(e);
                            }
                        }
                    });
                } catch (ServiceException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void searchMedia(String query, int limit, final SpotifyThreeListsCallback callback) throws RemoteException {
                try {
                    // query and limit are passed unchanged. Results and errors come back only
                    // through the adapter callback, never as a return value.
                    remoteProvider.search(query, limit, new SpotifyWebConnectProvider.RemoteProvider.SearchMediaCallback() {
                        @Override
                        public void onResults(List<SpotifyWebConnectProvider.SpotifyTrack> tracks, List<SpotifyWebConnectProvider.SpotifyAlbum> albums, List<SpotifyWebConnectProvider.SpotifyArtist> artists) throws ServiceException {
                            // The provider results are copied into parcelable objects before
                            // crossing. All three lists are filled before anything is sent.
                            ArrayList<Track> remoteTracks = new ArrayList<>();
                            ArrayList<Album> remoteAlbums = new ArrayList<>();
                            ArrayList<Playlist> remoteArtists = new ArrayList<>();
                            // Values are copied by position into Track's constructor: id, uri and
                            // name, then one string and two ints. The proxy's onLists reads the
                            // same slots back as album, duration and popularity.
                            for (SpotifyWebConnectProvider.SpotifyTrack res : tracks)
                                remoteTracks.add(new Track(res.id, res.uri, res.name, res.artistName, res.duration, res.trackNumber));
                            for (SpotifyWebConnectProvider.SpotifyAlbum res : albums)
                                remoteAlbums.add(new Album(res.id, res.uri, res.name, res.artistName, res.imageUrl));
                            // Artists are carried as Playlist parcelables, with genre and
                            // followers placed in the owner and trackCount slots.
                            for (SpotifyWebConnectProvider.SpotifyArtist res : artists)
                                remoteArtists.add(new Playlist(res.id, res.uri, res.name, res.genre, res.followers));
                            try {
                                // onLists runs once, with all three lists. If it throws
                                // RemoteException, the provider sees a ServiceException.
                                callback.onLists(remoteTracks, remoteAlbums, remoteArtists);
                            } catch (RemoteException e) {
                                throw new ServiceException(e);
                            }
                        }

                        @Override
                        public void onError(SpotifyWebConnectProvider.RemoteProvider.SearchMediaCallback.Error error) throws ServiceException {
                            try {
                                callback.onError(error.ordinal());
                            } catch (RemoteException e) {
                                throw new ServiceException(e);
                            }
                        }
                    });
                } catch (ServiceException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void getDevices(final SpotifyItemsCallback callback) throws RemoteException {
                try {
                    remoteProvider.listDevices(new SpotifyWebConnectProvider.RemoteProvider.GetDevicesCallback() {
                        @Override
                        public void onDevices(List<SpotifyWebConnectProvider.SpotifyDevice> devices) throws ServiceException {
                            // Builds the whole device list before calling onItems once. An empty
                            // devices list still produces a call with an empty list.
                            ArrayList<Device> remoteDevices = new ArrayList<>();
                            for (SpotifyWebConnectProvider.SpotifyDevice device : devices)
                                remoteDevices.add(new Device(device.identifier, device.name, device.type, device.order, device.active));
                            try {
                                callback.onItems(remoteDevices);
                            } catch (RemoteException e) {
                                throw new ServiceException(e);
                            }
                        }

                        @Override
                        public void onError(SpotifyWebConnectProvider.RemoteProvider.GetDevicesCallback.Error error) throws ServiceException {
                            try {
                                callback.onError(error.ordinal());
                            } catch (RemoteException e) {
                                throw new ServiceException(e);
                            }
                        }
                    });
                } catch (ServiceException e) {
                    throw new RuntimeException(e);
                }
            }
        };

        // Writes the stub as a binder. unparcelRemoteProvider reads it with readBinder and wraps
        // it with Stub.asInterface.
        parcel.writeInterface(stub);
    }

    @Override
    public SpotifyWebConnectProvider.RemoteProvider unparcelRemoteProvider(Parcel parcel) {
        // asInterface turns the binder into a service interface. Every method of the returned
        // RemoteProvider calls this one service instance and turns a RemoteException into a
        // ServiceException.
        final SpotifyWebConnectProviderService service = SpotifyWebConnectProviderService.Stub.asInterface(parcel.readBinder());
        return new SpotifyWebConnectProvider.RemoteProvider() {
            @Override
            public void bind(Schema schema) throws ServiceException {
                // bind needs a SpotifyWebConnectProviderSettings; any other Schema throws
                // ClassCastException before anything is sent.
                setSettings((SpotifyWebConnectProviderSettings) schema);
            }

            @Override
            public void authorize(String clientId, String clientSecret, String token, String refreshToken) throws ServiceException {
                try {
                    service.authorize(clientId, clientSecret, token, refreshToken);
                } catch (RemoteException e) {
                    throw new ServiceException(e);
                }
            }

            @Override
            public void setDisabled(boolean disabled) throws ServiceException {
                try {
                    service.setDisabled(disabled);
                } catch (RemoteException e) {
                    throw new ServiceException(e);
                }
            }

            @Override
            public void unauthorize() throws ServiceException {
                try {
                    service.unauthorize();
                } catch (RemoteException e) {
                    throw new ServiceException(e);
                }
            }

            // Not marked @Override; it is reached through bind after the cast.
            public void setSettings(SpotifyWebConnectProviderSettings settings) throws ServiceException {
                try {
                    // SettingsParcel.writeToParcel writes nothing, so the receiving stub's
                    // setProviderConfig gets a default-constructed settings object.
                    service.setProviderConfig(new SettingsParcel(settings));
                } catch (RemoteException e) {
                    throw new ServiceException(e);
                }
            }

            @Override
            public void refresh(RefreshCallback callback) throws ServiceException {
                try {
                    // The callback is exported as a stub so the remote side can call back into
                    // this process. The stub methods declare only RemoteException, so a
                    // ServiceException from the local callback is rethrown as a RuntimeException.
                    service.refresh(new SpotifySuccessErrorCallback.Stub() {
                        @Override
                        public void onSuccess() throws RemoteException {
                            try {
                                callback.onSuccess();
                            } catch (ServiceException e) {
                                throw new RuntimeException(e);
                            }
                        }

                        @Override
                        public void onError(final int error) throws RemoteException {
                            try {
                                // error indexes RefreshCallback.Error.values(). A value outside 0
                                // to values().length - 1 throws ArrayIndexOutOfBoundsException,
                                // and callback is not reached.
                                callback.onError(RefreshCallback.Error.values()[error]);
                            } catch (ServiceException e) {
                                throw new RuntimeException(e);
                            }
                        }
                    });
                } catch (RemoteException e) {
                    throw new ServiceException(e);
                }
            }

            @Override
            public void search(String query, int limit, SearchMediaCallback callback) throws ServiceException {
                try {
                    // The results arrive as Track, Album and Playlist parcelables and are rebuilt
                    // into local provider types before callback is called.
                    service.searchMedia(query, limit, new SpotifyThreeListsCallback.Stub() {
                        @Override
                        public void onLists(final List<Track> tracks, List<Album> albums, List<Playlist> artists) throws RemoteException {
                            try {
                                ArrayList<SpotifyWebConnectProvider.SpotifyTrack> localTracks = new ArrayList<SpotifyWebConnectProvider.SpotifyTrack>();
                                ArrayList<SpotifyWebConnectProvider.SpotifyAlbum> localAlbums = new ArrayList<SpotifyWebConnectProvider.SpotifyAlbum>();
                                ArrayList<SpotifyWebConnectProvider.SpotifyArtist> localArtists = new ArrayList<SpotifyWebConnectProvider.SpotifyArtist>();
                                // Each parcelable is rebuilt by position into the provider type.
                                // The constructor arguments must line up with the slots that the
                                // stub side's onResults filled.
                                for (Track res : tracks)
                                    localTracks.add(new SpotifyWebConnectProvider.SpotifyTrack(res.id, res.uri, res.name, res.album, res.duration, res.popularity));
                                for (Album res : albums)
                                    localAlbums.add(new SpotifyWebConnectProvider.SpotifyAlbum(res.id, res.uri, res.name, res.artist, res.imageUrl));
                                for (Playlist res : artists)
                                    localArtists.add(new SpotifyWebConnectProvider.SpotifyArtist(res.id, res.uri, res.name, res.owner, res.trackCount));
                                // callback receives the results only after all three lists have been
                                // converted. A ServiceException thrown by callback is rethrown
                                // unchecked.
                                callback.onResults(localTracks, localAlbums, localArtists);
                            } catch (ServiceException e) {
                                throw new RuntimeException(e);
                            }
                        }

                        @Override
                        public void onError(int error) throws RemoteException {
                            try {
                                // Same ordinal-to-enum lookup as in refresh: an index outside
                                // SearchMediaCallback.Error.values() throws before callback runs.
                                callback.onError(SearchMediaCallback.Error.values()[error]);
                            } catch (ServiceException e) {
                                throw new RuntimeException(e);
                            }
                        }
                    });
                } catch (RemoteException e) {
                    throw new ServiceException(e);
                }
            }

            @Override
            public void listDevices(GetDevicesCallback callback) throws ServiceException {
                try {
                    service.getDevices(new SpotifyItemsCallback.Stub() {
                        @Override
                        public void onItems(List<Device> items) throws RemoteException {
                            try {
                                // Builds the whole list before onDevices runs. An empty items list
                                // gives an empty devices list, and the callback still runs.
                                ArrayList<SpotifyWebConnectProvider.SpotifyDevice> devices = new ArrayList<>();
                                for (Device device : items)
                                    devices.add(new SpotifyWebConnectProvider.SpotifyDevice(device.identifier, device.name, device.type, device.volume, device.active));
                                callback.onDevices(devices);
                            } catch (ServiceException e) {
                                throw new RuntimeException(e);
                            }
                        }

                        @Override
                        public void onError(int error) throws RemoteException {
                            try {
                                // A GetDevicesCallback.Error ordinal outside the range of values()
                                // throws ArrayIndexOutOfBoundsException.
                                callback.onError(GetDevicesCallback.Error.values()[error]);
                            } catch (ServiceException e) {
                                throw new RuntimeException(e);
                            }
                        }
                    });
                } catch (RemoteException e) {
                    throw new ServiceException(e);
                }
            }
        };
    }

    @Override
    public Executor.Provider.ProviderType getType() {
        // The constant comes from the actions package's SpotifyWebConnectProvider class. That
        // class shares its simple name with the imported cache provider type, so it must be
        // written fully qualified.
        return io.selrera.actions.java.providers.SpotifyWebConnectProvider.Type.SPOTIFY_WEB_CONNECT;
    }

    //region Parcelable object classes

    public static class SettingsParcel implements Parcelable {
        /**
         * Holds the settings being passed. The Parcel constructor ignores its input and creates
         * new default settings, which matches writeToParcel writing nothing.
         */
        public final SpotifyWebConnectProviderSettings settings;

        public SettingsParcel(SpotifyWebConnectProviderSettings settings) {
            this.settings = settings;
        }

        protected SettingsParcel(Parcel in) {
            this.settings = new SpotifyWebConnectProviderSettings();
        }

        @Override
        public void writeToParcel(Parcel parcel) {
            // Nothing actually to write here, empty schema.
        }

        /**
         * CREATOR rebuilds SettingsParcel instances from a parcel. createFromParcel and newArray
         * just delegate to the named helpers beside them.
         */
        public static final Creator<SettingsParcel> CREATOR = new Creator<SettingsParcel>() {
            public SettingsParcel readSettingsParcel(Parcel in) {
                return new SettingsParcel(in);
            }

            @Override
            public SettingsParcel createFromParcel(Parcel in) {
                return readSettingsParcel(in);
            }

            public SettingsParcel[] newSettingsParcelArray(int size) {
                return new SettingsParcel[size];
            }

            @Override
            public SettingsParcel[] newArray(int size) {
                return newSettingsParcelArray(size);
            }
        };
    }

    /**
     * Base class for the media parcelables. It writes id, uri and name first. Each subclass calls
     * super before writing its own fields, so each subclass Parcel constructor must call super(in)
     * before reading its own.
     */
    public static abstract class MediaItem implements Parcelable {
        public final String id, uri, name;

        public MediaItem(String id, String uri, String name) {
            this.id = id;
            this.uri = uri;
            this.name = name;
        }

        /**
         * Reads the three strings in the same order writeToParcel writes them. Any change here
         * must be mirrored there.
         */
        protected MediaItem(Parcel in) {
            this.id = in.readString();
            this.uri = in.readString();
            this.name = in.readString();
        }

        @Override
        public void writeToParcel(Parcel parcel) {
            parcel.writeString(id);
            parcel.writeString(uri);
            parcel.writeString(name);
        }
    }

    public static class Track extends MediaItem {
        public final String album;
        /**
         * duration and popularity are written as ints after album, and the Parcel constructor
         * reads them back in that order.
         */
        public final int duration, popularity;

        public Track(String id, String uri, String name, String album, int duration, int popularity) {
            super(id, uri, name);
            this.album = album;
            this.duration = duration;
            this.popularity = popularity;
        }

        /**
         * Calls super(in) first so the base strings are consumed before album and the two ints are
         * read.
         */
        public Track(Parcel in) {
            super(in);
            this.album = in.readString();
            this.duration = in.readInt();
            this.popularity = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel parcel) {
            super.writeToParcel(parcel);
            parcel.writeString(album);
            parcel.writeInt(duration);
            parcel.writeInt(popularity);
        }

        /**
         * Builds Track instances from a parcel through readTrack. newArray allocates a typed array
         * of the requested size.
         */
        public static final Creator<Track> CREATOR = new Creator<Track>() {
            public Track readTrack(Parcel in) {
                return new Track(in);
            }

            @Override
            public Track createFromParcel(Parcel in) {
                return readTrack(in);
            }

            public Track[] newTrackArray(int size) {
                return new Track[size];
            }

            @Override
            public Track[] newArray(int size) {
                return newTrackArray(size);
            }
        };
    }

    public static class Album extends MediaItem {
        /**
         * artist is written before imageUrl, right after the base fields, and the Parcel
         * constructor reads them in that order.
         */
        public final String artist, imageUrl;

        public Album(String id, String uri, String name, String artist, String imageUrl) {
            super(id, uri, name);
            this.artist = artist;
            this.imageUrl = imageUrl;
        }

        public Album(Parcel in) {
            super(in);
            this.artist = in.readString();
            this.imageUrl = in.readString();
        }

        @Override
        public void writeToParcel(Parcel parcel) {
            super.writeToParcel(parcel);
            parcel.writeString(artist);
            parcel.writeString(imageUrl);
        }

        /**
         * Builds Album instances through readAlbum. newArray delegates to newAlbumArray.
         */
        public static final Creator<Album> CREATOR = new Creator<Album>() {
            public Album readAlbum(Parcel in) {
                return new Album(in);
            }

            @Override
            public Album createFromParcel(Parcel in) {
                return readAlbum(in);
            }

            public Album[] newAlbumArray(int size) {
                return new Album[size];
            }

            @Override
            public Album[] newArray(int size) {
                return newAlbumArray(size);
            }
        };
    }

    public static class Playlist extends MediaItem {
        /**
         * In this file, Playlist objects carry artist search results. owner and trackCount follow
         * the base fields in the parcel.
         */
        public final String owner;
        public final int trackCount;

        public Playlist(String id, String uri, String name, String owner, int trackCount) {
            super(id, uri, name);
            this.owner = owner;
            this.trackCount = trackCount;
        }

        public Playlist(Parcel in) {
            super(in);
            this.owner = in.readString();
            this.trackCount = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel parcel) {
            super.writeToParcel(parcel);
            parcel.writeString(owner);
            parcel.writeInt(trackCount);
        }

        /**
         * Builds Playlist instances through readPlaylist. newArray delegates to newPlaylistArray.
         */
        public static final Creator<Playlist> CREATOR = new Creator<Playlist>() {
            public Playlist readPlaylist(Parcel in) {
                return new Playlist(in);
            }

            @Override
            public Playlist createFromParcel(Parcel in) {
                return readPlaylist(in);
            }

            public Playlist[] newPlaylistArray(int size) {
                return new Playlist[size];
            }

            @Override
            public Playlist[] newArray(int size) {
                return newPlaylistArray(size);
            }
        };
    }

    /**
     * Not a MediaItem: it writes its own five fields, three strings, then volume as an int and
     * active as a boolean. The Parcel constructor must read them in exactly this order or every
     * later value shifts.
     */
    public static class Device implements Parcelable {

        public final boolean active;
        public final String identifier, name, type;
        public final int volume;

        public Device(String identifier, String name, String type, int volume, boolean active) {
            this.identifier = identifier;
            this.name = name;
            this.type = type;
            this.volume = volume;
            this.active = active;
        }

        protected Device(Parcel in) {
            this.identifier = in.readString();
            this.name = in.readString();
            this.type = in.readString();
            this.volume = in.readInt();
            this.active = in.readBoolean();
        }

        @Override
        public void writeToParcel(Parcel parcel) {
            parcel.writeString(identifier);
            parcel.writeString(name);
            parcel.writeString(type);
            parcel.writeInt(volume);
            parcel.writeBoolean(active);
        }

        /**
         * Builds Device instances through readDevice. newArray delegates to newDeviceArray.
         */
        public static final Creator<Device> CREATOR = new Creator<Device>() {
            public Device readDevice(Parcel in) {
                return new Device(in);
            }

            @Override
            public Device createFromParcel(Parcel in) {
                return readDevice(in);
            }

            public Device[] newDeviceArray(int size) {
                return new Device[size];
            }

            @Override
            public Device[] newArray(int size) {
                return newDeviceArray(size);
            }
        };
    }

    //endregion
}
