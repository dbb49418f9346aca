/*
 * Defines the immutable values for the Spotify integration. SpotifyData is the provider's stored
 * state: client credentials, OAuth tokens, user id and whether the Spotify app is installed.
 * Track, Artist, Album and Playlist are the records built from web API responses. SpotifyProvider
 * pairs settings with that data through AbstractProvider, and construct returns a new instance
 * from given parts, so a change means building a replacement rather than editing in place.
 */
package io.selrera.actions.android.providers;

import com.google.common.collect.ImmutableList;

import io.selrera.core.java.providers.AbstractProvider;
import io.selrera.core.java.services.Executor;
import io.selrera.settings.android.alarm.SpotifyProviderSettings;

public class SpotifyProvider extends AbstractProvider<SpotifyProviderSettings, SpotifyProvider.SpotifyData> {
    /**
     * Single-constant type key. getType here and the serializer's getType both return SPOTIFY, and
     * the receiver finds the executer by this same constant.
     */
    public static enum Type implements Executor.Provider.ProviderType {
        SPOTIFY
    }

    public static class SpotifyData {
        /**
         * All five strings may be null: unauthorizing writes them all as null while carrying
         * spotifyInstalled over unchanged.
         */
        public final String clientId, clientSecret, accessToken, refreshToken, userId;
        public final boolean spotifyInstalled;

        public SpotifyData(String clientId, String clientSecret, String accessToken, String refreshToken, String userId, boolean spotifyInstalled) {
            this.clientId = clientId;
            this.clientSecret = clientSecret;
            this.accessToken = accessToken;
            this.refreshToken = refreshToken;
            this.userId = userId;
            this.spotifyInstalled = spotifyInstalled;
        }
    }

    public static class Track {
        public final String id;
        public final String uri;
        public final String name;
        /**
         * Boxed, but the only parser shown fills it from the JSON popularity number through
         * getAsInt, so it is not null there.
         */
        public final Integer popularity;
        /**
         * Artists are kept in the order they appear in the response's artists array.
         */
        public final ImmutableList<Artist> artists;
        public final Album album;

        public Track(String id, String uri, String name, Integer popularity, ImmutableList<Artist> artists, Album album) {
            this.id = id;
            this.uri = uri;
            this.name = name;
            this.popularity = popularity;
            this.artists = artists;
            this.album = album;
        }
    }

    public static class Artist {
        public final String id;
        public final String uri;
        public final String name;

        public Artist(String id, String uri, String name) {
            this.id = id;
            this.uri = uri;
            this.name = name;
        }
    }

    public static class Album {
        public final String id;
        public final String uri;
        public final String name;

        public Album(String id, String uri, String name) {
            this.id = id;
            this.uri = uri;
            this.name = name;
        }
    }

    public static class Playlist {
        public final String id;
        public final String uri;
        public final String name;

        public Playlist(String id, String uri, String name) {
            this.id = id;
            this.uri = uri;
            this.name = name;
        }
    }

    public SpotifyProvider(SpotifyProviderSettings settings, SpotifyData data, boolean disabled) {
        super(settings, data, disabled);
    }

    @Override
    public Executor.Provider<SpotifyProviderSettings, SpotifyData> construct(SpotifyProviderSettings settings, SpotifyData data, boolean disabled) {
        return new SpotifyProvider(settings, data, disabled);
    }

    @Override
    public Executor.Provider.ProviderType getType() {
        return getSpotifyType();
    }

    /**
     * Typed accessor that returns the enum itself, so callers need not cast from ProviderType.
     */
    public Type getSpotifyType() {
        return Type.SPOTIFY;
    }
}
