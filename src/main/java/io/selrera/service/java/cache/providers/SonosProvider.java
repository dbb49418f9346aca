/*
 * Models cached Sonos data and the remote calls that change it. SonosDeviceList holds SonosDevice
 * values and compares by that list, and the list compares each device field by field, so two
 * snapshots with the same devices in the same order are equal. RemoteProvider reports scan and
 * refresh outcomes through its two nested callback interfaces, each with its own Error enum.
 */
package io.selrera.service.java.cache.providers;

import io.selrera.service.ServiceException;
import io.selrera.service.cache.providers.ProviderData;
import io.selrera.settings.java.providers.SonosProviderSettings;
import java.util.List;
import java.util.Objects;

public interface SonosProvider {

	public abstract class SonosDeviceList extends ProviderData {
		public abstract List<? extends SonosProvider.SonosDevice> getDevices();

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof SonosDeviceList)) return false;
			SonosDeviceList that = (SonosDeviceList) o;
			// List.equals checks order and calls SonosDevice.equals on each pair, so the same
			// devices in another order make the lists unequal.
			return Objects.equals(getDevices(), that.getDevices());
		}

		@Override
		public int hashCode() {
			return Objects.hash(getDevices());
		}
	}

	/**
	 * Extends the base interface by its full name because this nested interface reuses the simple
	 * name RemoteProvider.
	 */
	public interface RemoteProvider extends io.selrera.service.cache.providers.RemoteProvider<SonosProviderSettings> {
		void startScan(ScanCallback callback) throws ServiceException;
		void changeName(String id, String name) throws ServiceException;
		void removeDevice(String deviceId) throws ServiceException;
		void refresh(String id, RefreshCallback callback) throws ServiceException;

		public interface ScanCallback {
			void onDeviceFound(String id) throws ServiceException;
			void onStop() throws ServiceException;
			/**
			 * Error here resolves to the nested enum below, not java.lang.Error.
			 */
			void onError(Error e) throws ServiceException;

			public enum Error {
				NETWORK_ERROR
			}
		}

		public interface RefreshCallback {
			void onSuccess() throws ServiceException;
			void onError(Error error) throws ServiceException;

			public enum Error {
				NETWORK_ERROR, HTTP_ERROR, DEVICE_REMOVED, INVALID_DEVICE
			}
		}
	}

	public abstract class SonosDevice {
		public abstract String getId();
		public abstract String getIp();
		public abstract String getName();
		public abstract boolean isConnected();
		public abstract boolean isPlaying();

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof SonosDevice)) return false;
			SonosDevice that = (SonosDevice) o;
			return Objects.equals(getId(), that.getId())
					&& Objects.equals(getIp(), that.getIp())
					&& Objects.equals(getName(), that.getName())
					&& Objects.equals(isConnected(), that.isConnected())
					&& Objects.equals(isPlaying(), that.isPlaying());
		}

		@Override
		public int hashCode() {
			return Objects.hash(getId(), getIp(), getName(), isConnected(), isPlaying());
		}
	}
}
