/*
 * Converts a Spotify provider's settings, OAuth credentials and content service to and from
 * Android Parcels so they can cross a binder boundary. Credentials are flattened into four strings
 * and an expiry byte, and settings travel inside SettingsParcel. The content service is exported
 * as an ISpotifyProvider stub whose methods forward to the local ContentService. On the receiving
 * side, unparcelRemoteProvider wraps that binder in a ContentService that forwards back over it.
 * Results travel as the nested Parcelable types Category, Playlist, Track and PlaylistOwner, which
 * each side builds from or unpacks into the ContentProviders interfaces. Exceptions are translated
 * at each edge: ServiceException becomes IllegalStateException inside the stub, and
 * RemoteException or IllegalStateException become ServiceException in the proxy.
 */
package io.selrera.service.aidl.android.aidl.cache.providers;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.google.common.collect.ImmutableList;

import io.selrera.actions.android.providers.SpotifyProvider;
import io.selrera.core.Schema;
import io.selrera.core.java.services.Executor;
import io.selrera.parcel.ParcelHelper;
import io.selrera.service.ServiceException;
import io.selrera.service.aidl.aidl.cache.providers.ProviderParceler;
import io.selrera.service.aidl.android.cache.providers.ISpotifyProvider;
import io.selrera.service.aidl.android.cache.providers.ISpotifySearchTracksCallback;
import io.selrera.service.aidl.android.cache.providers.ISpotifyUserPlaylistsCallback;
import io.selrera.service.android.cache.providers.ContentProviders;
import io.selrera.settings.android.alarm.SpotifyProviderSettings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Implements ProviderParceler with SpotifyProviderSettings as the settings, OAuthCredentials as
 * the provider data and ContentService as the remote object. The class has no instance fields, so
 * one instance can serve any number of parcel and unparcel calls.
 */
public class SpotifyProviderParceler implements ProviderParceler<SpotifyProviderSettings, ContentProviders.OAuthCredentials, ContentProviders.ContentService> {
    @Override
    public void parcelSettings(Parcel out, final SpotifyProviderSettings settings) {
        // SettingsParcel writes no fields of its own. The settings instance never crosses, and
        // unparcelSettings gets a new SpotifyProviderSettings.
        ParcelHelper.writeParcelable(out, new SettingsParcel(settings), 0);
    }

    @Override
    public SpotifyProviderSettings unparcelSettings(Parcel in) {
        // Pairs with parcelSettings: it must read at the parcel position where that write happened
        // and with the same SettingsParcel creator, otherwise the parcel stream goes out of step
        // for everything read after it.
        return (ParcelHelper.readParcelable(in, SettingsParcel.CREATOR)).settings;
    }

    @Override
    public void parcelData(Parcel out, ContentProviders.OAuthCredentials data) {
        // The write order is the wire format: refresh token, id token, access token, token secret,
        // then the expiry flag. unparcelProviderData reads in exactly this order, so any change
        // must be made on both sides.
        out.writeString(data.getRefreshToken());
        out.writeString(data.getIdToken());
        out.writeString(data.getAccessToken());
        out.writeString(data.getTokenSecret());
        // The expiry flag is encoded as one byte, 1 when expired and 0 when not.
        out.writeByte((byte) (data.isExpired() ? 1 : 0));
    }

    @Override
    public ContentProviders.OAuthCredentials unparcelProviderData(Parcel in) {
        final String refreshToken = in.readString();
        final String idToken = in.readString();
        final String accessToken = in.readString();
        final String tokenSecret = in.readString();
        // Only a byte equal to 1 decodes as expired; for example, a byte of 0 or 2 yields false.
        final boolean expired = in.readByte() == 1;
        // Returns an anonymous OAuthCredentials that captures the five decoded locals, and each
        // getter returns its captured value unchanged.
        return new ContentProviders.OAuthCredentials() {
            @Override
            public String getRefreshToken() {
                return refreshToken;
            }

            @Override
            public String getIdToken() {
                return idToken;
            }

            @Override
            public String getAccessToken() {
                return accessToken;
            }

            @Override
            public String getTokenSecret() {
                return tokenSecret;
            }

            @Override
            public boolean isExpired() {
                return expired;
            }
        };
    }

