/*
 * Adapts a Yo provider and its executer to the generic provider-service interface with only the
 * shared behaviour. It provides an empty ProviderData view and a RemoteProvider that can change
 * the settings or the disabled flag. Both operations are wrapped in tasks for
 * Threads.getInstance() and go through ProviderUpdater.
 */
package io.selrera.service.java.actions.cache.providers;

import io.selrera.actions.java.providers.YoProvider;
import io.selrera.actions.java.providers.YoProviderExecuter;
import io.selrera.core.Schema;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Threads;
import io.selrera.service.ServiceException;
import io.selrera.service.cache.providers.ProviderService;
import io.selrera.service.java.cache.providers.YoCache;
import io.selrera.settings.java.providers.WrappedFieldAction;

public class YoProviderService  implements ProviderService<WrappedFieldAction, YoProvider.YoData, YoProvider, YoProviderExecuter, YoCache.ProviderData, YoCache.RemoteProvider> {
    @Override
    public YoCache.ProviderData getProviderData(YoProvider provider) {
        // The returned ProviderData implements no methods, so nothing from the provider's YoData
        // is exposed.
        return new YoCache.ProviderData() {

        };
    }

    @Override
    public YoCache.RemoteProvider getRemoteProvider(final YoProviderExecuter executer) {
        return new YoCache.RemoteProvider() {
            @Override
            public void bind(Schema schema) throws ServiceException {
                // A schema that is not a WrappedFieldAction throws ClassCastException here, before
                // any task is submitted.
                setSettings((WrappedFieldAction)schema);
            }

            @Override
            public void setDisabled(final boolean disabled) throws ServiceException {
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        // The change is applied only if the current disabled flag differs from the
                        // requested one.
                        ProviderUpdater.setDisabled(executer, disabled);
                    }
                });
            }

            public void setSettings(final WrappedFieldAction settings) throws ServiceException {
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
        // Identifies this service as the handler for the YO provider type.
        return YoProvider.Type.YO;
    }
}
