/*
 * Models cached user authorization data for a provider configured by TimelyProviderSettings.
 * UserAuthInfo holds credentials plus a list of UserGroup entries, and each group holds a list of
 * UserInfo. Equals at each level compares that level's values and then its list, so a renamed user
 * anywhere makes two snapshots unequal. UserAuthProvider reports outcomes through a
 * UserAuthCallback whose error method takes no argument.
 */
package io.selrera.service.java.cache.providers;

import io.selrera.service.ServiceException;
import io.selrera.service.cache.providers.ProviderData;
import io.selrera.service.cache.providers.RemoteProvider;
import io.selrera.settings.java.providers.TimelyProviderSettings;
import java.util.List;
import java.util.Objects;

public interface UserProviders {

	public abstract class UserAuthInfo extends ProviderData {
		public abstract String getClientId();
		public abstract String getClientSecret();
		public abstract String getAccessToken();
		public abstract String getRefreshToken();
		public abstract List<? extends UserProviders.UserGroup> getEntries();

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof UserAuthInfo)) return false;
			UserAuthInfo that = (UserAuthInfo) o;
			// Tokens take part in equality, so a changed access token alone makes the old and new
			// info unequal.
			return Objects.equals(getClientId(), that.getClientId())
					&& Objects.equals(getClientSecret(), that.getClientSecret())
					&& Objects.equals(getAccessToken(), that.getAccessToken())
					&& Objects.equals(getRefreshToken(), that.getRefreshToken())
					&& Objects.equals(getEntries(), that.getEntries());
		}

		@Override
		public int hashCode() {
			// Objects.hash over the same five values; the entries list's hash in turn combines
			// each UserGroup's hash in order.
			return Objects.hash(getClientId(), getClientSecret(), getAccessToken(), getRefreshToken(), getEntries());
		}
	}

	/**
	 * Extends the imported base RemoteProvider directly, since the nested name UserAuthProvider
	 * does not clash with it.
	 */
	public interface UserAuthProvider extends RemoteProvider<TimelyProviderSettings> {
		void authorize(String clientId, String clientSecret, String token, String refreshToken) throws ServiceException;
		/**
		 * Takes no id, unlike the per-device callbacks of the other providers here.
		 */
		void setCallback(UserAuthCallback callback) throws ServiceException;
		void unauthorize() throws ServiceException;

		public interface UserAuthCallback {
			void onSuccess() throws ServiceException;
			void onError() throws ServiceException;
		}
	}

	public abstract class UserGroup {
		public abstract String getId();
		public abstract String getName();
		public abstract List<UserProviders.UserInfo> getSubItems();

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof UserGroup)) return false;
			UserGroup that = (UserGroup) o;
			// Groups are equal only when id, name and sub-items all match, with the sub-item lists
			// compared in order through UserInfo.equals.
			return Objects.equals(getId(), that.getId())
					&& Objects.equals(getName(), that.getName())
					&& Objects.equals(getSubItems(), that.getSubItems());
		}

		@Override
		public int hashCode() {
			return Objects.hash(getId(), getName(), getSubItems());
		}
	}

	public abstract class UserInfo {
		public abstract String getId();
		public abstract String getName();

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof UserInfo)) return false;
			UserInfo that = (UserInfo) o;
			return Objects.equals(getId(), that.getId())
					&& Objects.equals(getName(), that.getName());
		}

		@Override
		public int hashCode() {
			return Objects.hash(getId(), getName());
		}
	}
}
