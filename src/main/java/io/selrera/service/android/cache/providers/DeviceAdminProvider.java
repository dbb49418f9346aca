/*
 * Declares the cached admin state of a device component and a remote interface, bound to its
 * settings class, that adds argument-free authorize and unauthorize calls. AdminComponent compares
 * by its ComponentName and admin flag.
 */
package io.selrera.service.android.cache.providers;

import android.content.ComponentName;
import io.selrera.service.ServiceException;
import io.selrera.service.cache.providers.ProviderData;
import io.selrera.service.cache.providers.RemoteProvider;
import io.selrera.settings.android.alarm.AdminProviderSettings;
import java.util.Objects;

public interface DeviceAdminProvider {

	public abstract class AdminComponent extends ProviderData {
		public abstract ComponentName getComponent();
		public abstract boolean isAdmin();

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof AdminComponent)) return false;
			AdminComponent that = (AdminComponent) o;
			// ComponentName equality is by package and class name, so two separately built
			// ComponentName objects for the same component match.
			return Objects.equals(getComponent(), that.getComponent())
					&& Objects.equals(isAdmin(), that.isAdmin());
		}

		@Override
		public int hashCode() {
			return Objects.hash(getComponent(), isAdmin());
		}
	}

	public interface DeviceAdminRemote extends RemoteProvider<AdminProviderSettings> {
		void authorize() throws ServiceException;
		void unauthorize() throws ServiceException;
	}
}
