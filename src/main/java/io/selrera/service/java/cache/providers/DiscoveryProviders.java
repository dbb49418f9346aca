/*
 * Declares a discovery provider that runs a query with an API key and reports through
 * DiscoveryCallback, either as a list of DiscoveredDevice values or as an empty result. It also
 * declares DiscoveryInfo, a data type that carries no values of its own.
 */
package io.selrera.service.java.cache.providers;

import io.selrera.service.ServiceException;
import io.selrera.service.cache.providers.ProviderData;
import io.selrera.service.cache.providers.RemoteProvider;
import io.selrera.settings.java.providers.TrafiklabProviderSettings;
import java.util.List;
import java.util.Objects;

public interface DiscoveryProviders {

	public abstract class DiscoveryInfo extends ProviderData {
		/**
		 * DiscoveryInfo has no state to compare, so every instance equals every other. hashCode
		 * returns the hash of the class object, so all instances share one hash code and stay
		 * consistent with equals.
		 */
		@Override
		public boolean equals(Object o) {
			return o instanceof DiscoveryInfo;
		}

		@Override
		public int hashCode() {
			return DiscoveryInfo.class.hashCode();
		}
	}

	public interface DiscoveryProvider extends RemoteProvider<TrafiklabProviderSettings> {
		void setCallback(String query, String apiKey, DiscoveryCallback callback) throws ServiceException;

		/**
		 * A result list and the no-result case arrive through separate methods.
		 */
		public interface DiscoveryCallback {
			void onResult(List<DiscoveryProviders.DiscoveredDevice> devices) throws ServiceException;
			void onEmpty() throws ServiceException;
		}
	}

	public abstract class DiscoveredDevice {
		public abstract String getName();
		public abstract String getId();
		public abstract String getSerialNumber();
		public abstract String getVersion();

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof DiscoveredDevice)) return false;
			DiscoveredDevice that = (DiscoveredDevice) o;
			return Objects.equals(getName(), that.getName())
					&& Objects.equals(getId(), that.getId())
					&& Objects.equals(getSerialNumber(), that.getSerialNumber())
					&& Objects.equals(getVersion(), that.getVersion());
		}

		@Override
		public int hashCode() {
			return Objects.hash(getName(), getId(), getSerialNumber(), getVersion());
		}
	}
}
