/*
 * Pairs a ProviderData carrying one enabled flag with a remote interface, bound to its settings
 * class, that adds only checkInstalled.
 */
package io.selrera.service.android.cache.providers;

import io.selrera.service.ServiceException;
import io.selrera.service.cache.providers.ProviderData;
import io.selrera.service.cache.providers.RemoteProvider;
import io.selrera.settings.android.alarm.SkypeSettings;
import java.util.Objects;

public interface FlagProviders {

	public abstract class FlagState extends ProviderData {
		public abstract boolean isEnabled();

		/**
		 * Two FlagState instances of any subclasses are equal exactly when isEnabled matches,
		 * since the check is instanceof rather than an exact class.
		 */
		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof FlagState)) return false;
			FlagState that = (FlagState) o;
			return Objects.equals(isEnabled(), that.isEnabled());
		}

		@Override
		public int hashCode() {
			return Objects.hash(isEnabled());
		}
	}

	public interface StepsInstallService extends RemoteProvider<SkypeSettings> {
		void checkInstalled() throws ServiceException;
	}
}
