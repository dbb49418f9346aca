/*
 * Adapts a provider and its executer to service-layer types for a provider whose only exposed
 * state is an installed flag. getProviderData returns a view whose isAutoStart reports that flag,
 * read from the provider's data on each call. getRemoteProvider returns a facade offering an
 * install check, a disable switch and settings binding. Each of these wraps one call in a Runnable
 * submitted to Threads.getInstance().
 */
package io.selrera.service.android.actions.cache.providers;

import io.selrera.actions.android.providers.UnifiedRemoteProvider;
import io.selrera.actions.android.providers.UnifiedRemoteProviderExecuter;
import io.selrera.core.Schema;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Threads;
import io.selrera.service.ServiceException;
import io.selrera.service.android.cache.providers.EnabledProviders;
import io.selrera.service.cache.providers.ProviderService;
import io.selrera.service.java.actions.cache.providers.ProviderUpdater;
import io.selrera.settings.android.alarm.UnifiedRemoteProviderSettings;

public class UnifiedRemoteProviderService implements ProviderService<UnifiedRemoteProviderSettings, UnifiedRemoteProvider.UnifiedRemoteData, UnifiedRemoteProvider, UnifiedRemoteProviderExecuter, EnabledProviders.EnabledState, EnabledProviders.HeartRateInstallService> {
	@Override
	public EnabledProviders.EnabledState getProviderData(final UnifiedRemoteProvider provider) {
		return new EnabledProviders.EnabledState() {
			@Override
			public boolean isAutoStart() {
				// isAutoStart returns the installed flag as stored, read live rather than captured
				// when the view is built.
				return provider.getData().installed;
			}
		};
	}

	@Override
	public Executor.Provider.ProviderType getType() {
		return UnifiedRemoteProvider.Type.UNIFIED_REMOTE;
	}

	@Override
	public EnabledProviders.HeartRateInstallService getRemoteProvider(final UnifiedRemoteProviderExecuter executer) {
		return new EnabledProviders.HeartRateInstallService() {
			// The Schema must be an UnifiedRemoteProviderSettings or the cast throws ClassCastException.
			@Override
			public void bind(Schema _settings) throws ServiceException {
				UnifiedRemoteProviderSettings settings = (UnifiedRemoteProviderSettings) _settings;
				updateSettings(settings);
			}

			@Override
			public void checkInstalled() throws ServiceException {
				Threads.getInstance().submit(new Runnable() {
					@Override
					public void run() {
						// This method returns no result; running the executer's check inside the
						// Runnable is its only effect here.
						executer.checkInstalled();
					}
				});
			}

			@Override
			public void setDisabled(final boolean enabled) throws ServiceException {
				Threads.getInstance().submit(new Runnable() {
					@Override
					public void run() {
						// The flag is passed unchanged to ProviderUpdater together with this
						// executer.
						ProviderUpdater.setDisabled(executer, enabled);
					}
				});
			}

			public void updateSettings(final UnifiedRemoteProviderSettings settings) throws ServiceException {
				Threads.getInstance().submit(new Runnable() {
					@Override
					public void run() {
						// The settings object is handed over as received; bind is the path that
						// first casts a generic Schema into this type.
						ProviderUpdater.updateSettings(executer, settings);
					}
				});
			}
		};
	}
}