    /**
     * Exports the local ContentService as a binder; the stub written here is what
     * unparcelRemoteProvider turns back into a ContentService. Every stub method forwards to
     * contentService and rethrows ServiceException as an IllegalStateException holding only
     * e.toString(), so the original exception object and its cause are not kept.
     */
    @Override
    public void parcelRemote(Parcel out, final ContentProviders.ContentService contentService) {
        // The stub captures contentService, so every call that arrives through this binder runs
        // against that one instance.
        out.writeStrongInterface(new ISpotifyProvider.Stub() {
            @Override
            public void authorize(String listener, String state, String clientID, String redirectURL, String launcherActivity) throws RemoteException {
                try {
                    contentService.authorize(listener, state, clientID, redirectURL, launcherActivity);
                } catch (ServiceException e) {
                    throw new IllegalStateException(e.toString());
                }
            }

            @Override
            public void setDisabled(boolean disabled) throws RemoteException {
                try {
                    contentService.setDisabled(disabled);
                } catch (ServiceException e) {
                    throw new IllegalStateException(e.toString());
                }
            }

            @Override
            public void checkInstalled() throws RemoteException {
                try {
                    contentService.checkInstalled();
                } catch (ServiceException e) {
                    throw new IllegalStateException(e.toString());
                }
            }

            // Forwards to contentService.fetchItems and relays the outcome to the remote callback:
            // loaded items go out as Category objects through onPlaylistsReceived, and onError is
            // reported as onFinished.
            @Override
            public void registerPlaylistsCallback(final ISpotifyUserPlaylistsCallback callback) throws RemoteException {
                try {
                    contentService.fetchItems(new ContentProviders.ContentService.ItemsCallback() {
                        @Override
                        public void onItemsLoaded(List<ContentProviders.MediaItem> items) throws ServiceException {
                            // Each MediaItem becomes a Category with the same id, uri and name, in
                            // list order. An empty item list still produces a call with an empty
                            // list.
                            List<Category> categories = new ArrayList<>();
                            for (ContentProviders.MediaItem mediaItem : items) {
                                categories.add(new Category(mediaItem.getId(), mediaItem.getUri(), mediaItem.getName()));
                            }
                            try {
                                callback.onPlaylistsReceived(categories);
                            } catch (RemoteException e) {
                                // The failure is rethrown as an unchecked RuntimeException because
                                // onItemsLoaded may only declare ServiceException, and
                                // RemoteException is checked.
                                throw new RuntimeException(e);
                            }
                        }

                        // The local error signal has no payload, so it maps to the remote
                        // callback's onFinished; the proxy side maps onFinished back to onError.
                        @Override
                        public void onError() throws ServiceException {
                            try {
                                callback.onFinished();
                            } catch (RemoteException e) {
                                throw new RuntimeException(e);
                            }
                        }
                    });
                } catch (ServiceException e) {
                    throw new IllegalStateException(e.toString());
                }
            }

            @Override
            public void unauthorize() throws RemoteException {
                try {
                    contentService.unauthorize();
                } catch (ServiceException e) {
                    throw new IllegalStateException(e.toString());
                }
            }

            // Forwards to contentService.fetchPlaylists with query, offset and limit unchanged.
            // Each loaded playlist is sent to the remote callback as a Playlist that carries its
            // tracks and owner.
            @Override
            public void searchTracks(String query, int offset, int limit, final ISpotifySearchTracksCallback callback) throws RemoteException {
                try {
                    contentService.fetchPlaylists(query, offset, limit, new ContentProviders.ContentService.PlaylistsCallback() {
                        @Override
                        public void onPlaylistsLoaded(List<ContentProviders.Playlist> playlists) throws ServiceException {
                            List<Playlist> result = new ArrayList<>();
                            for (ContentProviders.Playlist playlist : playlists) {
                                // The owner must be non-null, because its getters are called below
                                // while building the PlaylistOwner; a playlist without an owner
                                // throws NullPointerException here.
                                ContentProviders.ContentResource owner = playlist.getOwner();
                                ImmutableList<ContentProviders.ContentReference> tracks = playlist.getItems();
                                // Tracks are copied in the playlist's item order into an
                                // ImmutableList of Track. For example, items A, B and C become
                                // Track A, Track B and Track C, each with the same id, uri and
                                // name.
                                ImmutableList.Builder<Track> builder = new ImmutableList.Builder<>();
                                Iterator iterator = tracks.iterator();
                                while (iterator.hasNext()) {
                                    ContentProviders.ContentReference track = (ContentProviders.ContentReference) iterator.next();
                                    builder.add(new Track(track.getId(), track.getUri(), track.getName()));
                                }
                                // getPosition becomes the Playlist rank. A null position is
                                // accepted by the constructor, but it throws NullPointerException
                                // if the Playlist is parcelled, because writeToParcel unboxes rank
                                // for writeInt.
                                Playlist p = new Playlist(
                                        playlist.getId(),
                                        playlist.getUri(),
                                        playlist.getName(),
                                        playlist.getPosition(),
                                        builder.build(),
                                        new PlaylistOwner(
                                                owner.getId(),
                                                owner.getUri(),
                                                owner.getName()
                                        )
                                );
                                result.add(p);
                            }
                            try {
                                // The whole converted list goes to the remote callback in one
                                // call. A RemoteException from that call is rethrown unchecked for
                                // the same reason as in registerPlaylistsCallback.
                                callback.onTracksReceived(result);
                            } catch (RemoteException e) {
                                throw new RuntimeException(e);
                            }
                        }

                        @Override
                        public void onError() throws ServiceException {
                            try {
                                callback.onFinished();
                            } catch (RemoteException e) {
                                throw new RuntimeException(e);
                            }
                        }
                    });
                } catch (ServiceException e) {
                    throw new IllegalStateException(e.toString());
                }
            }

            // On the proxy side, bind and saveSettings reach this method through
            // provider.configure. Settings therefore flow from the proxy's bind, to saveSettings,
            // to configure, and then to the local contentService.bind.
            @Override
            public void configure(SettingsParcel parcel) throws RemoteException {
                try {
                    contentService.bind(parcel.settings);
                } catch (ServiceException e) {
                    throw new IllegalStateException(e.toString());
                }
            }
        });
    }

