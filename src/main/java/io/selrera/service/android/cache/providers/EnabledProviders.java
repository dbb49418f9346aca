/*
 * Declares a ProviderData holding a single auto-start flag and a remote interface, bound to its
 * settings class, whose only added call is checkInstalled.
 */
package io.selrera.service.android.cache.providers;

import io.selrera.service.ServiceException;
import io.selrera.service.cache.providers.ProviderData;
import io.selrera.service.cache.providers.RemoteProvider;
import io.selrera.settings.android.alarm.UnifiedRemoteProviderSettings;
import java.util.Objects;

public interface EnabledProviders {

	public abstract class EnabledState extends ProviderData {
		public abstract boolean isAutoStart();

		/**
		 * Equality and hash depend on that one flag alone. Any two instances with the same
		 * isAutoStart value are equal and share a hash, whatever their concrete subclass, because
		 * equals uses instanceof.
		 */
		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof EnabledState)) return false;
			EnabledState that = (EnabledState) o;
			return Objects.equals(isAutoStart(), that.isAutoStart());
		}

		@Override
		public int hashCode() {
			return Objects.hash(isAutoStart());
		}
	}

	public interface HeartRateInstallService extends RemoteProvider<UnifiedRemoteProviderSettings> {
		void checkInstalled() throws ServiceException;
	}
}
