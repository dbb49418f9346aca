/*
 * Defines the cached data for lights found on the local network and the remote calls that scan
 * for, refresh and remove them. startScan reports each light's MAC through
 * ScanCallback.onDeviceFound, and onStop and onError are its other outcomes. removeDevice is keyed
 * by MAC address, while refresh takes an id. Only refresh reports its result through a callback.
 * LanDeviceGroup and LanDevice compare by value over their getters.
 */
package io.selrera.service.java.cache.providers;

import io.selrera.service.ServiceException;
import io.selrera.service.cache.providers.ProviderData;
import io.selrera.settings.java.providers.LifxLanProviderSettings;
import java.util.List;
import java.util.Objects;

public interface LifxLanProvider {

	public abstract class LanDeviceGroup extends ProviderData {
		public abstract List<? extends LifxLanProvider.LanDevice> getDevices();

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof LanDeviceGroup)) return false;
			LanDeviceGroup that = (LanDeviceGroup) o;
			// The devices are compared as an ordered list, element by element.
			return Objects.equals(getDevices(), that.getDevices());
		}

		@Override
		public int hashCode() {
			return Objects.hash(getDevices());
		}
	}

	public interface RemoteProvider extends io.selrera.service.cache.providers.RemoteProvider<LifxLanProviderSettings> {
		void startScan(LifxLanProvider.RemoteProvider.ScanCallback callback) throws ServiceException;
		void removeDevice(String macAddress) throws ServiceException;
		void refresh(String id, LifxLanProvider.RemoteProvider.RefreshCallback callback) throws ServiceException;

		public interface ScanCallback {
			void onDeviceFound(String lightMac) throws ServiceException;
			void onStop() throws ServiceException;
			void onError(Error error) throws ServiceException;

			public enum Error {
				NETWORK_ERROR
			}
		}

		public interface RefreshCallback {
			void onSuccess() throws ServiceException;
			void onError(Error error) throws ServiceException;

			public enum Error {
				NETWORK_ERROR, TIMEOUT, INVALID_DEVICE
			}
		}
	}

	public abstract class LanDevice {
		public abstract String getMacAddress();
		public abstract String getIp();
		public abstract String getName();
		public abstract int getFlags();
		public abstract int getPort();

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof LanDevice)) return false;
			LanDevice that = (LanDevice) o;
			// All five getters are compared, so a device that moves to a new IP or port is unequal
			// to its earlier snapshot even though its MAC address is the same.
			return Objects.equals(getMacAddress(), that.getMacAddress())
					&& Objects.equals(getIp(), that.getIp())
					&& Objects.equals(getName(), that.getName())
					&& Objects.equals(getFlags(), that.getFlags())
					&& Objects.equals(getPort(), that.getPort());
		}

		@Override
		public int hashCode() {
			// Hashes the same getters that equals compares, so equal devices produce equal hashes.
			return Objects.hash(getMacAddress(), getIp(), getName(), getFlags(), getPort());
		}
	}
}
