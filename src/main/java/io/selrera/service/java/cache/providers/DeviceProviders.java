/*
 * Models a group of multiroom devices and a provider contract with two kinds of notification. A
 * single DeviceListener receives discovery events, and a DeviceCallback is registered per device
 * id for that device's outcomes. DeviceGroup compares by its device list in order, and DeviceInfo
 * by id, IP, name and connection flag. A device whose IP or connection state changes therefore no
 * longer equals its earlier snapshot.
 */
package io.selrera.service.java.cache.providers;

import io.selrera.service.ServiceException;
import io.selrera.service.cache.providers.ProviderData;
import io.selrera.service.cache.providers.RemoteProvider;
import io.selrera.settings.java.providers.SamsungMultiroomProviderSettings;
import java.util.List;
import java.util.Objects;

public interface DeviceProviders {

	public abstract class DeviceGroup extends ProviderData {
		public abstract List<? extends DeviceProviders.DeviceInfo> getDevices();

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof DeviceGroup)) return false;
			DeviceGroup that = (DeviceGroup) o;
			return Objects.equals(getDevices(), that.getDevices());
		}

		@Override
		public int hashCode() {
			return Objects.hash(getDevices());
		}
	}

	public interface DeviceProvider extends RemoteProvider<SamsungMultiroomProviderSettings> {
		void setListener(DeviceListener listener) throws ServiceException;
		/**
		 * Callbacks are keyed by device id, whereas setListener takes one listener for the whole
		 * provider.
		 */
		void setCallback(String id, DeviceCallback callback) throws ServiceException;
		void removeDevice(String id) throws ServiceException;

		public interface DeviceListener {
			void onDeviceFound(String deviceId) throws ServiceException;
			void onStop() throws ServiceException;
			void onError() throws ServiceException;
			void setTarget(String deviceInfoId) throws ServiceException;
		}

		public interface DeviceCallback {
			void onSuccess() throws ServiceException;
			void onError() throws ServiceException;
		}
	}

	public abstract class DeviceInfo {
		public abstract String getId();
		public abstract String getIp();
		public abstract String getName();
		public abstract boolean isConnected();

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof DeviceInfo)) return false;
			DeviceInfo that = (DeviceInfo) o;
			// Objects.equals boxes the two boolean getters, which gives the same result as
			// comparing them directly.
			return Objects.equals(getId(), that.getId())
					&& Objects.equals(getIp(), that.getIp())
					&& Objects.equals(getName(), that.getName())
					&& Objects.equals(isConnected(), that.isConnected());
		}

		@Override
		public int hashCode() {
			return Objects.hash(getId(), getIp(), getName(), isConnected());
		}
	}
}
