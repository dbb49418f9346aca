/*
 * Represents a hub account as a client id, a secret, an access token and a list of hubs, where
 * each hub carries a status, a message, a name and a list of activities. HubAuthProvider accepts
 * the three credential values through authorize, reports the outcome through an AuthorizeCallback
 * set with setCallback, and drops them with unauthorize. All data classes compare and hash by
 * value through their getters, so account equality descends into every hub and every activity in
 * list order.
 */
package io.selrera.service.java.cache.providers;

import io.selrera.service.ServiceException;
import io.selrera.service.cache.providers.ProviderData;
import io.selrera.service.cache.providers.RemoteProvider;
import io.selrera.settings.java.providers.HarmonySettings;
import java.util.List;
import java.util.Objects;

public interface HarmonyProvider {

	public abstract class Account extends ProviderData {
		public abstract String getClientId();
		public abstract String getClientSecret();
		public abstract String getAccessToken();
		public abstract List<? extends HarmonyProvider.HubParcel> getHubs();

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof Account)) return false;
			Account that = (Account) o;
			return Objects.equals(getClientId(), that.getClientId())
					&& Objects.equals(getClientSecret(), that.getClientSecret())
					&& Objects.equals(getAccessToken(), that.getAccessToken())
					&& Objects.equals(getHubs(), that.getHubs());
		}

		@Override
		public int hashCode() {
			return Objects.hash(getClientId(), getClientSecret(), getAccessToken(), getHubs());
		}
	}

	public interface HubAuthProvider extends RemoteProvider<HarmonySettings> {
		/**
		 * Takes a single token, with no refresh token or expiry, which matches the Account getters
		 * that expose only an access token.
		 */
		void authorize(String clientId, String clientSecret, String token) throws ServiceException;
		void setCallback(AuthorizeCallback callback) throws ServiceException;
		void unauthorize() throws ServiceException;

		public interface AuthorizeCallback {
			void onSuccess() throws ServiceException;
			void onError() throws ServiceException;
		}
	}

	public abstract class HubParcel {
		public abstract String getId();
		public abstract Status getStatus();
		public abstract String getMessage();
		public abstract String getName();
		public abstract List<HarmonyProvider.ActivityParcel> getActivities();

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof HubParcel)) return false;
			HubParcel that = (HubParcel) o;
			// Status and message are part of equality, so a hub that changes from ONLINE to
			// OFFLINE, or changes its message, makes the whole Account unequal to its earlier
			// value.
			return Objects.equals(getId(), that.getId())
					&& Objects.equals(getStatus(), that.getStatus())
					&& Objects.equals(getMessage(), that.getMessage())
					&& Objects.equals(getName(), that.getName())
					&& Objects.equals(getActivities(), that.getActivities());
		}

		@Override
		public int hashCode() {
			return Objects.hash(getId(), getStatus(), getMessage(), getName(), getActivities());
		}

		public enum Status {
			ONLINE, OFFLINE
		}
	}

	public abstract class ActivityParcel {
		public abstract String getId();
		public abstract String getDescription();
		public abstract Type getActivityType();
		public abstract String getName();

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof ActivityParcel)) return false;
			ActivityParcel that = (ActivityParcel) o;
			return Objects.equals(getId(), that.getId())
					&& Objects.equals(getDescription(), that.getDescription())
					&& Objects.equals(getActivityType(), that.getActivityType())
					&& Objects.equals(getName(), that.getName());
		}

		@Override
		public int hashCode() {
			return Objects.hash(getId(), getDescription(), getActivityType(), getName());
		}

		public enum Type {
			/**
			 * Objects.equals compares these constants by identity. Two activities are equal only
			 * when id, description, type and name all match.
			 */
			WATCH_TV, WATCH_DVD, PLAY_GAME, LISTEN_TO_MUSIC, CUSTOM, SURF_WEB, WATCH_NETFLIX, MAKE_VIDEO_CALL, WATCH_APPLE_TV, WATCH_ROKU, PCTV, SMART_TV, WATCH_FIRE_TV, LISTEN_TO_SONOS, UNKNOWN
		}
	}
}
