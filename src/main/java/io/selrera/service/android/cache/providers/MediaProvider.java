/*
 * Declares a cached list of playable media items and a device store interface bound to its
 * settings class. DeviceStore lists, removes and pairs devices by id. listDevices and pairDevice
 * take a DeviceListener, whose listen method is handed a DeviceRemovedCallback that reports a
 * removed device's id. MediaList and MediaItem compare by content.
 */
package io.selrera.service.android.cache.providers;

import io.selrera.service.ServiceException;
import io.selrera.service.cache.providers.ProviderData;
import io.selrera.service.cache.providers.RemoteProvider;
import io.selrera.settings.android.alarm.AndroidTVProviderSettings;
import java.util.List;
import java.util.Objects;

public interface MediaProvider {

	public abstract class MediaList extends ProviderData {
		public abstract List<? extends MediaProvider.MediaItem> getItems();

		/**
		 * Compares the two item lists in order, element by element through MediaItem.equals. The
		 * same items in a different order are unequal.
		 */
		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof MediaList)) return false;
			MediaList that = (MediaList) o;
			return Objects.equals(getItems(), that.getItems());
		}

		@Override
		public int hashCode() {
			return Objects.hash(getItems());
		}
	}

	public interface DeviceStore extends RemoteProvider<AndroidTVProviderSettings> {
		void listDevices(DeviceListener deviceListener) throws ServiceException;
		void removeDevice(String id) throws ServiceException;
		void pairDevice(String id, DeviceListener deviceListener) throws ServiceException;

		public interface DeviceRemovedCallback {
			void onDeviceRemoved(String id) throws ServiceException;
		}

		public interface DeviceListener {
			void listen(MediaProvider.DeviceStore.DeviceRemovedCallback deviceRemovedCallback) throws ServiceException;
		}
	}

	public abstract class MediaItem {
		public abstract String getId();
		public abstract String getName();
		public abstract String getUri();
		public abstract boolean isPlayable();

		/**
		 * isPlayable takes part in equality, so the same id, name and uri with different
		 * playability are unequal. This MediaItem is a separate type from
		 * ContentProviders.MediaItem, which has no playable flag.
		 */
		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof MediaItem)) return false;
			MediaItem that = (MediaItem) o;
			return Objects.equals(getId(), that.getId())
					&& Objects.equals(getName(), that.getName())
					&& Objects.equals(getUri(), that.getUri())
					&& Objects.equals(isPlayable(), that.isPlayable());
		}

		@Override
		public int hashCode() {
			return Objects.hash(getId(), getName(), getUri(), isPlayable());
		}
	}
}
