/*
 * Presents Trafiklab stop search as a discovery provider. getProviderData returns an empty
 * discovery view. The remote provider's setCallback submits a site search to Threads, turns every
 * stop found into a discovered-device wrapper and hands the list to the service callback, or calls
 * onEmpty when the executer reports failure. Binding and disabling go through the shared
 * ProviderUpdater helper in the same submitted form.
 */
package io.selrera.service.java.actions.cache.providers;

import io.selrera.actions.java.providers.TrafiklabProvider;
import io.selrera.actions.java.providers.TrafiklabProviderExecuter;
import io.selrera.core.Schema;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Threads;
import io.selrera.service.ServiceException;
import io.selrera.service.cache.providers.ProviderService;
import io.selrera.service.java.cache.providers.DiscoveryProviders;
import io.selrera.settings.java.providers.TrafiklabProviderSettings;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Type arguments pair the Trafiklab settings, data, provider and executer with the generic
 * discovery view and provider.
 */
public class TrafiklabProviderService implements ProviderService<TrafiklabProviderSettings, TrafiklabProvider.TrafiklabData, TrafiklabProvider, TrafiklabProviderExecuter, DiscoveryProviders.DiscoveryInfo, DiscoveryProviders.DiscoveryProvider> {
    /**
     * Logs a ServiceException thrown by the discovery callback; such exceptions are not rethrown.
     */
    private static final Logger logger = LoggerFactory.getLogger(TrafiklabProviderService.class);

    @Override
    public DiscoveryProviders.DiscoveryInfo getProviderData(TrafiklabProvider provider) {
        // The anonymous class overrides nothing, so the view carries no provider data.
        return new DiscoveryProviders.DiscoveryInfo() {};
    }

    @Override
    public DiscoveryProviders.DiscoveryProvider getRemoteProvider(final TrafiklabProviderExecuter executer) {
        return new DiscoveryProviders.DiscoveryProvider() {
            @Override
            public void bind(Schema schema) throws ServiceException {
                // Throws ClassCastException for a schema other than TrafiklabProviderSettings,
                // then follows the updateSettings path.
                updateSettings((TrafiklabProviderSettings) schema);
            }

            @Override
            public void setCallback(final String query, final String apiKey, final DiscoveryCallback callback) throws ServiceException {
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        executer.searchSites(apiKey, query, new TrafiklabProviderExecuter.StopsCallback() {
                            @Override
                            public void onStops(List<TrafiklabProvider.Stop> stops) {
                                // Each stop becomes one discovered device, keeping the executer's
                                // order; an empty stop list still goes to onResult as an empty
                                // list, not to onEmpty.
                                List<DiscoveryProviders.DiscoveredDevice> discoveredDevices = new ArrayList<>();
                                for(final TrafiklabProvider.Stop stop : stops) {
                                    // Each wrapper captures its own final stop and reads its
                                    // fields when a getter is called.
                                    discoveredDevices.add(new DiscoveryProviders.DiscoveredDevice() {
                                        @Override
                                        public String getName() {
                                            return stop.name;
                                        }

                                        @Override
                                        public String getId() {
                                            return stop.id;
                                        }

                                        @Override
                                        public String getSerialNumber() {
                                            return stop.siteId;
                                        }

                                        @Override
                                        public String getVersion() {
                                            return stop.siteName;
                                        }
                                    });
                                }
                                try {
                                    callback.onResult(discoveredDevices);
                                } catch (ServiceException e) {
                                    logger.error("", e);
                                }
                            }

                            @Override
                            public void onFailure() {
                                try {
                                    callback.onEmpty();
                                } catch(ServiceException e) {
                                    logger.error("", e);
                                }
                            }
                        });
                    }
                });
            }

            @Override
            public void setDisabled(final boolean disabled) throws ServiceException {
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        ProviderUpdater.setDisabled(executer, disabled);
                    }
                });
            }

            // Not part of the interface; in the code shown it is called only from bind.
            public void updateSettings(final TrafiklabProviderSettings settings) throws ServiceException {
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        ProviderUpdater.updateSettings(executer, settings);
                    }
                });
            }
        };
    }

    /**
     * Returns the Trafiklab provider-type constant.
     */
    @Override
    public Executor.Provider.ProviderType getType() {
        return TrafiklabProvider.Type.TRAFIKLAB;
    }
}
