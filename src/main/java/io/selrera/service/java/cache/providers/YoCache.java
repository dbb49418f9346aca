/*
 * Declares a data class whose instances all compare equal and a remote-provider interface bound to
 * WrappedFieldAction.
 */
package io.selrera.service.java.cache.providers;

import io.selrera.settings.java.providers.WrappedFieldAction;

public interface YoCache {

	/**
	 * Extends the base ProviderData by its full name, since this nested class reuses that simple
	 * name.
	 */
	public abstract class ProviderData extends io.selrera.service.cache.providers.ProviderData {
		@Override
		public boolean equals(Object o) {
			return o instanceof ProviderData;
		}

		@Override
		public int hashCode() {
			return ProviderData.class.hashCode();
		}
	}

	public interface RemoteProvider extends io.selrera.service.cache.providers.RemoteProvider<WrappedFieldAction> {
	}
}
