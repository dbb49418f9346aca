/*
 * Models a cached Telldus account with its devices and the remote provider that authorizes,
 * refreshes and unauthorizes it. TelldusAccount compares by its device list and four credential
 * strings, and each TelldusDevice compares by all eight of its values, so one changed device makes
 * two account snapshots unequal. Refresh outcomes come back through RefreshCallback with one of
 * three Error values.
 */
package io.selrera.service.java.cache.providers;

import io.selrera.service.ServiceException;
import io.selrera.service.cache.providers.ProviderData;
import io.selrera.settings.java.providers.TelldusProviderSettings;
import java.util.List;
import java.util.Objects;

public interface TelldusProvider {

	public abstract class TelldusAccount extends ProviderData {
		public abstract List<? extends TelldusProvider.TelldusDevice> getDevices();
		public abstract String getConsumerKey();
		public abstract String getConsumerSecret();
		public abstract String getToken();
		public abstract String getTokenSecret();

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof TelldusAccount)) return false;
			TelldusAccount that = (TelldusAccount) o;
			// Devices are compared first; List.equals checks order and calls TelldusDevice.equals
			// on each pair.
			return Objects.equals(getDevices(), that.getDevices())
					&& Objects.equals(getConsumerKey(), that.getConsumerKey())
					&& Objects.equals(getConsumerSecret(), that.getConsumerSecret())
					&& Objects.equals(getToken(), that.getToken())
					&& Objects.equals(getTokenSecret(), that.getTokenSecret());
		}

		@Override
		public int hashCode() {
			return Objects.hash(getDevices(), getConsumerKey(), getConsumerSecret(), getToken(), getTokenSecret());
		}
	}

	public interface RemoteProvider extends io.selrera.service.cache.providers.RemoteProvider<TelldusProviderSettings> {
		void authorize(String clientId, String clientSecret, String token, String tokenSecret) throws ServiceException;
		void refresh(RefreshCallback callback) throws ServiceException;
		void unauthorize() throws ServiceException;

		public interface RefreshCallback {
			void onSuccess() throws ServiceException;
			/**
			 * Error is the nested enum below, which shadows java.lang.Error inside this interface.
			 */
			void onError(Error error) throws ServiceException;

			public enum Error {
				NETWORK_ERROR, HTTP_ERROR, UNAUTHORIZED
			}
		}
	}

	public abstract class TelldusDevice {
		public abstract String getId();
		public abstract String getName();
		/**
		 * Integer rather than int, so the level bounds may be null; Objects.equals treats two
		 * nulls as equal and Objects.hash counts a null as 0.
		 */
		public abstract Integer getLevelMin();
		public abstract Integer getLevelMax();
		/**
		 * The type is an int, boxed to Integer when compared and hashed.
		 */
		public abstract int getType();
		public abstract String getModel();
		public abstract String getUuid();
		public abstract boolean isDimmable();

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof TelldusDevice)) return false;
			TelldusDevice that = (TelldusDevice) o;
			return Objects.equals(getId(), that.getId())
					&& Objects.equals(getName(), that.getName())
					&& Objects.equals(getLevelMin(), that.getLevelMin())
					&& Objects.equals(getLevelMax(), that.getLevelMax())
					&& Objects.equals(getType(), that.getType())
					&& Objects.equals(getModel(), that.getModel())
					&& Objects.equals(getUuid(), that.getUuid())
					&& Objects.equals(isDimmable(), that.isDimmable());
		}

		@Override
		public int hashCode() {
			// Hashes the same eight values that equals compares, so equal devices share a hash.
			return Objects.hash(getId(), getName(), getLevelMin(), getLevelMax(), getType(), getModel(), getUuid(), isDimmable());
		}
	}
}
