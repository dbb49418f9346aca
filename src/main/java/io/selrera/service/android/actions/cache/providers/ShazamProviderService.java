/*
 * Gives an install-check provider a ProviderService face. getProviderData returns a ToggleState
 * that reads two installed flags from the provider's data each time it is asked. getRemoteProvider
 * returns a FitnessInstallService whose checkInstalled, setDisabled and settings operations each
 * queue a task on the shared Threads pool and return without waiting.
 */
package io.selrera.service.android.actions.cache.providers;

import io.selrera.actions.android.providers.ShazamProvider;
import io.selrera.actions.android.providers.ShazamProviderExecuter;
import io.selrera.core.Schema;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Threads;
import io.selrera.service.ServiceException;
import io.selrera.service.android.cache.providers.ToggleProviders.FitnessInstallService;
import io.selrera.service.android.cache.providers.ToggleProviders.ToggleState;
import io.selrera.service.cache.providers.ProviderService;
import io.selrera.service.java.actions.cache.providers.ProviderUpdater;
import io.selrera.settings.android.alarm.ShazamSettings;

public class ShazamProviderService implements ProviderService<ShazamSettings, ShazamProvider.ShazamData, ShazamProvider, ShazamProviderExecuter, ToggleState, FitnessInstallService> {
    @Override
    public ToggleState getProviderData(final ShazamProvider provider) {
        // No values are captured; both getters call provider.getData() on every invocation, so
        // they always reflect the current flags.
        return new ToggleState() {
            public boolean isLocked() {
                return provider.getData().freeInstalled;
            }

            public boolean isVisible() {
                return provider.getData().encoreInstalled;
            }
        };
    }

    @Override
    public FitnessInstallService getRemoteProvider(final ShazamProviderExecuter executer) {
        return new FitnessInstallService() {
            // The check itself runs later on the pool. Its result is only visible afterwards
            // through the provider's data that getProviderData exposes.
            public void checkInstalled() throws ServiceException {
                Threads.getInstance().submit(new Runnable() {
                    public void run() {
                        executer.checkInstalled();
                    }
                });
            }

            @Override
            public void setDisabled(final boolean disabled) throws ServiceException {
                Threads.getInstance().submit(new Runnable() {
                    public void run() {
                        ProviderUpdater.setDisabled(executer, disabled);
                    }
                });
            }

            // The Schema is cast on the calling thread, so a wrong settings type fails with
            // ClassCastException before a task is queued.
            @Override
            public void bind(Schema settings) throws ServiceException {
                applySettings((ShazamSettings) settings);
            }

            // The update runs asynchronously through ProviderUpdater with this executer.
            public void applySettings(final ShazamSettings settings) throws ServiceException {
                Threads.getInstance().submit(new Runnable() {
                    public void run() {
                        ProviderUpdater.updateSettings(executer, settings);
                    }
                });
            }
        };
    }

    @Override
    public Executor.Provider.ProviderType getType() {
        return ShazamProvider.Type.SHAZAM;
    }
}
