/*
 * Declares the cached data and the remote contract for a tag-based provider. A TagSet holds an
 * ordered list of Tag values. RemoteProvider refreshes, adds and deletes tags, and it reports each
 * result through a callback for that operation instead of a return value. Both data classes
 * compare by value over their getters, so two snapshots fetched at different times are equal when
 * their contents match.
 */
package io.selrera.service.java.cache.providers;

import io.selrera.service.ServiceException;
import io.selrera.service.cache.providers.ProviderData;
import io.selrera.settings.java.providers.IFTTTProviderSettings;
import java.util.List;
import java.util.Objects;

public interface IFTTTProvider {

	public abstract class TagSet extends ProviderData {
		public abstract List<? extends IFTTTProvider.Tag> getTags();

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof TagSet)) return false;
			TagSet that = (TagSet) o;
			// List equality is element-wise and order-sensitive, so the same tags in a different
			// order make two sets unequal.
			return Objects.equals(getTags(), that.getTags());
		}

		@Override
		public int hashCode() {
			return Objects.hash(getTags());
		}
	}

	public interface RemoteProvider extends io.selrera.service.cache.providers.RemoteProvider<IFTTTProviderSettings> {
		void refreshTags(RefreshTagsCallback cb) throws ServiceException;
		void addTag(String name, AddTagCallback cb) throws ServiceException;
		/**
		 * Tags are removed by list position here, not by their id.
		 */
		void deleteTag(int index, DeleteTagCallback cb) throws ServiceException;

		public interface RefreshTagsCallback {
			void onSuccess() throws ServiceException;
			void onError(Error error) throws ServiceException;

			public enum Error {
				NETWORK_ERROR, HTTP_ERROR, AUTH_ERROR
			}
		}

		public interface AddTagCallback {
			void onSuccess() throws ServiceException;
			void onError(Error error) throws ServiceException;

			public enum Error {
				NETWORK_ERROR, HTTP_ERROR, AUTH_ERROR, DUPLICATE_NAME, INVALID_NAME
			}
		}

		public interface DeleteTagCallback {
			void onSuccess() throws ServiceException;
			void onError(Error error) throws ServiceException;

			public enum Error {
				NETWORK_ERROR, HTTP_ERROR, AUTH_ERROR, NOT_FOUND, INVALID_TAG
			}
		}
	}

	public abstract class Tag {
		/**
		 * The id is a boxed Integer, so it may be null; Objects.equals and Objects.hash both
		 * accept null without throwing.
		 */
		public abstract Integer getId();
		public abstract String getName();

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof Tag)) return false;
			Tag that = (Tag) o;
			return Objects.equals(getId(), that.getId())
					&& Objects.equals(getName(), that.getName());
		}

		@Override
		public int hashCode() {
			return Objects.hash(getId(), getName());
		}
	}
}
