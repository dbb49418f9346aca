/*
 * Describes a chat-workspace provider. SlackAccount caches the client credentials and an access
 * token. RemoteProvider authorizes with them, lists channels, groups and users, and can
 * unauthorize. Each list call takes an account id, an int limit and a callback that receives the
 * list or one of three error constants. SlackChannel, SlackGroup and SlackUser are value classes
 * whose equals and hashCode use their getters, so a snapshot differs from an earlier one whenever
 * any field differs.
 */
package io.selrera.service.java.cache.providers;

import io.selrera.service.ServiceException;
import io.selrera.service.cache.providers.ProviderData;
import io.selrera.settings.java.providers.SlackProviderSettings;
import java.util.List;
import java.util.Objects;

public interface SlackProvider {

	public abstract class SlackAccount extends ProviderData {
		public abstract String getClientId();
		public abstract String getClientSecret();
		public abstract String getAccessToken();

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof SlackAccount)) return false;
			SlackAccount that = (SlackAccount) o;
			return Objects.equals(getClientId(), that.getClientId())
					&& Objects.equals(getClientSecret(), that.getClientSecret())
					&& Objects.equals(getAccessToken(), that.getAccessToken());
		}

		@Override
		public int hashCode() {
			// Hashes the same three strings that equals compares.
			return Objects.hash(getClientId(), getClientSecret(), getAccessToken());
		}
	}

	public interface RemoteProvider extends io.selrera.service.cache.providers.RemoteProvider<SlackProviderSettings> {
		void authorize(String clientId, String clientSecret, String accessToken) throws ServiceException;
		/**
		 * The channel list arrives only through onChannels, and failures arrive through onError
		 * with one of the nested Error constants.
		 */
		void getChannels(String accountId, int limit, RemoteGetChannelsCallback callback) throws ServiceException;
		void getGroups(String accountId, int limit, RemoteGetGroupsCallback callback) throws ServiceException;
		void getUsers(String accountId, int limit, RemoteGetUsersCallback callback) throws ServiceException;
		void unauthorize() throws ServiceException;

		public interface RemoteGetChannelsCallback {
			void onChannels(List<SlackProvider.SlackChannel> channels) throws ServiceException;
			void onError(Error error) throws ServiceException;

			public enum Error {
				NETWORK_ERROR, HTTP_ERROR, UNAUTHORIZED
			}
		}

		public interface RemoteGetGroupsCallback {
			void onGroups(List<SlackProvider.SlackGroup> groups) throws ServiceException;
			void onError(Error error) throws ServiceException;

			public enum Error {
				NETWORK_ERROR, HTTP_ERROR, UNAUTHORIZED
			}
		}

		public interface RemoteGetUsersCallback {
			void onUsers(List<SlackProvider.SlackUser> users) throws ServiceException;
			void onError(Error error) throws ServiceException;

			public enum Error {
				NETWORK_ERROR, HTTP_ERROR, UNAUTHORIZED
			}
		}
	}

	public abstract class SlackChannel {
		public abstract String getId();
		public abstract String getName();
		public abstract long getCreated();
		public abstract String getTopic();
		public abstract boolean isArchived();
		public abstract boolean isVerified();
		public abstract int getMemberCount();
		public abstract String getPurpose();
		public abstract String getCreatorId();

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof SlackChannel)) return false;
			SlackChannel that = (SlackChannel) o;
			return Objects.equals(getId(), that.getId())
					&& Objects.equals(getName(), that.getName())
					&& Objects.equals(getCreated(), that.getCreated())
					&& Objects.equals(getTopic(), that.getTopic())
					&& Objects.equals(isArchived(), that.isArchived())
					&& Objects.equals(isVerified(), that.isVerified())
					&& Objects.equals(getMemberCount(), that.getMemberCount())
					&& Objects.equals(getPurpose(), that.getPurpose())
					&& Objects.equals(getCreatorId(), that.getCreatorId());
		}

		@Override
		public int hashCode() {
			// Hashes the same nine getters that equals compares, so equal channels hash alike.
			return Objects.hash(getId(), getName(), getCreated(), getTopic(), isArchived(), isVerified(), getMemberCount(), getPurpose(), getCreatorId());
		}
	}

	public abstract class SlackGroup {
		public abstract String getId();
		public abstract String getName();
		public abstract long getCreated();
		public abstract String getTopic();
		public abstract boolean isArchived();
		public abstract List<String> getMemberIds();
		public abstract String getPurpose();
		public abstract String getCreatorId();

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof SlackGroup)) return false;
			SlackGroup that = (SlackGroup) o;
			return Objects.equals(getId(), that.getId())
					&& Objects.equals(getName(), that.getName())
					&& Objects.equals(getCreated(), that.getCreated())
					&& Objects.equals(getTopic(), that.getTopic())
					&& Objects.equals(isArchived(), that.isArchived())
					&& Objects.equals(getMemberIds(), that.getMemberIds())
					&& Objects.equals(getPurpose(), that.getPurpose())
					&& Objects.equals(getCreatorId(), that.getCreatorId());
		}

		@Override
		public int hashCode() {
			// Hashing the member id list calls hashCode on each id, so larger groups cost more to
			// hash.
			return Objects.hash(getId(), getName(), getCreated(), getTopic(), isArchived(), getMemberIds(), getPurpose(), getCreatorId());
		}
	}

	public abstract class SlackUser {
		public abstract String getId();
		public abstract String getName();
		public abstract boolean isAdmin();

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof SlackUser)) return false;
			SlackUser that = (SlackUser) o;
			return Objects.equals(getId(), that.getId())
					&& Objects.equals(getName(), that.getName())
					&& Objects.equals(isAdmin(), that.isAdmin());
		}

		@Override
		public int hashCode() {
			return Objects.hash(getId(), getName(), isAdmin());
		}
	}
}
