/*
 * Defines the Spotify Web Connect provider together with the plain value types it works with. The
 * provider keeps a Credentials object as its data and reports the single SPOTIFY_WEB_CONNECT type.
 * Its construct method lets an existing instance act as a factory for new ones with other
 * settings, data or disabled flag. Credentials compares and hashes on all five of its fields,
 * null-safely. DeviceInfo and the ItemBase family (track, artist, playlist) are immutable holders
 * with public final fields and no logic.
 */
package io.selrera.actions.java.providers;

import io.selrera.core.java.providers.AbstractProvider;
import io.selrera.core.java.services.Executor;
import io.selrera.settings.java.providers.SpotifyWebConnectProviderSettings;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SpotifyWebConnectProvider extends AbstractProvider<SpotifyWebConnectProviderSettings, SpotifyWebConnectProvider.Credentials> {
    private static final Logger logger = LoggerFactory.getLogger(SpotifyWebConnectProvider.class);

    /**
     * Delegates to getConnectType, so both always report the same type.
     */
    @Override
    public Executor.Provider.ProviderType getType() {
        return getConnectType();
    }
    public SpotifyWebConnectProvider(SpotifyWebConnectProviderSettings settings, Credentials data, boolean disabled) {
        super(settings, data, disabled);
    }

    @Override
    public Executor.Provider<SpotifyWebConnectProviderSettings, Credentials> construct(SpotifyWebConnectProviderSettings settings, Credentials data, boolean disabled) {
        return new SpotifyWebConnectProvider(settings, data, disabled);
    }

    public Type getConnectType() {
        return Type.SPOTIFY_WEB_CONNECT;
    }

    public enum Type implements Executor.Provider.ProviderType {
        SPOTIFY_WEB_CONNECT;
    }

    /**
     * Any field may be null; equals and hashCode treat two nulls as matching.
     */
    public static class Credentials {
        public final String clientId;
        public final String clientSecret;
        public final String accessToken;
        public final String refreshToken;
        public final String userName;

        public Credentials(String clientId, String clientSecret, String accessToken, String refreshToken, String userName) {
            this.clientId = clientId;
            this.clientSecret = clientSecret;
            this.accessToken = accessToken;
            this.refreshToken = refreshToken;
            this.userName = userName;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // Uses getClass rather than instanceof, so an instance of a subclass never equals a
            // plain Credentials.
            if (o == null || getClass() != o.getClass()) return false;

            Credentials that = (Credentials) o;

            // The first three checks spell out the null-safe comparison by hand and the last two
            // use Objects.equals; both forms treat null as equal only to null.
            if (clientId != null ? !clientId.equals(that.clientId) : that.clientId != null) return false;
            if (clientSecret != null ? !clientSecret.equals(that.clientSecret) : that.clientSecret != null)
                return false;
            if (accessToken != null ? !accessToken.equals(that.accessToken) : that.accessToken != null)
                return false;
            if (!Objects.equals(refreshToken, that.refreshToken))
                return false;
            if (!Objects.equals(userName, that.userName))
                return false;

            return true;
        }

        @Override
        public int hashCode() {
            // Each null field contributes 0. Example: with only userName set to "a", the first
            // four steps stay at 0 and the last gives 31 * 0 + 97 = 97. Hashing the same five
            // fields that equals compares keeps equal objects at equal hashes.
            int result = clientId != null ? clientId.hashCode() : 0;
            result = 31 * result + (clientSecret != null ? clientSecret.hashCode() : 0);
            result = 31 * result + (accessToken != null ? accessToken.hashCode() : 0);
            result = 31 * result + (refreshToken != null ? refreshToken.hashCode() : 0);
            result = 31 * result + (userName != null ? userName.hashCode() : 0);
            return result;
        }
    }

    public static class DeviceInfo {
        public final String identifier;
        public final String name;
        public final String type;
        public final int volume;
        public final boolean isActive;

        public DeviceInfo(String identifier, String name, String type, int volume, boolean isActive) {
            this.identifier = identifier;
            this.name = name;
            this.type = type;
            this.volume = volume;
            this.isActive = isActive;
        }
    }

    /**
     * Holds the id, uri and name shared by every item kind; the subclasses add only their own
     * fields.
     */
    public static class ItemBase {
        public final String id;
        public final String uri;
        public final String name;

        public ItemBase(String id, String uri, String name) {
            this.id = id;
            this.uri = uri;
            this.name = name;
        }
    }

    public static class TrackItem extends ItemBase {
        public final String albumArtist;
        public final int duration;
        public final int trackNumber;

        public TrackItem(String id, String uri, String name, String albumArtist, int duration, int trackNumber) {
            super(id, uri, name);
            this.albumArtist = albumArtist;
            this.duration = duration;
            this.trackNumber = trackNumber;
        }
    }

    public static class ArtistItem extends ItemBase {
        public final String albumArtist;
        public final String artistGenre;

        public ArtistItem(String id, String uri, String name, String albumArtist, String artistGenre) {
            super(id, uri, name);
            this.albumArtist = albumArtist;
            this.artistGenre = artistGenre;
        }
    }

    public static class PlaylistItem extends ItemBase {
        public final String playlistOwner;
        public final int trackCount;

        public PlaylistItem(String id, String uri, String name, String playlistOwner, int trackCount) {
            super(id, uri, name);
            this.playlistOwner = playlistOwner;
            this.trackCount = trackCount;
        }
    }
}
