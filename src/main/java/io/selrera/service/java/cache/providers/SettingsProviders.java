/*
 * Holds a cached access token with a list of Identity entries, and a TokenProvider bound to
 * LightifyProviderSettings. authorize takes a client id, a client secret, a code and a redirect
 * URI. setCallback registers a TokenCallback, and unauthorize clears the authorization. TokenInfo
 * and Identity compare and hash by value over their getters.
 */
package io.selrera.service.java.cache.providers;

import io.selrera.service.ServiceException;
import io.selrera.service.cache.providers.ProviderData;
import io.selrera.service.cache.providers.RemoteProvider;
import io.selrera.settings.java.providers.LightifyProviderSettings;
import java.util.List;
import java.util.Objects;

public interface SettingsProviders {

	public abstract class TokenInfo extends ProviderData {
		public abstract String getAccessToken();
		public abstract List<? extends SettingsProviders.Identity> getEntries();

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof TokenInfo)) return false;
			TokenInfo that = (TokenInfo) o;
			// The entries are compared as an ordered list, so the token and the order of the
			// identities must both match.
			return Objects.equals(getAccessToken(), that.getAccessToken())
					&& Objects.equals(getEntries(), that.getEntries());
		}

		@Override
		public int hashCode() {
			return Objects.hash(getAccessToken(), getEntries());
		}
	}

	public interface TokenProvider extends RemoteProvider<LightifyProviderSettings> {
		/**
		 * No callback is passed here, because TokenCallback is registered separately through
		 * setCallback.
		 */
		void authorize(String clientId, String clientSecret, String code, String redirectUri) throws ServiceException;
		void setCallback(TokenCallback tokenCallback) throws ServiceException;
		void unauthorize() throws ServiceException;

		public interface TokenCallback {
			void onSuccess() throws ServiceException;
			/**
			 * onError takes no argument, so the failure reason is not passed to the callback.
			 */
			void onError() throws ServiceException;
		}
	}

	public abstract class Identity {
		public abstract String getId();
		public abstract String getName();

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof Identity)) return false;
			Identity that = (Identity) o;
			// Identities are equal only when both the id and the name match, using the
			// null-tolerant Objects.equals.
			return Objects.equals(getId(), that.getId())
					&& Objects.equals(getName(), that.getName());
		}

		@Override
		public int hashCode() {
			return Objects.hash(getId(), getName());
		}
	}
}