    /**
     * Rebuilds a ContentService from the binder written by parcelRemote. Each method forwards to
     * the ISpotifyProvider and turns RemoteException or IllegalStateException into
     * ServiceException, so binder failures and errors rethrown by the stub both arrive as
     * ServiceException.
     */
    @Override
    public ContentProviders.ContentService unparcelRemoteProvider(Parcel in) {
        // Stub.asInterface returns the stub itself when the binder lives in this process and a
        // proxy otherwise, so the same wrapper serves both local and cross-process use.
        final ISpotifyProvider provider = ISpotifyProvider.Stub.asInterface(in.readStrongBinder());
        return new ContentProviders.ContentService() {
            @Override
            public void bind(Schema schema) throws ServiceException {
                // Only SpotifyProviderSettings schemas are accepted; any other Schema throws
                // ClassCastException here.
                saveSettings((SpotifyProviderSettings) schema);
            }

            @Override
            public void checkInstalled() throws ServiceException {
                try {
                    provider.checkInstalled();
                } catch (RemoteException | IllegalStateException e) {
                    throw new ServiceException(e);
                }
            }

            // Calls searchTracks on the provider with a callback stub. The other side answers
            // through onTracksReceived or onFinished, which are translated back into the caller's
            // onPlaylistsLoaded or onError.
            @Override
            public void fetchPlaylists(String search, int offset, int limit, final ContentProviders.ContentService.PlaylistsCallback callback) throws ServiceException {
                try {
                    provider.searchTracks(search, offset, limit, new ISpotifySearchTracksCallback.Stub() {
                        @Override
                        public void onTracksReceived(List<Playlist> playlists) throws RemoteException {
                            List<ContentProviders.Playlist> result = new ArrayList<>();
                            for (final Playlist playlist : playlists) {
                                // Each Playlist is wrapped in a view rather than copied, and the
                                // view's getters read through to the captured Playlist on every
                                // call.
                                result.add(new ContentProviders.Playlist() {
                                    @Override
                                    public String getId() {
                                        return playlist.getId();
                                    }

                                    @Override
                                    public String getUri() {
                                        return playlist.getUri();
                                    }

                                    @Override
                                    public String getName() {
                                        return playlist.getName();
                                    }

                                    // The parcelled rank is exposed as the position, which
                                    // reverses the mapping made in searchTracks.
                                    @Override
                                    public Integer getPosition() {
                                        return playlist.getRank();
                                    }

                                    // Builds a new ImmutableList of ContentReference on each call,
                                    // in track order. Repeated calls return equal contents but
                                    // distinct list objects.
                                    @Override
                                    public ImmutableList<ContentProviders.ContentReference> getItems() {
                                        ImmutableList.Builder<ContentProviders.ContentReference> builder = new ImmutableList.Builder<>();
                                        Iterator iterator = playlist.getTracks().iterator();
                                        while (iterator.hasNext()) {
                                            final Track track = (Track) iterator.next();
                                            builder.add(new ContentProviders.ContentReference() {
                                                @Override
                                                public String getId() {
                                                    return track.id;
                                                }

                                                @Override
                                                public String getUri() {
                                                    return track.uri;
                                                }

                                                @Override
                                                public String getName() {
                                                    return track.name;
                                                }
                                            });
                                        }
                                        return builder.build();
                                    }

                                    // Returns a new ContentResource on each call, and its getters
                                    // call playlist.getOwner() every time they run. If the owner
                                    // is null, the NullPointerException appears only when one of
                                    // those getters runs, not when this method returns.
                                    @Override
                                    public ContentProviders.ContentResource getOwner() {
                                        return new ContentProviders.ContentResource() {
                                            @Override
                                            public String getId() {
                                                return playlist.getOwner().getId();
                                            }

                                            @Override
                                            public String getUri() {
                                                return playlist.getOwner().getUri();
                                            }

                                            @Override
                                            public String getName() {
                                                return playlist.getOwner().getName();
                                            }
                                        };
                                    }
                                });
                            }
                            // A ServiceException from the caller's callback is rethrown as
                            // IllegalStateException because this binder method can only declare
                            // RemoteException. The enclosing fetchPlaylists catch turns it back
                            // into ServiceException when the call runs in-process.
                            try {
                                callback.onPlaylistsLoaded(result);
                            } catch (ServiceException e) {
                                throw new IllegalStateException(e.toString());
                            }
                        }

                        // Remote onFinished is the counterpart of onError in parcelRemote, so it
                        // is reported to the caller as onError.
                        @Override
                        public void onFinished() throws RemoteException {
                            try {
                                callback.onError();
                            } catch (ServiceException e) {
                                throw new IllegalStateException(e.toString());
                            }
                        }
                    });
                } catch (RemoteException | IllegalStateException e) {
                    throw new ServiceException(e);
                }
            }

            // Calls registerPlaylistsCallback on the provider. Each Category received is wrapped
            // as a MediaItem that reads its id, uri and name from the captured Category, and
            // onFinished maps back to onError.
            @Override
            public void fetchItems(final ContentProviders.ContentService.ItemsCallback callback) throws ServiceException {
                try {
                    provider.registerPlaylistsCallback(new ISpotifyUserPlaylistsCallback.Stub() {
                        @Override
                        public void onPlaylistsReceived(List<Category> categories) throws RemoteException {
                            List<ContentProviders.MediaItem> mediaItems = new ArrayList<>();
                            for (final Category category : categories) {
                                mediaItems.add(new ContentProviders.MediaItem() {
                                    @Override
                                    public String getId() {
                                        return category.id;
                                    }

                                    @Override
                                    public String getUri() {
                                        return category.uri;
                                    }

                                    @Override
                                    public String getName() {
                                        return category.name;
                                    }
                                });
                            }
                            try {
                                callback.onItemsLoaded(mediaItems);
                            } catch (ServiceException e) {
                                throw new IllegalStateException(e.toString());
                            }
                        }

                        @Override
                        public void onFinished() throws RemoteException {
                            try {
                                callback.onError();
                            } catch (ServiceException e) {
                                throw new IllegalStateException(e.toString());
                            }
                        }
                    });
                } catch (RemoteException | IllegalStateException e) {
                    throw new ServiceException(e);
                }
            }

            // authorize, unauthorize and setDisabled pass their arguments through unchanged and
            // differ only in the provider method they call.
            @Override
            public void authorize(String listener, String state, String clientID, String redirectURL, String launcherActivity) throws ServiceException {
                try {
                    provider.authorize(listener, state, clientID, redirectURL, launcherActivity);
                } catch (RemoteException | IllegalStateException e) {
                    throw new ServiceException(e);
                }
            }

            @Override
            public void unauthorize() throws ServiceException {
                try {
                    provider.unauthorize();
                } catch (RemoteException | IllegalStateException e) {
                    throw new ServiceException(e);
                }
            }

            @Override
            public void setDisabled(boolean disabled) throws ServiceException {
                try {
                    provider.setDisabled(disabled);
                } catch (RemoteException | IllegalStateException e) {
                    throw new ServiceException(e);
                }
            }

            // The settings are sent wrapped in a SettingsParcel. Because that parcel carries no
            // state, the remote side is configured with a new SpotifyProviderSettings rather than this
            // instance.
            public void saveSettings(SpotifyProviderSettings settings) throws ServiceException {
                try {
                    provider.configure(new SettingsParcel(settings));
                } catch (RemoteException | IllegalStateException e) {
                    throw new ServiceException(e);
                }
            }
        };
    }

