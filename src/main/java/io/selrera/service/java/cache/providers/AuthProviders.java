/*
 * Groups the value types and the contract for an account-and-token provider. AuthInfo holds client
 * credentials, tokens and a list of AuthAccount entries. AuthProvider receives those credentials
 * through authorize, reports the outcome through an AuthCallback registered with setCallback, and
 * drops them with unauthorize. Both value classes define equality only through their abstract
 * getters, so two different implementations with matching values compare equal and hash alike.
 */
package io.selrera.service.java.cache.providers;

import io.selrera.service.ServiceException;
import io.selrera.service.cache.providers.ProviderData;
import io.selrera.service.cache.providers.RemoteProvider;
import io.selrera.settings.java.providers.EcobeeSettings;
import java.util.List;
import java.util.Objects;

public interface AuthProviders {

	public abstract class AuthInfo extends ProviderData {
		public abstract List<? extends AuthProviders.AuthAccount> getAccounts();
		public abstract String getClientId();
		public abstract String getClientSecret();
		public abstract String getAccessToken();
		public abstract String getRefreshToken();

		/**
		 * Compares through the getters rather than fields, so any AuthInfo subclass matches
		 * another when all five values agree. The account lists are compared element by element in
		 * order, using AuthAccount.equals.
		 */
		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof AuthInfo)) return false;
			AuthInfo that = (AuthInfo) o;
			return Objects.equals(getAccounts(), that.getAccounts())
					&& Objects.equals(getClientId(), that.getClientId())
					&& Objects.equals(getClientSecret(), that.getClientSecret())
					&& Objects.equals(getAccessToken(), that.getAccessToken())
					&& Objects.equals(getRefreshToken(), that.getRefreshToken());
		}

		@Override
		public int hashCode() {
			return Objects.hash(getAccounts(), getClientId(), getClientSecret(), getAccessToken(), getRefreshToken());
		}
	}

	public interface AuthProvider extends RemoteProvider<EcobeeSettings> {
		void authorize(String clientId, String clientSecret, String accessToken, String refreshToken, long tokenExpiry) throws ServiceException;
		void setCallback(AuthCallback callback) throws ServiceException;
		void unauthorize() throws ServiceException;

		/**
		 * onError takes no arguments, so a failure reaches the callback without any detail about
		 * its cause.
		 */
		public interface AuthCallback {
			void onSuccess() throws ServiceException;
			void onError() throws ServiceException;
		}
	}

	public abstract class AuthAccount {
		public abstract String getId();
		public abstract String getName();
		public abstract String getModel();

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof AuthAccount)) return false;
			AuthAccount that = (AuthAccount) o;
			return Objects.equals(getId(), that.getId())
					&& Objects.equals(getName(), that.getName())
					&& Objects.equals(getModel(), that.getModel());
		}

		@Override
		public int hashCode() {
			return Objects.hash(getId(), getName(), getModel());
		}
	}
}
