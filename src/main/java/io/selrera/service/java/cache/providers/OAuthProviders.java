/*
 * Holds cached OAuth credentials and the remote calls that set or clear them, with the provider
 * bound to GoogleProviderSettings. OAuthInfo compares and hashes by its four strings, so a token
 * change alone makes an unequal value.
 */
package io.selrera.service.java.cache.providers;

import io.selrera.service.ServiceException;
import io.selrera.service.cache.providers.ProviderData;
import io.selrera.service.cache.providers.RemoteProvider;
import io.selrera.settings.java.providers.GoogleProviderSettings;
import java.util.Objects;

public interface OAuthProviders {

	public abstract class OAuthInfo extends ProviderData {
		public abstract String getAccessToken();
		public abstract String getRefreshToken();
		public abstract String getClientId();
		public abstract String getClientSecret();

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof OAuthInfo)) return false;
			OAuthInfo that = (OAuthInfo) o;
			// Each of the four strings is compared with Objects.equals, so a null token equals
			// only another null.
			return Objects.equals(getAccessToken(), that.getAccessToken())
					&& Objects.equals(getRefreshToken(), that.getRefreshToken())
					&& Objects.equals(getClientId(), that.getClientId())
					&& Objects.equals(getClientSecret(), that.getClientSecret());
		}

		@Override
		public int hashCode() {
			return Objects.hash(getAccessToken(), getRefreshToken(), getClientId(), getClientSecret());
		}
	}

	public interface OAuthProvider extends RemoteProvider<GoogleProviderSettings> {
		/**
		 * The parameter order differs from the getter order in OAuthInfo: client id and secret
		 * come first, then the access and refresh tokens.
		 */
		void authorize(String clientId, String clientSecret, String accessToken, String refreshToken) throws ServiceException;
		void unauthorize() throws ServiceException;
	}
}
