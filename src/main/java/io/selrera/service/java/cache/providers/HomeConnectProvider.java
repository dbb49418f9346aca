/*
 * Models an appliance session as a four-level value tree. Session holds client credentials, tokens
 * and appliances; each Appliance holds programs, each Program holds settings, and each Setting
 * holds its selectable SettingValue options. The nested RemoteProvider takes credentials through
 * authorize and drops them with unauthorize. It reports each refresh through the callback passed
 * to refresh, whose Error enum separates login, network, HTTP and authorization failures. Each
 * data class compares and hashes by value through its getters, so equal sessions must match all
 * the way down to every option, in order.
 */
package io.selrera.service.java.cache.providers;

import io.selrera.service.ServiceException;
import io.selrera.service.cache.providers.ProviderData;
import io.selrera.settings.java.providers.HomeConnectProviderSettings;
import java.util.List;
import java.util.Objects;

public interface HomeConnectProvider {

	public abstract class Session extends ProviderData {
		public abstract String getClientId();
		public abstract String getClientSecret();
		public abstract String getAccessToken();
		public abstract String getRefreshToken();
		public abstract List<? extends HomeConnectProvider.Appliance> getAppliances();

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof Session)) return false;
			Session that = (Session) o;
			return Objects.equals(getClientId(), that.getClientId())
					&& Objects.equals(getClientSecret(), that.getClientSecret())
					&& Objects.equals(getAccessToken(), that.getAccessToken())
					&& Objects.equals(getRefreshToken(), that.getRefreshToken())
					&& Objects.equals(getAppliances(), that.getAppliances());
		}

		@Override
		public int hashCode() {
			return Objects.hash(getClientId(), getClientSecret(), getAccessToken(), getRefreshToken(), getAppliances());
		}
	}

	/**
	 * The interface is itself named RemoteProvider, so its base must be written with its full
	 * package path to avoid referring to itself.
	 */
	public interface RemoteProvider extends io.selrera.service.cache.providers.RemoteProvider<HomeConnectProviderSettings> {
		/**
		 * The callback is passed with each call rather than registered beforehand, so each refresh
		 * can report to a different receiver.
		 */
		void refresh(RefreshCallback cb) throws ServiceException;
		void unauthorize() throws ServiceException;
		void authorize(String clientId, String clientSecret, String token, String refreshToken) throws ServiceException;

		public interface RefreshCallback {
			void onSuccess() throws ServiceException;
			void onError(Error error) throws ServiceException;

			public enum Error {
				NOT_LOGGED_IN, NETWORK_ERROR, HTTP_ERROR, UNAUTHORIZED
			}
		}
	}

	public abstract class Appliance {
		public abstract String getId();
		public abstract String getName();
		public abstract List<HomeConnectProvider.Program> getPrograms();
		public abstract String getType();
		/**
		 * Connection state and type are part of equality, so an appliance that goes offline no
		 * longer equals its earlier snapshot, even when its programs are identical.
		 */
		public abstract boolean isConnected();

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof Appliance)) return false;
			Appliance that = (Appliance) o;
			return Objects.equals(getId(), that.getId())
					&& Objects.equals(getName(), that.getName())
					&& Objects.equals(getPrograms(), that.getPrograms())
					&& Objects.equals(getType(), that.getType())
					&& Objects.equals(isConnected(), that.isConnected());
		}

		@Override
		public int hashCode() {
			return Objects.hash(getId(), getName(), getPrograms(), getType(), isConnected());
		}
	}

	public abstract class Program {
		public abstract String getKey();
		public abstract String getName();
		public abstract List<HomeConnectProvider.Setting> getSettings();

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof Program)) return false;
			Program that = (Program) o;
			// Programs are matched by key and name as well as by their settings, which are
			// compared as ordered lists.
			return Objects.equals(getKey(), that.getKey())
					&& Objects.equals(getName(), that.getName())
					&& Objects.equals(getSettings(), that.getSettings());
		}

		@Override
		public int hashCode() {
			return Objects.hash(getKey(), getName(), getSettings());
		}
	}

	public abstract class Setting {
		public abstract String getKey();
		public abstract String getName();
		public abstract String getUnit();
		public abstract List<HomeConnectProvider.SettingValue> getOptions();

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof Setting)) return false;
			Setting that = (Setting) o;
			// Unit and options join key and name in equality. Objects.equals treats two null
			// values as equal and a null against a non-null value as unequal.
			return Objects.equals(getKey(), that.getKey())
					&& Objects.equals(getName(), that.getName())
					&& Objects.equals(getUnit(), that.getUnit())
					&& Objects.equals(getOptions(), that.getOptions());
		}

		@Override
		public int hashCode() {
			return Objects.hash(getKey(), getName(), getUnit(), getOptions());
		}
	}

	public abstract class SettingValue {
		public abstract String getKey();
		public abstract String getName();

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof SettingValue)) return false;
			SettingValue that = (SettingValue) o;
			// At the leaf of the tree, an option equals another only when both key and name match,
			// and hashCode uses the same two values.
			return Objects.equals(getKey(), that.getKey())
					&& Objects.equals(getName(), that.getName());
		}

		@Override
		public int hashCode() {
			return Objects.hash(getKey(), getName());
		}
	}
}
