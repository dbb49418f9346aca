/*
 * Declares the value types and remote operations of an activity-tracking provider. Account is the
 * cached provider data: credentials plus a list of Activity2 records, each holding ordered
 * Location2 points. Every type compares and hashes by all of its abstract getters, so two
 * implementations with the same values are equal and hash the same. AuthProvider's refreshToken
 * reports its outcome through AuthCallback rather than a return value.
 */
package io.selrera.service.android.cache.providers;

import com.google.common.collect.ImmutableList;
import io.selrera.service.ServiceException;
import io.selrera.service.cache.providers.ProviderData;
import io.selrera.service.cache.providers.RemoteProvider;
import io.selrera.settings.android.alarm.JawboneProviderSettings;
import io.selrera.settings.android.fields.TrackActivityModeField;
import java.util.List;
import java.util.Objects;

public interface ActivityProvider {

	public abstract class Account extends ProviderData {
		public abstract String getClientId();
		public abstract String getClientSecret();
		public abstract String getAccessToken();
		public abstract String getRefreshToken();
		public abstract List<ActivityProvider.Activity2> getActivities();

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof Account)) return false;
			Account that = (Account) o;
			// Tokens and secrets count toward equality, so two accounts with the same activities
			// but a refreshed access token are unequal; List.equals compares activities in order,
			// so a reordered list also makes them unequal.
			return Objects.equals(getClientId(), that.getClientId())
					&& Objects.equals(getClientSecret(), that.getClientSecret())
					&& Objects.equals(getAccessToken(), that.getAccessToken())
					&& Objects.equals(getRefreshToken(), that.getRefreshToken())
					&& Objects.equals(getActivities(), that.getActivities());
		}

		@Override
		public int hashCode() {
			return Objects.hash(getClientId(), getClientSecret(), getAccessToken(), getRefreshToken(), getActivities());
		}
	}

	public interface AuthProvider extends RemoteProvider<JawboneProviderSettings> {
		void authorize(String token, String token_secret, String clientId, String clientSecret) throws ServiceException;
		void refreshToken(String id, AuthCallback callback) throws ServiceException;
		void unauthorize() throws ServiceException;

		public interface AuthCallback {
			void onSuccess() throws ServiceException;
			void onError() throws ServiceException;
		}
	}

	public abstract class Activity2 {
		public abstract String getUuid();
		public abstract TrackActivityModeField.MODE getMode();
		public abstract ImmutableList<ActivityProvider.Location2> getLocations();
		public abstract long getStartTime();
		public abstract boolean isActive();

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof Activity2)) return false;
			Activity2 that = (Activity2) o;
			// Objects.equals boxes getStartTime and isActive to Long and Boolean; hashCode boxes
			// the same five values, so equal activities keep equal hash codes.
			return Objects.equals(getUuid(), that.getUuid())
					&& Objects.equals(getMode(), that.getMode())
					&& Objects.equals(getLocations(), that.getLocations())
					&& Objects.equals(getStartTime(), that.getStartTime())
					&& Objects.equals(isActive(), that.isActive());
		}

		@Override
		public int hashCode() {
			return Objects.hash(getUuid(), getMode(), getLocations(), getStartTime(), isActive());
		}
	}

	public abstract class Location2 {
		public abstract double getLatitude();
		public abstract double getLongitude();

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof Location2)) return false;
			Location2 that = (Location2) o;
			// Objects.equals boxes the doubles and Double.equals compares bit patterns, so NaN
			// equals NaN while 0.0 and -0.0 are unequal; Objects.hash uses the same Double values,
			// so the two stay consistent.
			return Objects.equals(getLatitude(), that.getLatitude())
					&& Objects.equals(getLongitude(), that.getLongitude());
		}

		@Override
		public int hashCode() {
			return Objects.hash(getLatitude(), getLongitude());
		}
	}
}