    /**
     * Identifies this parceler by the SPOTIFY provider type declared in SpotifyProvider.
     */
    @Override
    public Executor.Provider.ProviderType getType() {
        return SpotifyProvider.Type.SPOTIFY;
    }

    /**
     * A Parcelable wrapper for SpotifyProviderSettings that puts no data in the parcel.
     */
    public static class SettingsParcel implements Parcelable {
        /**
         * createFromParcel consumes nothing from the parcel, which matches writeToParcel writing
         * nothing. Any field added to one side must be added to the other in the same order.
         */
        public final static Creator<SettingsParcel> CREATOR = new Creator<SettingsParcel>() {
            @Override
            public SettingsParcel createFromParcel(Parcel input) {
                return new SettingsParcel(input);
            }

            @Override
            public SettingsParcel[] newArray(int size) {
                return new SettingsParcel[size];
            }
        };

        /**
         * Holds the settings passed to the public constructor on the sending side, or the new
         * instance made on read. This value is what configure and unparcelSettings hand out.
         */
        public final SpotifyProviderSettings settings;

        public SettingsParcel(SpotifyProviderSettings settings) {
            this.settings = settings;
        }

        // The settings carry no parcelled state; a fresh instance is created on read.
        protected SettingsParcel(Parcel in) {
            settings = new SpotifyProviderSettings();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
        }
    }

