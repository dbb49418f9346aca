/*
 * Declares the contracts for a remote provider and the value types it passes around. Authorizer
 * links to the provider through connect, which takes an AuthCallback with a success and an error
 * method, then authorize takes a client id, secret and token pair, and unauthorize undoes it.
 * NamedItem and Credentials are abstract bases that leave storage to subclasses. Their equals and
 * hashCode are built only from the abstract getters, so two instances of the same concrete class
 * with equal getter values compare equal.
 */
package io.selrera.service.java.cache.providers;

import io.selrera.service.ServiceException;
import io.selrera.service.cache.providers.ProviderData;
import io.selrera.service.cache.providers.RemoteProvider;
import io.selrera.settings.java.providers.WinkProviderSettings;

import java.util.List;
import java.util.Objects;

public interface CacheProviders {

	interface Authorizer extends RemoteProvider<WinkProviderSettings> {

		void connect(AuthCallback b) throws ServiceException;

		void authorize(String clientId, String clientSecret, String accessToken, String refreshToken) throws ServiceException;

		void unauthorize() throws ServiceException;



		interface AuthCallback {

			void onSuccess() throws ServiceException;

			void onError() throws ServiceException;
		}
	}

	abstract class NamedItem {
		public abstract String getId();

		public abstract String getName();

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			// Comparing getClass() rather than using instanceof means two different NamedItem
			// subclasses are never equal, even when their id and name match.
			if (o == null || getClass() != o.getClass()) return false;

			NamedItem namedItem = (NamedItem)o;

			// This is a null-safe comparison, so two items whose ids are both null count as equal
			// on the id.
			if (getId() != null ? !getId().equals(namedItem.getId()) : namedItem.getId() != null) return false;
			return getName() != null ? getName().equals(namedItem.getName()) : namedItem.getName() == null;

		}

		@Override
		public int hashCode() {
			int result = getId() != null ? getId().hashCode() : 0;
			// The hash uses the same two fields as equals, with null hashing as 0; an item with a
			// null id and a null name hashes to 0.
			result = 31 * result + (getName() != null ? getName().hashCode() : 0);
			return result;
		}
	}

	abstract class Credentials extends ProviderData {
		public abstract String getClientId();

		public abstract String getClientSecret();

		public abstract String getAccessToken();

		public abstract String getRefreshToken();

		public abstract List<? extends NamedItem> getScopes();

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			Credentials that = (Credentials)o;

			if (!Objects.equals(this.getClientId(), that.getClientId())) return false;
			if (!Objects.equals(this.getClientSecret(), that.getClientSecret())) return false;
			if (!Objects.equals(this.getAccessToken(), that.getAccessToken())) return false;
			if (!Objects.equals(this.getRefreshToken(), that.getRefreshToken())) return false;
			// Scopes get no null guard, unlike the strings above, so getScopes() on this instance
			// must not return null. List equality also makes scope order significant.
			return this.getScopes().equals(that.getScopes());
		}

		@Override
		public int hashCode() {
			int result = Objects.hashCode(this.getClientId());
			result = 31 * result + Objects.hashCode(this.getClientSecret());
			result = 31 * result + Objects.hashCode(this.getAccessToken());
			result = 31 * result + Objects.hashCode(this.getRefreshToken());
			// This line needs a non-null scope list for the same reason as equals, which keeps the
			// hash consistent with equality.
			result = 31 * result + this.getScopes().hashCode();
			return result;
		}
	}
}
