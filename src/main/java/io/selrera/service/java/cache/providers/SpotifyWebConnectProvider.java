/*
 * Models a cached Spotify account, a remote provider that authorizes, refreshes, searches and
 * lists devices, and the plain result types its callbacks deliver. SpotifyAccount compares by its
 * credentials, tokens and user name. Search results arrive as three separate lists of
 * SpotifyTrack, SpotifyAlbum and SpotifyArtist, which share SpotifyItem as their base, while
 * devices arrive as SpotifyDevice, which stands alone. The result types keep Object's identity
 * equality.
 */
package io.selrera.service.java.cache.providers;

import io.selrera.service.ServiceException;
import io.selrera.service.cache.providers.ProviderData;
import io.selrera.settings.java.providers.SpotifyWebConnectProviderSettings;
import java.util.List;
import java.util.Objects;

public interface SpotifyWebConnectProvider {

	public abstract class SpotifyAccount extends ProviderData {
		public abstract String getClientId();
		public abstract String getClientSecret();
		public abstract String getAccessToken();
		public abstract String getRefreshToken();
		public abstract String getUserName();

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof SpotifyAccount)) return false;
			SpotifyAccount that = (SpotifyAccount) o;
			// Tokens take part in equality, so an account whose access token was replaced no
			// longer equals its earlier snapshot, even with the same user name.
			return Objects.equals(getClientId(), that.getClientId())
					&& Objects.equals(getClientSecret(), that.getClientSecret())
					&& Objects.equals(getAccessToken(), that.getAccessToken())
					&& Objects.equals(getRefreshToken(), that.getRefreshToken())
					&& Objects.equals(getUserName(), that.getUserName());
		}

		@Override
		public int hashCode() {
			// Hashes the same five values as equals, in the same order; Objects.hash starts at 1
			// and folds in each value as 31*acc + hash, with null adding 0.
			return Objects.hash(getClientId(), getClientSecret(), getAccessToken(), getRefreshToken(), getUserName());
		}
	}

	public interface RemoteProvider extends io.selrera.service.cache.providers.RemoteProvider<SpotifyWebConnectProviderSettings> {
		void authorize(String clientId, String clientSecret, String token, String refreshToken) throws ServiceException;
		void unauthorize() throws ServiceException;
		void refresh(RefreshCallback callback) throws ServiceException;
		void search(String query, int limit, SearchMediaCallback callback) throws ServiceException;
		void listDevices(GetDevicesCallback callback) throws ServiceException;

		public interface RefreshCallback {
			void onSuccess() throws ServiceException;
			/**
			 * Spelled out in full, though inside this interface the short name Error would already
			 * resolve to the nested enum.
			 */
			void onError(SpotifyWebConnectProvider.RemoteProvider.RefreshCallback.Error error) throws ServiceException;

			public enum Error {
				NETWORK_ERROR, HTTP_ERROR, UNAUTHORIZED
			}
		}

		public interface SearchMediaCallback {
			void onError(Error error) throws ServiceException;
			/**
			 * Tracks, albums and artists come as three separate lists in a single call rather than
			 * one mixed list.
			 */
			void onResults(List<SpotifyWebConnectProvider.SpotifyTrack> spotifyTracks, List<SpotifyWebConnectProvider.SpotifyAlbum> spotifyAlbums, List<SpotifyWebConnectProvider.SpotifyArtist> spotifyArtists) throws ServiceException;

			public enum Error {
				NETWORK_ERROR, HTTP_ERROR, UNAUTHORIZED
			}
		}

		public interface GetDevicesCallback {
			void onError(Error error) throws ServiceException;
			void onDevices(List<SpotifyWebConnectProvider.SpotifyDevice> spotifyDevices) throws ServiceException;

			public enum Error {
				NETWORK_ERROR, HTTP_ERROR, UNAUTHORIZED
			}
		}
	}

	/**
	 * Adds the artist name, duration and track number to the id, uri and name kept by SpotifyItem;
	 * all fields are final and set only in the constructor.
	 */
	public static class SpotifyTrack extends SpotifyItem {
		public final String artistName;
		public final int duration;
		public final int trackNumber;

		public SpotifyTrack(String id, String uri, String name, String artistName, int duration, int trackNumber) {
			super(id, uri, name);
			this.artistName = artistName;
			this.duration = duration;
			this.trackNumber = trackNumber;
		}
	}

	public static class SpotifyAlbum extends SpotifyItem {
		public final String artistName;
		public final String imageUrl;

		public SpotifyAlbum(String id, String uri, String name, String artistName, String imageUrl) {
			super(id, uri, name);
			this.artistName = artistName;
			this.imageUrl = imageUrl;
		}
	}

	public static class SpotifyArtist extends SpotifyItem {
		public final String genre;
		public final int followers;

		public SpotifyArtist(String id, String uri, String name, String genre, int followers) {
			super(id, uri, name);
			this.genre = genre;
			this.followers = followers;
		}
	}

	/**
	 * Does not extend SpotifyItem: it names its key identifier and carries no uri.
	 */
	public static class SpotifyDevice {
		public final String identifier;
		public final String name;
		public final String type;
		public final int order;
		public final boolean active;

		public SpotifyDevice(String identifier, String name, String type, int order, boolean active) {
			this.identifier = identifier;
			this.name = name;
			this.type = type;
			this.order = order;
			this.active = active;
		}
	}

	/**
	 * Base for tracks, albums and artists; it defines no equals, so two items with equal fields
	 * are still distinct in lists and sets.
	 */
	public static class SpotifyItem {
		public final String id;
		public final String uri;
		public final String name;

		public SpotifyItem(String id, String uri, String name) {
			this.id = id;
			this.uri = uri;
			this.name = name;
		}
	}
}
