/*
 * Declares the SmartThings cache types: a data class with no fields of its own and a
 * remote-provider interface bound to SmartThingsProviderSettings.
 */
package io.selrera.service.java.cache.providers;

import io.selrera.service.cache.providers.ProviderData;
import io.selrera.service.cache.providers.RemoteProvider;
import io.selrera.settings.java.providers.SmartThingsProviderSettings;

public interface SmartthingsProvider {

	public abstract class SmartthingsProviderConfig extends ProviderData {
		@Override
		public boolean equals(Object o) {
			// Any instance, including any subclass, equals any other, so the constant hash below
			// keeps the equals contract.
			return o instanceof SmartthingsProviderConfig;
		}

		@Override
		public int hashCode() {
			return SmartthingsProviderConfig.class.hashCode();
		}
	}

	public interface SmartthingsRemoteProvider extends RemoteProvider<SmartThingsProviderSettings> {
	}
}
