/*
 * Declares recorded activity data and a profile sync service bound to its settings class.
 * RecordedSession is the cached ProviderData: client credentials, an access token and a list of
 * RecordedActivity. Each activity holds a mode, a start time, a completion flag and ordered
 * RecordedGeoPoint locations. ProfileSyncService takes credentials through authorize and reports
 * the outcome of syncProfile through SyncCallback. All value classes compare by every getter, so
 * session equality cascades down to each point's coordinates.
 */
package io.selrera.service.android.cache.providers;

import com.google.common.collect.ImmutableList;
import io.selrera.service.ServiceException;
import io.selrera.service.cache.providers.ProviderData;
import io.selrera.service.cache.providers.RemoteProvider;
import io.selrera.settings.android.alarm.StravaProviderSettings;
import io.selrera.settings.android.fields.TrackActivityModeField;
import java.util.List;
import java.util.Objects;

public interface RecordProviders {

	public abstract class RecordedSession extends ProviderData {
		public abstract String getClientId();
		public abstract String getClientSecret();
		public abstract String getAccessToken();
		public abstract List<RecordProviders.RecordedActivity> getActivities();

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof RecordedSession)) return false;
			RecordedSession that = (RecordedSession) o;
			// Activities are compared as a list, in order, through RecordedActivity.equals. A
			// session whose activities are the same but reordered is unequal.
			return Objects.equals(getClientId(), that.getClientId())
					&& Objects.equals(getClientSecret(), that.getClientSecret())
					&& Objects.equals(getAccessToken(), that.getAccessToken())
					&& Objects.equals(getActivities(), that.getActivities());
		}

		@Override
		public int hashCode() {
			return Objects.hash(getClientId(), getClientSecret(), getAccessToken(), getActivities());
		}
	}

	public interface ProfileSyncService extends RemoteProvider<StravaProviderSettings> {
		void authorize(String clientId, String clientSecret, String token) throws ServiceException;
		void syncProfile(String id, SyncCallback callback) throws ServiceException;
		void unauthorize() throws ServiceException;

		public interface SyncCallback {
			void onSuccess() throws ServiceException;
			void onError() throws ServiceException;
		}
	}

	public abstract class RecordedActivity {
		public abstract String getUuid();
		public abstract TrackActivityModeField.MODE getMode();
		public abstract ImmutableList<RecordProviders.RecordedGeoPoint> getLocations();
		public abstract long getStartTime();
		public abstract boolean isCompleted();

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof RecordedActivity)) return false;
			RecordedActivity that = (RecordedActivity) o;
			// Locations compare in order, so the same points in reverse order make two activities
			// unequal. getStartTime is boxed to Long here, which matches comparing the primitives.
			return Objects.equals(getUuid(), that.getUuid())
					&& Objects.equals(getMode(), that.getMode())
					&& Objects.equals(getLocations(), that.getLocations())
					&& Objects.equals(getStartTime(), that.getStartTime())
					&& Objects.equals(isCompleted(), that.isCompleted());
		}

		@Override
		public int hashCode() {
			return Objects.hash(getUuid(), getMode(), getLocations(), getStartTime(), isCompleted());
		}
	}

	public abstract class RecordedGeoPoint {
		public abstract double getLatitude();
		public abstract double getLongitude();

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof RecordedGeoPoint)) return false;
			RecordedGeoPoint that = (RecordedGeoPoint) o;
			// Boxing to Double makes this Double.equals, which compares bit patterns: NaN equals
			// NaN, while 0.0 and -0.0 are unequal, unlike the == operator. Objects.hash boxes the
			// same way, so the hash stays consistent with this equality.
			return Objects.equals(getLatitude(), that.getLatitude())
					&& Objects.equals(getLongitude(), that.getLongitude());
		}

		@Override
		public int hashCode() {
			return Objects.hash(getLatitude(), getLongitude());
		}
	}
}