    /**
     * Carries one media item, as id, uri and name, from registerPlaylistsCallback to the proxy's
     * fetchItems.
     */
    public static class Category implements Parcelable {
        public final static Creator<Category> CREATOR = new Creator<Category>() {
            @Override
            public Category createFromParcel(Parcel in) {
                return new Category(in);
            }

            @Override
            public Category[] newArray(int size) {
                return new Category[size];
            }
        };
        public final String id;
        public final String uri;
        public final String name;

        public Category(String id, String uri, String name) {
            this.id = id;
            this.uri = uri;
            this.name = name;
        }

        protected Category(Parcel in) {
            id = in.readString();
            uri = in.readString();
            name = in.readString();
        }

        /**
         * The order id, uri, name must match the Category(Parcel) constructor. Null strings
         * survive the round trip because Parcel.writeString and readString both handle null.
         */
        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeString(id);
            parcel.writeString(uri);
            parcel.writeString(name);
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }

    /**
     * Parcel form of a playlist sent from searchTracks to the proxy's fetchPlaylists; it carries
     * its tracks in order and its owner.
     */
    public static class Playlist implements Parcelable {
        public final static Creator<Playlist> CREATOR = new Creator<Playlist>() {
            @Override
            public Playlist createFromParcel(Parcel in) {
                return new Playlist(in);
            }

            @Override
            public Playlist[] newArray(int size) {
                return new Playlist[size];
            }
        };

        public final String id;
        public final String uri;
        public final String name;
        /**
         * Boxed here but always written as a plain int, so it must be non-null when parcelled. A
         * Playlist read from a parcel therefore always has a non-null rank.
         */
        public final Integer rank;
        public final ImmutableList<Track> tracks;
        public final PlaylistOwner owner;

