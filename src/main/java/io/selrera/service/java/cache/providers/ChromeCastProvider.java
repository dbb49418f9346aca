/*
 * Describes cast devices found on the network and a provider that scans for them, refreshes one by
 * id and removes one, with a separate callback for each operation. A scan reports addresses
 * through onDeviceFound until onStop or onError ends it. Device lists and devices compare by value
 * through their getters.
 */
package io.selrera.service.java.cache.providers;

import io.selrera.service.ServiceException;
import io.selrera.service.cache.providers.ProviderData;
import io.selrera.settings.java.providers.ChromeCastSettings;
import java.util.List;
import java.util.Objects;

public interface ChromeCastProvider {

	public abstract class CastDeviceList extends ProviderData {
		public abstract List<? extends ChromeCastProvider.CastDevice> getDevices();

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof CastDeviceList)) return false;
			CastDeviceList that = (CastDeviceList) o;
			return Objects.equals(getDevices(), that.getDevices());
		}

		@Override
		public int hashCode() {
			return Objects.hash(getDevices());
		}
	}

	/**
	 * The nested interface is itself named RemoteProvider, so its shared base interface has to be
	 * named by its full package path.
	 */
	public interface RemoteProvider extends io.selrera.service.cache.providers.RemoteProvider<ChromeCastSettings> {
		void scan(ScanCallback scanCallback) throws ServiceException;
		void refresh(String id, RefreshCallback refreshCallback) throws ServiceException;
		void removeDevice(String id) throws ServiceException;

		public interface ScanCallback {
			void onDeviceFound(String address) throws ServiceException;
			void onStop() throws ServiceException;
			/**
			 * ScanCallback.Error and RefreshCallback.Error are distinct types despite sharing a
			 * simple name, and each callback refers to its own enum.
			 */
			void onError(Error error) throws ServiceException;

			public enum Error {
				NETWORK_ERROR
			}
		}

		public interface RefreshCallback {
			void onSuccess() throws ServiceException;
			void onError(Error error) throws ServiceException;

			public enum Error {
				NETWORK_ERROR, INVALID_RESPONSE, DEVICE_WAS_REMOVED, INVALID_DEVICE
			}
		}
	}

	public abstract class CastDevice {
		public abstract String getAddress();
		public abstract String getName();
		public abstract boolean isConnected();

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof CastDevice)) return false;
			CastDevice that = (CastDevice) o;
			return Objects.equals(getAddress(), that.getAddress())
					&& Objects.equals(getName(), that.getName())
					&& Objects.equals(isConnected(), that.isConnected());
		}

		@Override
		public int hashCode() {
			return Objects.hash(getAddress(), getName(), isConnected());
		}
	}
}
