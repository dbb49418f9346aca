/*
 * Adapts a provider and its executer to service-layer types for a provider whose only exposed
 * state is a single installed flag. getProviderData returns a view that reads that flag from the
 * provider's data on each call. getRemoteProvider returns a facade in which bind casts the
 * settings and forwards them to updateSettings. Every action in the facade wraps one executer or
 * ProviderUpdater call in a Runnable submitted to Threads.getInstance().
 */
package io.selrera.service.android.actions.cache.providers;

import io.selrera.actions.android.providers.TaskerProvider;
import io.selrera.actions.android.providers.TaskerProviderExecuter;
import io.selrera.core.Schema;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Threads;
import io.selrera.service.ServiceException;
import io.selrera.service.cache.providers.ProviderService;
import io.selrera.service.java.actions.cache.providers.ProviderUpdater;
import io.selrera.settings.android.alarm.TaskerProviderSettings;

public class TaskerProviderService implements ProviderService<TaskerProviderSettings, TaskerProvider.Data, TaskerProvider, TaskerProviderExecuter, io.selrera.service.android.cache.providers.TaskerProvider.TaskerSetting, io.selrera.service.android.cache.providers.TaskerProvider.RemoteProvider> {
	@Override
	public io.selrera.service.android.cache.providers.TaskerProvider.TaskerSetting getProviderData(final TaskerProvider provider) {
		return new io.selrera.service.android.cache.providers.TaskerProvider.TaskerSetting() {
			@Override
			public boolean isEnabled() {
				// The flag is read when isEnabled is called, not copied when the view is created.
				return provider.getData().taskerInstalled;
			}
		};
	}

	@Override
	public io.selrera.service.android.cache.providers.TaskerProvider.RemoteProvider getRemoteProvider(final TaskerProviderExecuter executer) {
		return new io.selrera.service.android.cache.providers.TaskerProvider.RemoteProvider() {
			// The Schema must be an TaskerProviderSettings or the cast throws ClassCastException.
			@Override
			public void bind(Schema _settings) throws ServiceException {
				TaskerProviderSettings settings = (TaskerProviderSettings) _settings;
				updateSettings(settings);
			}

			@Override
			public void checkInstalled() throws ServiceException {
				Threads.getInstance().submit(new Runnable() {
					@Override
					public void run() {
						executer.checkInstalled();
					}
				});
			}

			@Override
			public void trigger(final String event, final String profileId, final TriggerType triggerType) throws ServiceException {
				Threads.getInstance().submit(new Runnable() {
					@Override
					public void run() {
						// The trigger type is converted by constant name. valueOf throws
						// IllegalArgumentException if the executer-side enum has no constant with
						// the same name, and that exception is raised inside the Runnable, not in
						// trigger itself.
						executer.addEvent(event, profileId, TaskerProvider.Data.TriggerType.valueOf(triggerType.name()));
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

			public void updateSettings(final TaskerProviderSettings settings) throws ServiceException {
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

	@Override
	public Executor.Provider.ProviderType getType() {
		return TaskerProvider.Type.TASKER;
	}
}
