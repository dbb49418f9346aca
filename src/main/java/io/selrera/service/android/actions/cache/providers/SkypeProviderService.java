/*
 * Wraps an install-check provider for ProviderService. getProviderData exposes the provider's
 * installed flag as a FlagState that is read live on each call. getRemoteProvider gives a
 * StepsInstallService whose operations each submit a task to the Threads pool and return without
 * waiting. An installed-state change from checkInstalled therefore shows up only later through the
 * FlagState.
 */
package io.selrera.service.android.actions.cache.providers;

import io.selrera.actions.android.providers.SkypeProvider;
import io.selrera.actions.android.providers.SkypeProviderExecuter;
import io.selrera.core.Schema;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Threads;
import io.selrera.service.ServiceException;
import io.selrera.service.android.cache.providers.FlagProviders.FlagState;
import io.selrera.service.android.cache.providers.FlagProviders.StepsInstallService;
import io.selrera.service.cache.providers.ProviderService;
import io.selrera.service.java.actions.cache.providers.ProviderUpdater;
import io.selrera.settings.android.alarm.SkypeSettings;

public class SkypeProviderService implements ProviderService<SkypeSettings, SkypeProvider.SkypeData, SkypeProvider, SkypeProviderExecuter, FlagState, StepsInstallService> {
    @Override
    public FlagState getProviderData(final SkypeProvider provider) {
        // isEnabled reads provider.getData() on every call instead of copying the flag, so it
        // follows updates made by later install checks.
        return new FlagState() {
            public boolean isEnabled() {
                return provider.getData().installed;
            }
        };
    }

    @Override
    public Executor.Provider.ProviderType getType() {
        return SkypeProvider.Type.SKYPE;
    }

    @Override
    public StepsInstallService getRemoteProvider(final SkypeProviderExecuter executer) {
        return new StepsInstallService() {
            // Returns before the check happens; the pool thread asks the executer to refresh its
            // install state.
            public void checkInstalled() throws ServiceException {
                Threads.getInstance().submit(new Runnable() {
                    public void run() {
                        executer.checkInstalled();
                    }
                });
            }

            // Disabling goes through ProviderUpdater on the pool thread rather than directly on
            // the executer.
            @Override
            public void setDisabled(final boolean disabled) throws ServiceException {
                Threads.getInstance().submit(new Runnable() {
                    public void run() {
                        ProviderUpdater.setDisabled(executer, disabled);
                    }
                });
            }

            // The cast to SkypeSettings happens before queuing, so an incompatible Schema surfaces
            // immediately to the caller as ClassCastException.
            @Override
            public void bind(Schema settings) throws ServiceException {
                applySettings((SkypeSettings) settings);
            }

            // Captures the settings object and applies it to the executer later through
            // ProviderUpdater.
            public void applySettings(final SkypeSettings settings) throws ServiceException {
                Threads.getInstance().submit(new Runnable() {
                    public void run() {
                        ProviderUpdater.updateSettings(executer, settings);
                    }
                });
            }
        };
    }
}
