/*
 * Adapts a provider and its executer to service-layer types for a provider whose only exposed
 * state is an installed flag. getProviderData returns a view whose isPaused reports that flag,
 * read from the provider's data on each call. getRemoteProvider returns a facade with an install
 * check, a disable switch and settings binding. Each of these submits one executer or
 * ProviderUpdater call as a Runnable to Threads.getInstance().
 */
package io.selrera.service.android.actions.cache.providers;

import io.selrera.actions.android.providers.WazeProvider;
import io.selrera.actions.android.providers.WazeProviderExecuter;
import io.selrera.core.Schema;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Threads;
import io.selrera.service.ServiceException;
import io.selrera.service.android.cache.providers.ActiveProviders;
import io.selrera.service.cache.providers.ProviderService;
import io.selrera.service.java.actions.cache.providers.ProviderUpdater;
import io.selrera.settings.android.alarm.WazeProviderSettings;

public class WazeProviderService implements ProviderService<WazeProviderSettings, WazeProvider.WazeData, WazeProvider, WazeProviderExecuter, ActiveProviders.ActiveState, ActiveProviders.SleepInstallService> {
	@Override
	public ActiveProviders.ActiveState getProviderData(final WazeProvider provider) {
		return new ActiveProviders.ActiveState() {
			@Override
			public boolean isPaused() {
				// isPaused returns the wazeInstalled flag as stored, read at call time.
				return provider.getData().wazeInstalled;
			}
		};
	}

	@Override
	public Executor.Provider.ProviderType getType() {
		return WazeProvider.Type.WAZE;
	}

	@Override
	public ActiveProviders.SleepInstallService getRemoteProvider(final WazeProviderExecuter executer) {
		return new ActiveProviders.SleepInstallService() {
			// The Schema must be an WazeProviderSettings or the cast throws ClassCastException.
			@Override
			public void bind(Schema _settings) throws ServiceException {
				WazeProviderSettings settings = (WazeProviderSettings) _settings;
				updateSettings(settings);
			}

			@Override
			public void checkInstalled() throws ServiceException {
				Threads.getInstance().submit(new Runnable() {
					@Override
					public void run() {
						// No result comes back from this method; the executer's check runs inside
						// the submitted Runnable.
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

			public void updateSettings(final WazeProviderSettings settings) throws ServiceException {
				Threads.getInstance().submit(new Runnable() {
					@Override
					public void run() {
						// The settings object is handed over as received; bind is the path that
						// casts a generic Schema into this type first.
						ProviderUpdater.updateSettings(executer, settings);
					}
				});
			}
		};
	}
}
