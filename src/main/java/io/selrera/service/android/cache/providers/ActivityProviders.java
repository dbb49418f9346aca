/*
 * Declares the value types and remote operations of another activity provider. ActivitySession is
 * the cached provider data: three tokens plus ordered TrackedActivity records, each holding an
 * ordered list of GeoPoint locations. Every type compares and hashes by all of its abstract
 * getters, so equality does not depend on the concrete class. checkAccount delivers its result
 * through ResultCallback.
 */
package io.selrera.service.android.cache.providers;

import com.google.common.collect.ImmutableList;
import io.selrera.service.ServiceException;
import io.selrera.service.cache.providers.ProviderData;
import io.selrera.service.cache.providers.RemoteProvider;
import io.selrera.settings.android.alarm.RunkeeperProviderSettings;
import io.selrera.settings.android.fields.TrackActivityModeField;
import java.util.List;
import java.util.Objects;

public interface ActivityProviders {

	public abstract class ActivitySession extends ProviderData {
		public abstract String getAccessToken();
		public abstract String getRefreshToken();
		public abstract String getIdToken();
		public abstract List<ActivityProviders.TrackedActivity> getActivities();

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof ActivitySession)) return false;
			ActivitySession that = (ActivitySession) o;
			// An empty activity list equals any other empty List whatever its implementation,
			// since List.equals compares only elements in order; a null list equals only another
			// null.
			return Objects.equals(getAccessToken(), that.getAccessToken())
					&& Objects.equals(getRefreshToken(), that.getRefreshToken())
					&& Objects.equals(getIdToken(), that.getIdToken())
					&& Objects.equals(getActivities(), that.getActivities());
		}

		@Override
		public int hashCode() {
			return Objects.hash(getAccessToken(), getRefreshToken(), getIdToken(), getActivities());
		}
	}

	public interface ActivityService extends RemoteProvider<RunkeeperProviderSettings> {
		void authorize(String clientId, String clientSecret, String token) throws ServiceException;
		void checkAccount(String id, ResultCallback callback) throws ServiceException;
		void unauthorize() throws ServiceException;

		public interface ResultCallback {
			void onSuccess() throws ServiceException;
			void onError() throws ServiceException;
		}
	}

	public abstract class GeoPoint {
		public abstract double getLatitude();
		public abstract double getLongitude();

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof GeoPoint)) return false;
			GeoPoint that = (GeoPoint) o;
			// Boxed Double comparison: a point at 0.0 and one at -0.0 are unequal, and NaN
			// coordinates equal each other.
			return Objects.equals(getLatitude(), that.getLatitude())
					&& Objects.equals(getLongitude(), that.getLongitude());
		}

		@Override
		public int hashCode() {
			return Objects.hash(getLatitude(), getLongitude());
		}
	}

	public abstract class TrackedActivity {
		public abstract String getUuid();
		public abstract TrackActivityModeField.MODE getMode();
		public abstract ImmutableList<ActivityProviders.GeoPoint> getLocations();
		public abstract long getStartTime();
		public abstract boolean isCompleted();

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof TrackedActivity)) return false;
			TrackedActivity that = (TrackedActivity) o;
			// isCompleted takes part, so the same activity before and after completion compares
			// unequal; locations are compared element by element in order.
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
}
