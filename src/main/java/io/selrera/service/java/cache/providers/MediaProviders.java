/*
 * Models media players found on a network and the remote calls made to them, with the provider
 * bound to WebOSSettings. MediaProvider takes a MediaStopListener through setListener, which is
 * told of each device IP added, of a stop and of an error. The calls for one device take its id
 * and a callback. fetchSpeakers delivers MediaItem lists, fetchButtons delivers MediaApp lists,
 * and MediaPlayerGroup caches MediaPlayer2 entries. Every error callback in this file has no
 * arguments, so callers learn only that a call failed.
 */
package io.selrera.service.java.cache.providers;

import io.selrera.service.ServiceException;
import io.selrera.service.cache.providers.ProviderData;
import io.selrera.service.cache.providers.RemoteProvider;
import io.selrera.settings.java.providers.WebOSSettings;
import java.util.List;
import java.util.Objects;

public interface MediaProviders {

	public abstract class MediaPlayerGroup extends ProviderData {
		/**
		 * Holds MediaPlayer2 values, while fetchSpeakers below delivers MediaItem values, so the
		 * two types are separate.
		 */
		public abstract List<? extends MediaProviders.MediaPlayer2> getSpeakers();

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof MediaPlayerGroup)) return false;
			MediaPlayerGroup that = (MediaPlayerGroup) o;
			// The speakers are compared as an ordered list.
			return Objects.equals(getSpeakers(), that.getSpeakers());
		}

		@Override
		public int hashCode() {
			return Objects.hash(getSpeakers());
		}
	}

	public interface MediaProvider extends RemoteProvider<WebOSSettings> {
		void setListener(MediaStopListener listener) throws ServiceException;
		void removeDevice(String deviceId) throws ServiceException;
		/**
		 * The callback is registered for a single device id, and its onSuccess and onError carry
		 * no data.
		 */
		void setCallback(String id, MediaCallback callback) throws ServiceException;
		void fetchSpeakers(String id, MediaItemsCallback callback) throws ServiceException;
		void fetchButtons(String id, MediaAppsCallback callback) throws ServiceException;

		public interface MediaStopListener {
			void onDeviceAdded(String ip) throws ServiceException;
			void onStop() throws ServiceException;
			void onError() throws ServiceException;
		}

		public interface MediaCallback {
			void onSuccess() throws ServiceException;
			void onError() throws ServiceException;
		}

		public interface MediaItemsCallback {
			/**
			 * Receives MediaItem values, which are only an id and a title, not the MediaPlayer2
			 * entries held by MediaPlayerGroup.
			 */
			void onSpeakers(List<MediaProviders.MediaItem> l) throws ServiceException;
			void onError() throws ServiceException;
		}

		public interface MediaAppsCallback {
			/**
			 * Receives MediaApp values, each with its own id, label and app id.
			 */
			void onButtons(List<MediaProviders.MediaApp> l) throws ServiceException;
			void onError() throws ServiceException;
		}
	}

	public abstract class MediaPlayer2 {
		public abstract String getId();
		public abstract String getIp();
		public abstract short getChannel();
		public abstract String getModel();
		public abstract boolean isPlaying();

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof MediaPlayer2)) return false;
			MediaPlayer2 that = (MediaPlayer2) o;
			return Objects.equals(getId(), that.getId())
					&& Objects.equals(getIp(), that.getIp())
					&& Objects.equals(getChannel(), that.getChannel())
					&& Objects.equals(getModel(), that.getModel())
					&& Objects.equals(isPlaying(), that.isPlaying());
		}

		@Override
		public int hashCode() {
			return Objects.hash(getId(), getIp(), getChannel(), getModel(), isPlaying());
		}
	}

	public abstract class MediaItem {
		public abstract String getId();
		public abstract String getTitle();

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof MediaItem)) return false;
			MediaItem that = (MediaItem) o;
			return Objects.equals(getId(), that.getId())
					&& Objects.equals(getTitle(), that.getTitle());
		}

		@Override
		public int hashCode() {
			return Objects.hash(getId(), getTitle());
		}
	}

	public abstract class MediaApp {
		public abstract String getId();
		public abstract String getLabel();
		public abstract String getAppId();

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof MediaApp)) return false;
			MediaApp that = (MediaApp) o;
			// Compares all three strings with the null-tolerant Objects.equals, so null fields
			// match each other.
			return Objects.equals(getId(), that.getId())
					&& Objects.equals(getLabel(), that.getLabel())
					&& Objects.equals(getAppId(), that.getAppId());
		}

		@Override
		public int hashCode() {
			return Objects.hash(getId(), getLabel(), getAppId());
		}
	}
}
