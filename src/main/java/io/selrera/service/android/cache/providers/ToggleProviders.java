/*
 * Declares a ProviderData holding locked and visible flags and a remote interface, bound to its
 * settings class, whose only added call is checkInstalled.
 */
package io.selrera.service.android.cache.providers;

import io.selrera.service.ServiceException;
import io.selrera.service.cache.providers.ProviderData;
import io.selrera.service.cache.providers.RemoteProvider;
import io.selrera.settings.android.alarm.ShazamSettings;
import java.util.Objects;

public interface ToggleProviders {

	public abstract class ToggleState extends ProviderData {
		public abstract boolean isLocked();
		public abstract boolean isVisible();

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof ToggleState)) return false;
			ToggleState that = (ToggleState) o;
			// Both flags take part in equality, so each of the four flag combinations equals only
			// itself. The hash combines both flags the same way.
			return Objects.equals(isLocked(), that.isLocked())
					&& Objects.equals(isVisible(), that.isVisible());
		}

		@Override
		public int hashCode() {
			return Objects.hash(isLocked(), isVisible());
		}
	}

	public interface FitnessInstallService extends RemoteProvider<ShazamSettings> {
		void checkInstalled() throws ServiceException;
	}
}
