/*
 * Builds a nested tree of provider data. Credentials holds client credentials, tokens and a list
 * of Accessory entries; each Accessory holds its features and one Device, and each Device holds
 * one Link. AuthProvider takes the credentials and a timeout through authorize, reports the
 * outcome through an AuthorizeCallback set with setCallback, and drops them with unauthorize.
 * Every data class compares by value through its getters, so equality on Credentials walks the
 * whole tree down to each Link.
 */
package io.selrera.service.java.cache.providers;

import io.selrera.service.ServiceException;
import io.selrera.service.cache.providers.ProviderData;
import io.selrera.service.cache.providers.RemoteProvider;
import io.selrera.settings.java.providers.EonProviderSettings;
import java.util.List;
import java.util.Objects;

public interface EonProvider {

	/**
	 * The list from getAccounts holds Accessory values, so comparing two Credentials compares
	 * their accessories in list order.
	 */
	public abstract class Credentials extends ProviderData {
		public abstract List<? extends EonProvider.Accessory> getAccounts();
		public abstract String getClientId();
		public abstract String getClientSecret();
		public abstract String getAccessToken();
		public abstract String getRefreshToken();

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof Credentials)) return false;
			Credentials that = (Credentials) o;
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

	public interface AuthProvider extends RemoteProvider<EonProviderSettings> {
		void authorize(String clientId, String clientSecret, String accessToken, String refreshToken, long timeout) throws ServiceException;
		void setCallback(AuthorizeCallback callback) throws ServiceException;
		void unauthorize() throws ServiceException;

		public interface AuthorizeCallback {
			void onSuccess() throws ServiceException;
			void onError() throws ServiceException;
		}
	}

	public abstract class Accessory {
		public abstract String getId();
		public abstract List<EonProvider.FeatureParcel> getFeatures();
		public abstract EonProvider.Device getDevice();

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof Accessory)) return false;
			Accessory that = (Accessory) o;
			// Features are compared as ordered lists, so the same features in a different order
			// make two accessories unequal.
			return Objects.equals(getId(), that.getId())
					&& Objects.equals(getFeatures(), that.getFeatures())
					&& Objects.equals(getDevice(), that.getDevice());
		}

		@Override
		public int hashCode() {
			return Objects.hash(getId(), getFeatures(), getDevice());
		}
	}

	public abstract class FeatureParcel {
		public abstract String getId();
		/**
		 * Type is limited to BINARY_SWITCH and DIMMER. Equality compares the enum constant, so a
		 * feature with a null type equals only another feature with a null type and the same id.
		 */
		public abstract Type getType();

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof FeatureParcel)) return false;
			FeatureParcel that = (FeatureParcel) o;
			return Objects.equals(getId(), that.getId())
					&& Objects.equals(getType(), that.getType());
		}

		@Override
		public int hashCode() {
			return Objects.hash(getId(), getType());
		}

		public enum Type {
			BINARY_SWITCH, DIMMER
		}
	}

	public abstract class Device {
		public abstract String getId();
		public abstract String getName();
		public abstract String getModel();
		/**
		 * Device equality includes its Link, so a changed URL alone makes two devices unequal,
		 * along with the accessories and credentials that contain them.
		 */
		public abstract EonProvider.Link getLink();

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof Device)) return false;
			Device that = (Device) o;
			return Objects.equals(getId(), that.getId())
					&& Objects.equals(getName(), that.getName())
					&& Objects.equals(getModel(), that.getModel())
					&& Objects.equals(getLink(), that.getLink());
		}

		@Override
		public int hashCode() {
			return Objects.hash(getId(), getName(), getModel(), getLink());
		}
	}

	public abstract class Link {
		public abstract String getId();
		public abstract String getUrl();

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof Link)) return false;
			Link that = (Link) o;
			return Objects.equals(getId(), that.getId())
					&& Objects.equals(getUrl(), that.getUrl());
		}

		/**
		 * Hashes the same id and URL that equals compares.
		 */
		@Override
		public int hashCode() {
			return Objects.hash(getId(), getUrl());
		}
	}
}
