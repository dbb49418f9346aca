/*
 * Connects a SmartThings provider and its executer to the service layer, with the smallest surface
 * of the services here. Its provider data carries no fields at all. The remote provider supports
 * only binding settings and disabling, each run by ProviderUpdater on a task submitted to Threads.
 */
package io.selrera.service.java.actions.cache.providers;

import io.selrera.actions.java.providers.SmartThingsProvider;
import io.selrera.actions.java.providers.SmartThingsProviderExecuter;
import io.selrera.core.Schema;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Threads;
import io.selrera.service.ServiceException;
import io.selrera.service.cache.providers.ProviderService;
import io.selrera.service.java.cache.providers.SmartthingsProvider;
import io.selrera.settings.java.providers.SmartThingsProviderSettings;

public class SmartthingsProviderService implements ProviderService<
        SmartThingsProviderSettings,
        SmartThingsProvider.SmartThingsData,
        SmartThingsProvider,
        SmartThingsProviderExecuter,
        SmartthingsProvider.SmartthingsProviderConfig,
        SmartthingsProvider.SmartthingsRemoteProvider> {

    @Override
    public SmartthingsProvider.SmartthingsProviderConfig getProviderData(SmartThingsProvider provider) {
        // A new empty configuration object is returned on each call; it reads nothing from the
        // provider.
        return new SmartthingsProvider.SmartthingsProviderConfig() {
        };
    }

    @Override
    public SmartthingsProvider.SmartthingsRemoteProvider getRemoteProvider(final SmartThingsProviderExecuter executer) {
        return new SmartthingsProvider.SmartthingsRemoteProvider() {
            @Override
            public void bind(Schema schema) throws ServiceException {
                // Only a SmartThingsProviderSettings is accepted; any other Schema fails the cast
                // with ClassCastException before a task is submitted.
                applySettings((SmartThingsProviderSettings) schema);
            }

            @Override
            public void setDisabled(final boolean disabled) throws ServiceException {
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        // The disable flag reaches the executer only when the submitted task runs,
                        // so callers must not assume it has taken effect when setDisabled returns.
                        ProviderUpdater.setDisabled(executer, disabled);
                    }
                });
            }

            // bind calls this after its cast; ProviderUpdater.updateSettings applies the settings
            // to the executer on the submitted task.
            public void applySettings(final SmartThingsProviderSettings settings) throws ServiceException {
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        ProviderUpdater.updateSettings(executer, settings);
                    }
                });
            }
        };
    }

    @Override
    public Executor.Provider.ProviderType getType() {
        return SmartThingsProvider.Type.SMARTTHINGS;
    }
}
