/*
 * Declares the value types and remote service contract of a playlist-style content provider.
 * OAuthCredentials is the cached ProviderData holding token strings and an expiry flag.
 * ContentService adds authorize and unauthorize calls to the generic RemoteProvider.
 * fetchPlaylists and fetchItems deliver their results through PlaylistsCallback and ItemsCallback
 * rather than return values; each callback has a list-carrying success method and a bare onError.
 * Every abstract value class here defines equals and hashCode over all of its getters, so
 * implementations compare by content, and Playlist's equality reaches down into its item
 * references and owner.
 */
package io.selrera.service.android.cache.providers;

import com.google.common.collect.ImmutableList;
import io.selrera.service.ServiceException;
import io.selrera.service.cache.providers.ProviderData;
import io.selrera.service.cache.providers.RemoteProvider;
import io.selrera.settings.android.alarm.SpotifyProviderSettings;
import java.util.List;
import java.util.Objects;

public interface ContentProviders {

	public abstract class OAuthCredentials extends ProviderData {
		public abstract String getRefreshToken();
		public abstract String getIdToken();
		public abstract String getAccessToken();
		public abstract String getTokenSecret();
		public abstract boolean isExpired();

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof OAuthCredentials)) return false;
			OAuthCredentials that = (OAuthCredentials) o;
			// Objects.equals is null-safe: two null tokens match, while a null and a non-null do
			// not. isExpired is boxed to Boolean, which gives the same result as comparing the
			// primitives.
			return Objects.equals(getRefreshToken(), that.getRefreshToken())
					&& Objects.equals(getIdToken(), that.getIdToken())
					&& Objects.equals(getAccessToken(), that.getAccessToken())
					&& Objects.equals(getTokenSecret(), that.getTokenSecret())
					&& Objects.equals(isExpired(), that.isExpired());
		}

		@Override
		public int hashCode() {
			// Hashes the same fields that equals compares, so equal credentials always produce
			// equal hashes.
			return Objects.hash(getRefreshToken(), getIdToken(), getAccessToken(), getTokenSecret(), isExpired());
		}
	}

	public interface ContentService extends RemoteProvider<SpotifyProviderSettings> {
		void authorize(String clientId, String clientSecret, String accessToken, String refreshToken, String userId) throws ServiceException;
		void checkInstalled() throws ServiceException;
		/**
		 * The call itself fails only through ServiceException. Results and fetch failures arrive
		 * later through the callback, and onError carries no detail.
		 */
		void fetchPlaylists(String query, int offset, int limit, PlaylistsCallback callback) throws ServiceException;
		void fetchItems(ItemsCallback callback) throws ServiceException;
		void unauthorize() throws ServiceException;

		public interface ItemsCallback {
			void onItemsLoaded(List<ContentProviders.MediaItem> items) throws ServiceException;
			void onError() throws ServiceException;
		}

		public interface PlaylistsCallback {
			void onPlaylistsLoaded(List<ContentProviders.Playlist> playlists) throws ServiceException;
			void onError() throws ServiceException;
		}
	}

	/**
	 * ContentReference, ContentResource and MediaItem have the same three getters, but each equals
	 * checks instanceof its own class. A reference and a resource with identical id, uri and name
	 * are therefore never equal to each other.
	 */
	public abstract class ContentReference {
		public abstract String getId();
		public abstract String getUri();
		public abstract String getName();

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof ContentReference)) return false;
			ContentReference that = (ContentReference) o;
			return Objects.equals(getId(), that.getId())
					&& Objects.equals(getUri(), that.getUri())
					&& Objects.equals(getName(), that.getName());
		}

		@Override
		public int hashCode() {
			return Objects.hash(getId(), getUri(), getName());
		}
	}

	public abstract class ContentResource {
		public abstract String getId();
		public abstract String getUri();
		public abstract String getName();

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof ContentResource)) return false;
			ContentResource that = (ContentResource) o;
			return Objects.equals(getId(), that.getId())
					&& Objects.equals(getUri(), that.getUri())
					&& Objects.equals(getName(), that.getName());
		}

		@Override
		public int hashCode() {
			return Objects.hash(getId(), getUri(), getName());
		}
	}

	public abstract class MediaItem {
		public abstract String getId();
		public abstract String getUri();
		public abstract String getName();

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof MediaItem)) return false;
			MediaItem that = (MediaItem) o;
			return Objects.equals(getId(), that.getId())
					&& Objects.equals(getUri(), that.getUri())
					&& Objects.equals(getName(), that.getName());
		}

		@Override
		public int hashCode() {
			return Objects.hash(getId(), getUri(), getName());
		}
	}

	public abstract class Playlist {
		public abstract String getId();
		public abstract String getUri();
		public abstract String getName();
		public abstract Integer getPosition();
		/**
		 * Items are compared as a list, in order and element by element through
		 * ContentReference.equals, so the same references in another order make two playlists
		 * unequal. getPosition is an Integer, and two null positions count as equal.
		 */
		public abstract ImmutableList<ContentProviders.ContentReference> getItems();
		public abstract ContentProviders.ContentResource getOwner();

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof Playlist)) return false;
			Playlist that = (Playlist) o;
			return Objects.equals(getId(), that.getId())
					&& Objects.equals(getUri(), that.getUri())
					&& Objects.equals(getName(), that.getName())
					&& Objects.equals(getPosition(), that.getPosition())
					&& Objects.equals(getItems(), that.getItems())
					&& Objects.equals(getOwner(), that.getOwner());
		}

		@Override
		public int hashCode() {
			return Objects.hash(getId(), getUri(), getName(), getPosition(), getItems(), getOwner());
		}
	}
}
