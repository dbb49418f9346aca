/*
 * Describes the hub data cached for a gateway provider and the remote calls that scan for, pair
 * with, refresh and remove hubs. scan reports gateway MACs through ScanCallback.onDeviceFound, and
 * onStop and onError are its other outcomes. authenticate and refresh take a hub id and report
 * through their own callbacks, while removeDevice takes no callback. HubList nests Hub, which
 * nests Device. Each level's equals and hashCode read its getters, so comparing two HubList
 * snapshots walks down to every device.
 */
package io.selrera.service.java.cache.providers;

import io.selrera.service.ServiceException;
import io.selrera.service.cache.providers.ProviderData;
import io.selrera.settings.java.providers.IKEATradfriSettings;
import java.util.List;
import java.util.Objects;

public interface IKEATradfriProvider {

	public abstract class HubList extends ProviderData {
		public abstract List<? extends IKEATradfriProvider.Hub> getHubs();

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof HubList)) return false;
			HubList that = (HubList) o;
			return Objects.equals(getHubs(), that.getHubs());
		}

		@Override
		public int hashCode() {
			return Objects.hash(getHubs());
		}
	}

	public interface RemoteProvider extends io.selrera.service.cache.providers.RemoteProvider<IKEATradfriSettings> {
		void scan(IKEATradfriProvider.RemoteProvider.ScanCallback callback) throws ServiceException;
		void authenticate(String id, String key, IKEATradfriProvider.RemoteProvider.AuthenticateCallback callback) throws ServiceException;
		void refresh(String id, IKEATradfriProvider.RemoteProvider.RefreshCallback callback) throws ServiceException;
		void removeDevice(String id) throws ServiceException;

		public interface ScanCallback {
			void onDeviceFound(String gatewayMac) throws ServiceException;
			void onStop() throws ServiceException;
			void onError(Error error) throws ServiceException;

			public enum Error {
				NETWORK_ERRROR
			}
		}

		public interface AuthenticateCallback {
			void onSuccess() throws ServiceException;
			void onError(ErrorCode errorCode) throws ServiceException;

			/**
			 * Unlike the other callbacks here, this enum is named ErrorCode, so handlers must
			 * refer to AuthenticateCallback.ErrorCode.
			 */
			public enum ErrorCode {
				INVALID_HUB, NETWORK_ERROR, AUTHENTICATION_ERROR, UNKNOWN_ERROR
			}
		}

		public interface RefreshCallback {
			void onSuccess() throws ServiceException;
			void onError(Error error) throws ServiceException;

			public enum Error {
				NETWORK_ERROR, COAP_ERROR, UNAUTHORIZED, DEVICE_WAS_REMOVED, INVALID_DEVICE
			}
		}
	}

	public abstract class Hub {
		public abstract String getIdentity();
		public abstract String getIp();
		public abstract int getPort();
		public abstract String getName();
		public abstract String getModel();
		public abstract String getFirmwareVersion();
		/**
		 * Returns a List of Device rather than a wildcard list, so callers can add any Device to
		 * it if the implementation allows changes.
		 */
		public abstract List<IKEATradfriProvider.Device> getDevices();

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof Hub)) return false;
			Hub that = (Hub) o;
			return Objects.equals(getIdentity(), that.getIdentity())
					&& Objects.equals(getIp(), that.getIp())
					&& Objects.equals(getPort(), that.getPort())
					&& Objects.equals(getName(), that.getName())
					&& Objects.equals(getModel(), that.getModel())
					&& Objects.equals(getFirmwareVersion(), that.getFirmwareVersion())
					&& Objects.equals(getDevices(), that.getDevices());
		}

		@Override
		public int hashCode() {
			// Hashes the same seven getters that equals compares, so equal hubs hash alike. If a
			// subclass's getters can change, a hub held as a HashMap key or HashSet element will
			// not be found again after its devices or address change.
			return Objects.hash(getIdentity(), getIp(), getPort(), getName(), getModel(), getFirmwareVersion(), getDevices());
		}
	}

	public abstract class Device {
		public abstract String getId();
		public abstract String getName();

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof Device)) return false;
			Device that = (Device) o;
			// The name is part of equality, so renaming a device makes it unequal to its earlier
			// snapshot even when the id is the same.
			return Objects.equals(getId(), that.getId())
					&& Objects.equals(getName(), that.getName());
		}

		@Override
		public int hashCode() {
			return Objects.hash(getId(), getName());
		}
	}
}
