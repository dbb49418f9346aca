/*
 * Models a cached WeMo hub holding three kinds of device and the remote provider that scans,
 * removes and refreshes them. WeMoHub keeps separate lists of light switches, switches and
 * bridges, and each bridge keeps its own list of WeMoDevice, so hub equality cascades through
 * every list. A scan reports each find through a kind-specific ScanCallback method. Removal and
 * refresh take a device name and also come as one method per kind, and the three refresh methods
 * share one RefreshCallback type.
 */
package io.selrera.service.java.cache.providers;

import io.selrera.service.ServiceException;
import io.selrera.service.cache.providers.ProviderData;
import io.selrera.settings.java.providers.WeMoSettings;
import java.util.List;
import java.util.Objects;

public interface WeMoProvider {

	public abstract class WeMoHub extends ProviderData {
		public abstract List<? extends WeMoProvider.WeMoLightSwitch> getLightSwitches();
		public abstract List<? extends WeMoProvider.WeMoSwitch> getSwitches();
		public abstract List<? extends WeMoProvider.WeMoBridge> getBridges();

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof WeMoHub)) return false;
			WeMoHub that = (WeMoHub) o;
			// All three lists must match in order; a device listed as a switch in one hub and as a
			// light switch in the other makes the hubs unequal, because the two element classes'
			// equals reject each other.
			return Objects.equals(getLightSwitches(), that.getLightSwitches())
					&& Objects.equals(getSwitches(), that.getSwitches())
					&& Objects.equals(getBridges(), that.getBridges());
		}

		@Override
		public int hashCode() {
			return Objects.hash(getLightSwitches(), getSwitches(), getBridges());
		}
	}

	/**
	 * Named RemoteProvider like the base interface, so the base is extended by its full name.
	 */
	public interface RemoteProvider extends io.selrera.service.cache.providers.RemoteProvider<WeMoSettings> {
		void startScan(ScanCallback scanCallback) throws ServiceException;
		void removeSwitch(String name) throws ServiceException;
		void removeLightSwitch(String name) throws ServiceException;
		void removeBridge(String name) throws ServiceException;
		/**
		 * All three refresh variants take a device name and report through the same
		 * RefreshCallback type.
		 */
		void refresh(String name, RefreshCallback refreshCallback) throws ServiceException;
		void refreshSwitch(String name, RefreshCallback refreshCallback) throws ServiceException;
		void refreshLightSwitch(String name, RefreshCallback refreshCallback) throws ServiceException;

		public interface ScanCallback {
			void onSwitchFound(String deviceName) throws ServiceException;
			void onLightSwitchFound(String deviceName) throws ServiceException;
			void onBridgeFound(String deviceName) throws ServiceException;
			void onStop() throws ServiceException;
			/**
			 * Error is the nested enum below, which shadows java.lang.Error inside ScanCallback.
			 */
			void onError(Error err) throws ServiceException;

			public enum Error {
				NETWORK_ERROR
			}
		}

		public interface RefreshCallback {
			void onSuccess() throws ServiceException;
			void onError(Error err) throws ServiceException;

			public enum Error {
				NETWORK_ERROR, HTTP_ERROR, WEMO_ERROR, DEVICE_WAS_REMOVED
			}
		}
	}

	/**
	 * Has the same five values as WeMoSwitch but is a separate class, so a light switch and a
	 * switch with identical values are never equal.
	 */
	public abstract class WeMoLightSwitch {
		public abstract String getId();
		public abstract String getName();
		public abstract String getIp();
		public abstract int getPort();
		public abstract boolean isConnected();

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof WeMoLightSwitch)) return false;
			WeMoLightSwitch that = (WeMoLightSwitch) o;
			// getPort is an int, boxed before comparison; Objects.equals on two Integers compares
			// their values.
			return Objects.equals(getId(), that.getId())
					&& Objects.equals(getName(), that.getName())
					&& Objects.equals(getIp(), that.getIp())
					&& Objects.equals(getPort(), that.getPort())
					&& Objects.equals(isConnected(), that.isConnected());
		}

		@Override
		public int hashCode() {
			return Objects.hash(getId(), getName(), getIp(), getPort(), isConnected());
		}
	}

	public abstract class WeMoSwitch {
		public abstract String getId();
		public abstract String getName();
		public abstract String getIp();
		public abstract int getPort();
		public abstract boolean isConnected();

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof WeMoSwitch)) return false;
			WeMoSwitch that = (WeMoSwitch) o;
			return Objects.equals(getId(), that.getId())
					&& Objects.equals(getName(), that.getName())
					&& Objects.equals(getIp(), that.getIp())
					&& Objects.equals(getPort(), that.getPort())
					&& Objects.equals(isConnected(), that.isConnected());
		}

		@Override
		public int hashCode() {
			return Objects.hash(getId(), getName(), getIp(), getPort(), isConnected());
		}
	}

	public abstract class WeMoBridge {
		public abstract String getId();
		public abstract String getName();
		public abstract String getIp();
		public abstract int getPort();
		public abstract boolean isConnected();
		/**
		 * Devices behind the bridge; they take part in bridge equality and hashing, so renaming
		 * one device changes the bridge's hash.
		 */
		public abstract List<WeMoProvider.WeMoDevice> getDevices();

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof WeMoBridge)) return false;
			WeMoBridge that = (WeMoBridge) o;
			return Objects.equals(getId(), that.getId())
					&& Objects.equals(getName(), that.getName())
					&& Objects.equals(getIp(), that.getIp())
					&& Objects.equals(getPort(), that.getPort())
					&& Objects.equals(isConnected(), that.isConnected())
					&& Objects.equals(getDevices(), that.getDevices());
		}

		@Override
		public int hashCode() {
			// Objects.hash over six values; an empty devices list contributes 1 and a null one
			// contributes 0.
			return Objects.hash(getId(), getName(), getIp(), getPort(), isConnected(), getDevices());
		}
	}

	public abstract class WeMoDevice {
		public abstract String getId();
		public abstract String getName();

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof WeMoDevice)) return false;
			WeMoDevice that = (WeMoDevice) o;
			// A device matches only on id and name.
			return Objects.equals(getId(), that.getId())
					&& Objects.equals(getName(), that.getName());
		}

		@Override
		public int hashCode() {
			return Objects.hash(getId(), getName());
		}
	}
}
