/*
 * Holds a client id, client secret, token and token secret as provider data, and declares a
 * provider that takes the same four values through authorize and drops them through unauthorize.
 * Equality and hashing for Credentials use exactly those four getters, null-safe through
 * Objects.equals and Objects.hash.
 */
package io.selrera.service.java.cache.providers;

import io.selrera.service.ServiceException;
import io.selrera.service.cache.providers.ProviderData;
import io.selrera.service.cache.providers.RemoteProvider;
import io.selrera.settings.java.providers.TwitterProviderSettings;
import java.util.Objects;

public interface CredentialProviders {

	public abstract class Credentials extends ProviderData {
		public abstract String getClientId();
		public abstract String getClientSecret();
		public abstract String getToken();
		public abstract String getTokenSecret();

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof Credentials)) return false;
			Credentials that = (Credentials) o;
			return Objects.equals(getClientId(), that.getClientId())
					&& Objects.equals(getClientSecret(), that.getClientSecret())
					&& Objects.equals(getToken(), that.getToken())
					&& Objects.equals(getTokenSecret(), that.getTokenSecret());
		}

		@Override
		public int hashCode() {
			return Objects.hash(getClientId(), getClientSecret(), getToken(), getTokenSecret());
		}
	}

	/**
	 * This interface declares no expiry argument and no callback registration, only the four
	 * credential strings.
	 */
	public interface CredentialProvider extends RemoteProvider<TwitterProviderSettings> {
		void authorize(String clientId, String clientSecret, String token, String tokenSecret) throws ServiceException;
		void unauthorize() throws ServiceException;
	}
}
