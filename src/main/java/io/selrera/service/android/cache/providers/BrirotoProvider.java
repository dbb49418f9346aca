/*
 * Declares the cached data and remote operations of a provider built around tickets and trackings.
 * ShareSetting is the cached provider data, a single enabled flag. BrirotoRemote logs in and out
 * through callbacks, returns loggedIn directly and lists, expires or acts on Ticket and
 * TrackingUser records by id. Ticket and TrackingUser compare and hash by all of their getters.
 */
package io.selrera.service.android.cache.providers;

import io.selrera.service.ServiceException;
import io.selrera.service.cache.providers.ProviderData;
import io.selrera.service.cache.providers.RemoteProvider;
import io.selrera.settings.android.alarm.BrirotoSettings;
import java.util.List;
import java.util.Objects;

public interface BrirotoProvider {

	public abstract class ShareSetting extends ProviderData {
		public abstract boolean isEnabled();

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof ShareSetting)) return false;
			ShareSetting that = (ShareSetting) o;
			return Objects.equals(isEnabled(), that.isEnabled());
		}

		@Override
		public int hashCode() {
			return Objects.hash(isEnabled());
		}
	}

	public interface BrirotoRemote extends RemoteProvider<BrirotoSettings> {
		/**
		 * login and logout take separate callback types with the same two methods, so a callback
		 * written for one cannot be passed to the other.
		 */
		void login(ResultCallback callback) throws ServiceException;
		void logout(ActionCallback callback) throws ServiceException;
		/**
		 * Unlike login, gives its answer as a return value rather than through a callback.
		 */
		boolean loggedIn() throws ServiceException;
		List<BrirotoProvider.Ticket> getTickets() throws ServiceException;
		void expireTicket(String id) throws ServiceException;
		List<BrirotoProvider.TrackingUser> getTrackings() throws ServiceException;
		void stopTracking(String trackingId) throws ServiceException;
		void showTracking(String trackingId) throws ServiceException;
		void checkInstalled() throws ServiceException;

		public interface ResultCallback {
			void onSuccess() throws ServiceException;
			void onError() throws ServiceException;
		}

		public interface ActionCallback {
			void onSuccess() throws ServiceException;
			void onError() throws ServiceException;
		}
	}

	public abstract class Ticket {
		public abstract String getId();
		public abstract String getMessage();
		public abstract long getStartTime();
		public abstract long getEndTime();
		public abstract int getState();
		public abstract int getDuration();

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof Ticket)) return false;
			Ticket that = (Ticket) o;
			// All six fields count, so a ticket whose getState changes no longer equals its
			// earlier copy; the int and long values are boxed and compared by value.
			return Objects.equals(getId(), that.getId())
					&& Objects.equals(getMessage(), that.getMessage())
					&& Objects.equals(getStartTime(), that.getStartTime())
					&& Objects.equals(getEndTime(), that.getEndTime())
					&& Objects.equals(getState(), that.getState())
					&& Objects.equals(getDuration(), that.getDuration());
		}

		@Override
		public int hashCode() {
			return Objects.hash(getId(), getMessage(), getStartTime(), getEndTime(), getState(), getDuration());
		}
	}

	public abstract class TrackingUser {
		public abstract String getUserId();
		public abstract String getTrackingId();

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof TrackingUser)) return false;
			TrackingUser that = (TrackingUser) o;
			// Both ids must match, so two records for the same user with different tracking ids
			// are distinct.
			return Objects.equals(getUserId(), that.getUserId())
					&& Objects.equals(getTrackingId(), that.getTrackingId());
		}

		@Override
		public int hashCode() {
			return Objects.hash(getUserId(), getTrackingId());
		}
	}

	/**
	 * Holds no state of its own and only scopes the Type enum, whose values EMAIL and PHONE have
	 * ordinals 0 and 1.
	 */
	public abstract class ProfileParcel {

		public enum Type {
			EMAIL, PHONE
		}
	}
}
