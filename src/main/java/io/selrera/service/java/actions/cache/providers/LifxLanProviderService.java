/*
 * Adapts the LIFX LAN provider to the service cache's ProviderService contract. getProviderData
 * copies the provider's lights into LanDevice views. getRemoteProvider wraps an executer: scan and
 * refresh call the executer directly on the caller's thread, while removal, disabling and settings
 * updates are handed to Threads.submit. Error enums are translated by ordinal, not by name, so
 * each pair of enums must declare its constants in the same order.
 */
package io.selrera.service.java.actions.cache.providers;

import io.selrera.actions.java.providers.LifxLanProvider;
import io.selrera.actions.java.providers.LifxLanProviderExecuter;
import io.selrera.core.Schema;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Threads;
import io.selrera.service.ServiceException;
import io.selrera.service.cache.providers.ProviderService;
import io.selrera.settings.java.providers.LifxLanProviderSettings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LifxLanProviderService implements
        ProviderService<LifxLanProviderSettings, LifxLanProvider.LanData, LifxLanProvider, LifxLanProviderExecuter, io.selrera.service.java.cache.providers.LifxLanProvider.LanDeviceGroup, io.selrera.service.java.cache.providers.LifxLanProvider.RemoteProvider> {

    private static final Logger logger = LoggerFactory.getLogger(LifxLanProviderService.class);

    @Override
    public io.selrera.service.java.cache.providers.LifxLanProvider.LanDeviceGroup getProviderData(final LifxLanProvider provider) {
        List<io.selrera.service.java.cache.providers.LifxLanProvider.LanDevice> devices = new ArrayList<>();
        Iterator<?> lights = provider.getData().lights.values().iterator();
        while (lights.hasNext()) {
            // Each map value is cast to LanLight, so a value of another type throws
            // ClassCastException and aborts the whole call.
            final LifxLanProvider.LanLight light = (LifxLanProvider.LanLight) lights.next();
            devices.add(new io.selrera.service.java.cache.providers.LifxLanProvider.LanDevice(){

                @Override
                public String getMacAddress() {
                    return light.macAddress;
                }

                @Override
                public String getIp() {
                    return light.ip;
                }

                @Override
                public String getName() {
                    return light.name;
                }

                @Override
                public int getFlags() {
                    // The flags value is taken from the light's service field.
                    return light.service;
                }

                @Override
                public int getPort() {
                    return light.port;
                }
            });
        }
        return new io.selrera.service.java.cache.providers.LifxLanProvider.LanDeviceGroup() {
            @Override
            public List<? extends io.selrera.service.java.cache.providers.LifxLanProvider.LanDevice> getDevices() {
                return devices;
            }
        };
    }

    @Override
    public io.selrera.service.java.cache.providers.LifxLanProvider.RemoteProvider getRemoteProvider(final LifxLanProviderExecuter executer) {
        return new io.selrera.service.java.cache.providers.LifxLanProvider.RemoteProvider() {
            @Override
            public void bind(Schema settings) throws ServiceException {
                // Casts to LifxLanProviderSettings. Any other type throws ClassCastException on
                // the caller's thread, so no task is submitted.
                applyLifxSettings((LifxLanProviderSettings) settings);
            }

            @Override
            public void startScan(final io.selrera.service.java.cache.providers.LifxLanProvider.RemoteProvider.ScanCallback callback) throws ServiceException {
                executer.scan(new LifxLanProviderExecuter.ScanCallback() {
                    @Override
                    public void onDevice(LifxLanProvider.LanLight light) {
                        try {
                            callback.onDeviceFound(light.macAddress);
                        } catch (ServiceException e) {
                            LifxLanProviderService.logger.error("", e);
                        }
                    }

                    @Override
                    public void onStop() {
                        try {
                            callback.onStop();
                        } catch (ServiceException e) {
                            LifxLanProviderService.logger.error("", e);
                        }
                    }

                    @Override
                    public void onError(LifxLanProviderExecuter.ScanCallback.Error error) {
                        try {
                            // Translates by position: an executer error with ordinal 2 becomes the
                            // service error with ordinal 2. If the service enum has fewer
                            // constants, values()[...] throws ArrayIndexOutOfBoundsException,
                            // which the ServiceException catch does not stop.
                            callback.onError(io.selrera.service.java.cache.providers.LifxLanProvider.RemoteProvider.ScanCallback.Error.values()[error.ordinal()]);
                        } catch (ServiceException e) {
                            LifxLanProviderService.logger.error("", e);
                        }
                    }
                });
            }

            @Override
            public void removeDevice(final String macAddress) throws ServiceException {
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        executer.removeDevice(macAddress);
                    }
                });
            }

            @Override
            public void refresh(String id, final io.selrera.service.java.cache.providers.LifxLanProvider.RemoteProvider.RefreshCallback callback) throws ServiceException {
                executer.refreshLight(id, new LifxLanProviderExecuter.RefreshCallback() {
                    @Override
                    public void onSuccess() {
                        try {
                            callback.onSuccess();
                        } catch (ServiceException e) {
                            LifxLanProviderService.logger.error("", e);
                        }
                    }

                    @Override
                    public void onError(LifxLanProviderExecuter.RefreshCallback.Error error) {
                        try {
                            // Uses the same ordinal mapping as the scan errors, so the two
                            // RefreshCallback.Error enums must keep their constants in matching
                            // order.
                            callback.onError(io.selrera.service.java.cache.providers.LifxLanProvider.RemoteProvider.RefreshCallback.Error.values()[error.ordinal()]);
                        } catch (ServiceException e) {
                            LifxLanProviderService.logger.error("", e);
                        }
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

            // Called by bind after its cast. The settings object is captured by reference and
            // reaches ProviderUpdater only when the task runs.
            public void applyLifxSettings(final LifxLanProviderSettings cloudSettings) throws ServiceException {
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        ProviderUpdater.updateSettings(executer, cloudSettings);
                    }
                });
            }
        };
    }

    @Override
    public Executor.Provider.ProviderType getType() {
        return LifxLanProvider.Type.LIFX_LAN;
    }
}
