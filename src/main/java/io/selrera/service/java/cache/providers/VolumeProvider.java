/*
 * Models a cached list of speakers with volumes and the remote provider, configured by
 * AppleTVSettings, that scans for, refreshes and removes them. SpeakerList compares by its list of
 * Speaker values, each matched on id, address, name and volume, so a volume change alone makes two
 * snapshots unequal. Scan and refresh outcomes come through callbacks whose error methods take no
 * argument.
 */
package io.selrera.service.java.cache.providers;

import io.selrera.service.ServiceException;
import io.selrera.service.cache.providers.ProviderData;
import io.selrera.service.cache.providers.RemoteProvider;
import io.selrera.settings.java.providers.AppleTVSettings;
import java.util.List;
import java.util.Objects;

public interface VolumeProvider {

	public abstract class SpeakerList extends ProviderData {
		public abstract List<? extends VolumeProvider.Speaker> getDevices();

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof SpeakerList)) return false;
			SpeakerList that = (SpeakerList) o;
			// In-order List.equals, which calls Speaker.equals on each pair.
			return Objects.equals(getDevices(), that.getDevices());
		}

		@Override
		public int hashCode() {
			return Objects.hash(getDevices());
		}
	}

	public interface SpeakerRemoteProvider extends RemoteProvider<AppleTVSettings> {
		void scan(ScanCallback scanCallback) throws ServiceException;
		/**
		 * Refreshes a single speaker by id and reports through the given RefreshCallback.
		 */
		void refresh(String id, RefreshCallback refreshCallback) throws ServiceException;
		void removeDevice(String id) throws ServiceException;

		public interface ScanCallback {
			void onDeviceFound(String s) throws ServiceException;
			void onStop() throws ServiceException;
			void onError() throws ServiceException;
		}

		public interface RefreshCallback {
			void onSuccess() throws ServiceException;
			void onError() throws ServiceException;
		}
	}

	public abstract class Speaker {
		public abstract String getId();
		public abstract String getAddress();
		public abstract String getName();
		public abstract int getVolume();

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof Speaker)) return false;
			Speaker that = (Speaker) o;
			return Objects.equals(getId(), that.getId())
					&& Objects.equals(getAddress(), that.getAddress())
					&& Objects.equals(getName(), that.getName())
					&& Objects.equals(getVolume(), that.getVolume());
		}

		@Override
		public int hashCode() {
			// Hashes the same four values that equals compares; the int volume is boxed and hashes
			// to its own value.
			return Objects.hash(getId(), getAddress(), getName(), getVolume());
		}
	}
}
