/*
 * Exposes the Chromecast provider's devices to the cache as a CastDeviceList and wraps a
 * ChromeCastProviderExecuter as a RemoteProvider. Devices are identified by network address: scan
 * reports addresses, and the device views carry no separate id. Each remote operation queues its
 * work on the shared Threads pool and returns before the work runs. Executer errors are turned
 * into the RemoteProvider error enums by small switch-based converters. A refresh for an unknown
 * id is reported back as INVALID_DEVICE.
 */
package io.selrera.service.java.actions.cache.providers;

import io.selrera.actions.java.providers.ChromeCastProvider;
import io.selrera.actions.java.providers.ChromeCastProviderExecuter;
import io.selrera.core.Schema;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Threads;
import io.selrera.service.ServiceException;
import io.selrera.service.cache.providers.ProviderService;
import io.selrera.service.java.cache.providers.ChromeCastProvider.CastDevice;
import io.selrera.service.java.cache.providers.ChromeCastProvider.CastDeviceList;
import io.selrera.service.java.cache.providers.ChromeCastProvider.RemoteProvider;
import io.selrera.settings.java.providers.ChromeCastSettings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChromeCastProviderService implements ProviderService<ChromeCastSettings,
        ChromeCastProvider.ChromeCastDeviceData, ChromeCastProvider, ChromeCastProviderExecuter,
        CastDeviceList, RemoteProvider> {

    private static final Logger logger = LoggerFactory.getLogger(ChromeCastProviderService.class);

    /**
     * The list is built once from the current device map. Each CastDevice reads the address and
     * name of its captured device at call time.
     */
    @Override
    public CastDeviceList getProviderData(ChromeCastProvider provider) {
        final List<CastDevice> devices = new ArrayList<>();
        Iterator iterator = provider.getData().devices.values().iterator();
        while (iterator.hasNext()) {
            final ChromeCastProvider.ChromeCastDevice device = (ChromeCastProvider.ChromeCastDevice) iterator.next();
            devices.add(new CastDevice() {
                @Override
                public String getAddress() {
                    return device.address;
                }

                @Override
                public String getName() {
                    return device.name;
                }

                // Returns true for every device, whatever the device's actual state.
                @Override
                public boolean isConnected() {
                    return true;
                }
            });
        }
        // getDevices hands back the same list instance on each call.
        return new CastDeviceList() {
            @Override
            public List<? extends CastDevice> getDevices() {
                return devices;
            }
        };
    }

    /**
     * Every method of the returned provider queues a Runnable on Threads.getInstance() and returns
     * without waiting. bind reaches the queue through updateSettings.
     */
    @Override
    public RemoteProvider getRemoteProvider(final ChromeCastProviderExecuter executer) {
        return new RemoteProvider() {
            @Override
            public void bind(Schema settings) throws ServiceException {
                // The cast runs on the caller's thread. A non-ChromeCastSettings Schema throws a
                // ClassCastException before any work is queued.
                updateSettings((ChromeCastSettings) settings);
            }

            @Override
            public void scan(final ScanCallback scanCallback) throws ServiceException {
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        executer.scan(new ChromeCastProviderExecuter.ScanCallback() {
                            @Override
                            public void onDeviceFound(ChromeCastProvider.ChromeCastDevice device) {
                                try {
                                    // The device's address is what the scan callback receives as
                                    // the device identifier.
                                    scanCallback.onDeviceFound(device.address);
                                } catch (ServiceException ex) {
                                    logger.error("", ex);
                                }
                            }

                            @Override
                            public void onStop() {
                                try {
                                    scanCallback.onStop();
                                } catch (ServiceException ex) {
                                    logger.error("", ex);
                                }
                            }

                            @Override
                            public void onError(io.selrera.actions.java.providers.ChromeCastProviderExecuter.ScanCallback.Error e) {
                                try {
                                    // The executer's error is translated before forwarding. If
                                    // convertError throws its RuntimeException, the catch below
                                    // does not handle it, because it catches only
                                    // ServiceException; the exception propagates out of this
                                    // executer callback.
                                    scanCallback.onError(convertError(e));
                                } catch (ServiceException ex) {
                                    logger.error("", ex);
                                }
                            }

                            // Maps the executer's scan error to the RemoteProvider error of the
                            // same name. NETWORK_ERROR becomes
                            // RemoteProvider.ScanCallback.Error.NETWORK_ERROR, and any constant
                            // without a case reaches the throw after the switch.
                            private RemoteProvider.ScanCallback.Error convertError(io.selrera.actions.java.providers.ChromeCastProviderExecuter.ScanCallback.Error e) {
                                switch (e) {
                                    case NETWORK_ERROR:
                                        return RemoteProvider.ScanCallback.Error.NETWORK_ERROR;
                                }
                                throw new RuntimeException();
                            }
                        });
                    }
                });
            }

            @Override
            public void refresh(final String id, final RefreshCallback refreshCallback) throws ServiceException {
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        // The id is looked up when the task runs, so the map is read at that later
                        // moment, not when refresh was called.
                        ChromeCastProvider.ChromeCastDevice device = executer.getProvider().getData().devices.get(id);
                        if (device != null) {
                            executer.refresh(device, new ChromeCastProviderExecuter.RefreshCallback() {
                                @Override
                                public void onSuccess() {
                                    try {
                                        refreshCallback.onSuccess();
                                    } catch (ServiceException ex) {
                                        logger.error("", ex);
                                    }
                                }

                                @Override
                                public void onError(io.selrera.actions.java.providers.ChromeCastProviderExecuter.RefreshCallback.Error e) {
                                    try {
                                        // A RuntimeException from convertError is not caught here,
                                        // since the catch covers ServiceException only.
                                        refreshCallback.onError(convertError(e));
                                    } catch (ServiceException ex) {
                                        logger.error("", ex);
                                    }
                                }

                                // Maps by matching name. For example, INVALID_RESPONSE from the
                                // executer becomes
                                // RemoteProvider.RefreshCallback.Error.INVALID_RESPONSE. Only
                                // NETWORK_ERROR, INVALID_RESPONSE and DEVICE_WAS_REMOVED have
                                // cases; any other constant throws.
                                private RemoteProvider.RefreshCallback.Error convertError(io.selrera.actions.java.providers.ChromeCastProviderExecuter.RefreshCallback.Error e) {
                                    switch (e) {
                                        case NETWORK_ERROR:
                                            return RemoteProvider.RefreshCallback.Error.NETWORK_ERROR;
                                        case INVALID_RESPONSE:
                                            return RemoteProvider.RefreshCallback.Error.INVALID_RESPONSE;
                                        case DEVICE_WAS_REMOVED:
                                            return RemoteProvider.RefreshCallback.Error.DEVICE_WAS_REMOVED;
                                    }
                                    throw new RuntimeException();
                                }
                            });
                        } else {
                            try {
                                refreshCallback.onError(RemoteProvider.RefreshCallback.Error.INVALID_DEVICE);
                            } catch (ServiceException ex) {
                                logger.error("", ex);
                            }
                        }
                    }
                });
            }

            @Override
            public void removeDevice(String id) throws ServiceException {
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        executer.removeDevice(id);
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

            // This method has no @Override; bind calls it, and ProviderUpdater applies the
            // settings on a pool thread.
            public void updateSettings(final ChromeCastSettings settings) throws ServiceException {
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
        return ChromeCastProvider.Type.CHROME_CAST;
    }
}
