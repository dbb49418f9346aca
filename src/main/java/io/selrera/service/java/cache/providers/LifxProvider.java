/*
 * Describes a cloud-account light provider. LifxAccount caches the client credentials, the access
 * and refresh tokens, and the lights and groups last fetched. RemoteProvider takes those
 * credentials through authorize, pulls fresh state through refresh and drops the credentials
 * through unauthorize. refresh reports through RefreshCallback, whose errors include
 * NOT_LOGGED_IN. The data classes compare by value over their getters, so an account snapshot's
 * equality covers its credentials as well as its light state.
 */
package io.selrera.service.java.cache.providers;

import io.selrera.service.ServiceException;
import io.selrera.service.cache.providers.ProviderData;
import io.selrera.settings.java.providers.LifxProviderSettings;
import java.util.List;
import java.util.Objects;

public interface LifxProvider {

	public abstract class LifxAccount extends ProviderData {
		public abstract String getClientId();
		public abstract String getClientSecret();
		public abstract String getAccessToken();
		public abstract String getRefreshToken();
		public abstract List<? extends LifxProvider.LifxLight> getLights();
		public abstract List<? extends LifxProvider.LifxGroup> getGroups();

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof LifxAccount)) return false;
			LifxAccount that = (LifxAccount) o;
			// The credentials and tokens are part of equality, so a changed token alone makes two
			// otherwise identical account snapshots unequal.
			return Objects.equals(getClientId(), that.getClientId())
					&& Objects.equals(getClientSecret(), that.getClientSecret())
					&& Objects.equals(getAccessToken(), that.getAccessToken())
					&& Objects.equals(getRefreshToken(), that.getRefreshToken())
					&& Objects.equals(getLights(), that.getLights())
					&& Objects.equals(getGroups(), that.getGroups());
		}

		@Override
		public int hashCode() {
			// Hashes the same six getters as equals, including the secret and tokens.
			return Objects.hash(getClientId(), getClientSecret(), getAccessToken(), getRefreshToken(), getLights(), getGroups());
		}
	}

	public interface RemoteProvider extends io.selrera.service.cache.providers.RemoteProvider<LifxProviderSettings> {
		/**
		 * Takes the same four credential values that LifxAccount exposes, but in a different
		 * order: client id and secret first, then the access and refresh tokens.
		 */
		void authorize(String clientId, String clientSecret, String accessToken, String refreshToken) throws ServiceException;
		void refresh(RefreshCallback callback) throws ServiceException;
		void unauthorize() throws ServiceException;

		public interface RefreshCallback {
			void onSuccess() throws ServiceException;
			void onError(Error e) throws ServiceException;

			public enum Error {
				NOT_LOGGED_IN, NETWORK_ERROR, HTTP_ERROR, UNAUTHORIZED
			}
		}
	}

	public abstract class LifxLight {
		public abstract String getId();
		public abstract String getUuid();
		public abstract String getLabel();
		public abstract boolean isDimmable();
		public abstract boolean isColorable();
		public abstract boolean isOn();
		public abstract float getHue();
		public abstract float getSaturation();
		public abstract int getKelvin();
		public abstract float getBrightness();
		public abstract boolean isConnected();
		public abstract String getLocationName();
		public abstract String getGroupName();
		public abstract String getProductName();
		public abstract String getProductType();

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof LifxLight)) return false;
			LifxLight that = (LifxLight) o;
			return Objects.equals(getId(), that.getId())
					&& Objects.equals(getUuid(), that.getUuid())
					&& Objects.equals(getLabel(), that.getLabel())
					&& Objects.equals(isDimmable(), that.isDimmable())
					&& Objects.equals(isColorable(), that.isColorable())
					&& Objects.equals(isOn(), that.isOn())
					&& Objects.equals(getHue(), that.getHue())
					&& Objects.equals(getSaturation(), that.getSaturation())
					&& Objects.equals(getKelvin(), that.getKelvin())
					&& Objects.equals(getBrightness(), that.getBrightness())
					&& Objects.equals(isConnected(), that.isConnected())
					&& Objects.equals(getLocationName(), that.getLocationName())
					&& Objects.equals(getGroupName(), that.getGroupName())
					&& Objects.equals(getProductName(), that.getProductName())
					&& Objects.equals(getProductType(), that.getProductType());
		}

		@Override
		public int hashCode() {
			// Hashes the same fifteen getters. Float.hashCode also uses the bit pattern, so the
			// hash agrees with the float comparisons in equals.
			return Objects.hash(getId(), getUuid(), getLabel(), isDimmable(), isColorable(), isOn(), getHue(), getSaturation(), getKelvin(), getBrightness(), isConnected(), getLocationName(), getGroupName(), getProductName(), getProductType());
		}
	}

	public abstract class LifxGroup {
		public abstract String getUuid();
		public abstract String getName();

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof LifxGroup)) return false;
			LifxGroup that = (LifxGroup) o;
			// Groups are equal only when both the uuid and the name match.
			return Objects.equals(getUuid(), that.getUuid())
					&& Objects.equals(getName(), that.getName());
		}

		@Override
		public int hashCode() {
			return Objects.hash(getUuid(), getName());
		}
	}
}
