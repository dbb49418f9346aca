/*
 * Declares a cached provider value that holds a single paused flag and a remote provider that adds
 * an installation check.
 */
package io.selrera.service.android.cache.providers;

import io.selrera.service.ServiceException;
import io.selrera.service.cache.providers.ProviderData;
import io.selrera.service.cache.providers.RemoteProvider;
import io.selrera.settings.android.alarm.WazeProviderSettings;
import java.util.Objects;

public interface ActiveProviders {

	public abstract class ActiveState extends ProviderData {
		public abstract boolean isPaused();

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof ActiveState)) return false;
			ActiveState that = (ActiveState) o;
			// Only isPaused decides equality and the hash; super.equals is not called, and any two
			// ActiveState subclasses with the same flag compare equal.
			return Objects.equals(isPaused(), that.isPaused());
		}

		@Override
		public int hashCode() {
			return Objects.hash(isPaused());
		}
	}

	public interface SleepInstallService extends RemoteProvider<WazeProviderSettings> {
		void checkInstalled() throws ServiceException;
	}
}