        public Playlist(String id, String uri, String name, Integer rank, ImmutableList<Track> tracks, PlaylistOwner owner) {
            this.id = id;
            this.uri = uri;
            this.name = name;
            this.rank = rank;
            this.tracks = tracks;
            this.owner = owner;
        }

        /**
         * The read order id, uri, name, rank, tracks, owner mirrors writeToParcel exactly; reading
         * out of order would shift every later field.
         */
        protected Playlist(Parcel in) {
            id = in.readString();
            uri = in.readString();
            name = in.readString();
            rank = in.readInt();

            // The track list is read as a typed list and then copied, in order, into an ImmutableList so both
            // constructors leave tracks in the same form.
            List<Track> list = in.createTypedArrayList(Track.CREATOR);
            ImmutableList.Builder<Track> builder = new ImmutableList.Builder<>();
            for (Track track : list) {
                builder.add(track);
            }
            tracks = builder.build();

            // Reads the owner with ParcelHelper and PlaylistOwner.CREATOR, matching the
            // ParcelHelper.writeParcelable call at the end of writeToParcel.
            owner = ParcelHelper.readParcelable(in, PlaylistOwner.CREATOR);
        }

        public String getId() {
            return id;
        }

        public String getUri() {
            return uri;
        }

        public String getName() {
            return name;
        }

        public Integer getRank() {
            return rank;
        }

        public ImmutableList<Track> getTracks() {
            return tracks;
        }

        public PlaylistOwner getOwner() {
            return owner;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * For example, a playlist with id p1, rank 3 and tracks A and B is written as three
         * strings, the int 3, a typed list of two Tracks, and then the owner.
         */
        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeString(id);
            out.writeString(uri);
            out.writeString(name);
            out.writeInt(rank);

            // tracks must be non-null here. Its items are copied in iteration order into an
            // ArrayList, which writeTypedList then writes; the reader rebuilds them in the same
            // order.
            List<Track> list = new ArrayList<>();
            Iterator iterator = tracks.iterator();
            while (iterator.hasNext()) {
                list.add((Track) iterator.next());
            }
            out.writeTypedList(list);

            ParcelHelper.writeParcelable(out, owner, flags);
        }
    }

    /**
     * One track entry inside a Playlist. Playlist.writeToParcel writes it through writeTypedList,
     * and createTypedArrayList rebuilds it through CREATOR.
     */
    public static class Track implements Parcelable {
        public final static Creator<Track> CREATOR = new Creator<Track>() {
            @Override
            public Track createFromParcel(Parcel in) {
                return new Track(in);
            }

            @Override
            public Track[] newArray(int size) {
                return new Track[size];
            }
        };

        public final String id;
        public final String uri;
        public final String name;

        public Track(String id, String uri, String name) {
            this.id = id;
            this.uri = uri;
            this.name = name;
        }

        /**
         * Reads id, uri and name in the order writeToParcel writes them.
         */
        protected Track(Parcel in) {
            id = in.readString();
            uri = in.readString();
            name = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeString(id);
            out.writeString(uri);
            out.writeString(name);
        }
    }

    /**
     * Owner of a Playlist. It is written last in a Playlist parcel and read back with ParcelHelper
     * and CREATOR.
     */
    public static class PlaylistOwner implements Parcelable {
        public final static Creator<PlaylistOwner> CREATOR = new Creator<PlaylistOwner>() {
            @Override
            public PlaylistOwner createFromParcel(Parcel in) {
                return new PlaylistOwner(in);
            }

            @Override
            public PlaylistOwner[] newArray(int size) {
                return new PlaylistOwner[size];
            }
        };

        public final String id;
        public final String uri;
        public final String name;

        public PlaylistOwner(String id, String uri, String name) {
            this.id = id;
            this.uri = uri;
            this.name = name;
        }

        /**
         * The field order must match writeToParcel below: id, uri, then name.
         */
        protected PlaylistOwner(Parcel in) {
            id = in.readString();
            uri = in.readString();
            name = in.readString();
        }

        public String getId() {
            return id;
        }

        public String getUri() {
            return uri;
        }

        public String getName() {
            return name;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeString(id);
            out.writeString(uri);
            out.writeString(name);
        }
    }
}
