/*
 * Adapts the IKEA Tradfri provider from the actions layer to the service cache's ProviderService
 * contract. getProviderData copies the provider's gateways and their items into Hub and Device
 * views. getRemoteProvider wraps an executer in a RemoteProvider whose operations hand their work
 * to Threads.submit and relay the executer's callbacks to the caller's callbacks. In every relay,
 * a ServiceException thrown by the caller's callback is logged and swallowed, so it never reaches
 * the executer. Gateways are looked up by id when the submitted task runs, not when the method is
 * called, so a gateway removed in between produces an error callback instead of an executer call.
 */
package io.selrera.service.java.actions.cache.providers;

import io.selrera.actions.java.providers.IKEATradfriProvider;
import io.selrera.actions.java.providers.IKEATradfriProviderExecuter;
import io.selrera.core.Schema;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Threads;
import io.selrera.service.ServiceException;
import io.selrera.service.cache.providers.ProviderService;
import io.selrera.settings.java.providers.IKEATradfriSettings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds no state besides the static logger. Everything a call needs comes from its arguments or is
 * captured by the anonymous objects it returns, so one instance can serve any number of providers
 * and executers.
 */
public class IKEATradfriProviderService implements
        ProviderService<IKEATradfriSettings, IKEATradfriProvider.ProviderData, IKEATradfriProvider, IKEATradfriProviderExecuter, io.selrera.service.java.cache.providers.IKEATradfriProvider.HubList, io.selrera.service.java.cache.providers.IKEATradfriProvider.RemoteProvider> {

    private static final Logger logger = LoggerFactory.getLogger(IKEATradfriProviderService.class);

    @Override
    public io.selrera.service.java.cache.providers.IKEATradfriProvider.HubList getProviderData(final IKEATradfriProvider provider) {
        List<io.selrera.service.java.cache.providers.IKEATradfriProvider.Hub> hubs = new ArrayList<>();
        Iterator<?> gateways = provider.getData().gateways.values().iterator();
        while (gateways.hasNext()) {
            // Map values are iterated as plain objects and then cast, so a value that is not a
            // Gateway throws ClassCastException and aborts the whole call.
            final IKEATradfriProvider.Gateway gateway = (IKEATradfriProvider.Gateway) gateways.next();
            // A fresh list is created for each gateway, so every hub gets its own device list and
            // never sees items from another gateway.
            List<io.selrera.service.java.cache.providers.IKEATradfriProvider.Device> devices = new ArrayList<>();
            Iterator<?> items = gateway.items.values().iterator();
            while (items.hasNext()) {
                final IKEATradfriProvider.Item item = (IKEATradfriProvider.Item) items.next();
                // Each item becomes a Device that exposes only its id and name; no other item
                // fields are carried over.
                devices.add(new io.selrera.service.java.cache.providers.IKEATradfriProvider.Device() {
                    @Override
                    public String getId() {
                        return item.id;
                    }

                    @Override
                    public String getName() {
                        return item.name;
                    }
                });
            }
            // The anonymous Hub captures the final locals gateway and devices from this iteration
            // of the loop, so each hub stays tied to its own gateway after the loop moves on.
            hubs.add(new io.selrera.service.java.cache.providers.IKEATradfriProvider.Hub() {
                @Override
                public String getIdentity() {
                    return gateway.deviceId;
                }

                @Override
                public String getIp() {
                    return gateway.ip;
                }

                @Override
                public int getPort() {
                    return gateway.port;
                }

                @Override
                public String getName() {
                    return gateway.name;
                }

                @Override
                public String getModel() {
                    // The model getter returns the gateway's uuid field as it stands.
                    return gateway.uuid;
                }

                @Override
                public String getFirmwareVersion() {
                    // No firmware version is stored. The screen reads a non-empty value as an
                    // authenticated hub, so the client identity stands in, never the secret.
                    return gateway.secret != null ? gateway.uuid : null;
                }

                @Override
                public List<io.selrera.service.java.cache.providers.IKEATradfriProvider.Device> getDevices() {
                    return devices;
                }
            });
        }

        // The returned HubList hands back the same list instance on every getHubs call; it is not
        // rebuilt per call.
        return new io.selrera.service.java.cache.providers.IKEATradfriProvider.HubList() {
            @Override
            public List<? extends io.selrera.service.java.cache.providers.IKEATradfriProvider.Hub> getHubs() {
                return hubs;
            }
        };
    }

    @Override
    public io.selrera.service.java.cache.providers.IKEATradfriProvider.RemoteProvider getRemoteProvider(final IKEATradfriProviderExecuter executer) {
        return new io.selrera.service.java.cache.providers.IKEATradfriProvider.RemoteProvider() {
            @Override
            public void bind(Schema settings) throws ServiceException {
                // The settings must be an IKEATradfriSettings. Any other Settings type throws
                // ClassCastException on the caller's thread, before anything is queued.
                applyHubSettings((IKEATradfriSettings) settings);
            }

            @Override
            public void scan(final io.selrera.service.java.cache.providers.IKEATradfriProvider.RemoteProvider.ScanCallback callback) throws ServiceException {
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        executer.scan(new IKEATradfriProviderExecuter.ScanCallback() {
                            @Override
                            public void onHubDiscovered(String identity) {
                                try {
                                    // Found hubs are passed to the caller only as an identity
                                    // string, through onDeviceFound.
                                    callback.onDeviceFound(identity);
                                } catch (ServiceException e) {
                                    // The exception is logged with an empty message and swallowed.
                                    // The executer's scan carries on, and the caller gets no
                                    // further notice that its own callback failed.
                                    IKEATradfriProviderService.logger.error("", e);
                                }
                            }

                            @Override
                            public void onStop() {
                                try {
                                    callback.onStop();
                                } catch (ServiceException e) {
                                    IKEATradfriProviderService.logger.error("", e);
                                }
                            }

                            @Override
                            public void onError(IKEATradfriProviderExecuter.ScanCallback.Error error) {
                                try {
                                    callback.onError(convertScanError(error));
                                } catch (ServiceException e) {
                                    IKEATradfriProviderService.logger.error("", e);
                                }
                            }

                            // Maps scan errors by name, and only NETWORK_ERRROR has a case. Any
                            // other constant of the executer's enum throws RuntimeException.
                            // Because that is thrown inside onError's try, which catches only
                            // ServiceException, it escapes the relay into the executer.
                            private io.selrera.service.java.cache.providers.IKEATradfriProvider.RemoteProvider.ScanCallback.Error convertScanError(IKEATradfriProviderExecuter.ScanCallback.Error e) {
                                switch (e) {
                                    case NETWORK_ERRROR:
                                        return io.selrera.service.java.cache.providers.IKEATradfriProvider.RemoteProvider.ScanCallback.Error.NETWORK_ERRROR;
                                }
                                throw new RuntimeException();
                            }
                        });
                    }
                });
            }

            @Override
            public void authenticate(final String id, final String key, final io.selrera.service.java.cache.providers.IKEATradfriProvider.RemoteProvider.AuthenticateCallback callback) throws ServiceException {
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        // The lookup reads the provider's current gateways map when the task runs.
                        // A hit calls the executer. A miss answers the caller with INVALID_HUB and
                        // does not contact the executer.
                        IKEATradfriProvider.Gateway gateway = executer.getProvider().getData().gateways.get(id);
                        if (gateway != null) {
                            executer.authenticate(gateway, key, new IKEATradfriProviderExecuter.AuthenticateCallback() {
                                @Override
                                public void onSuccess() {
                                    try {
                                        callback.onSuccess();
                                    } catch (ServiceException e) {
                                        IKEATradfriProviderService.logger.error("", e);
                                    }
                                }

                                @Override
                                public void onError(IKEATradfriProviderExecuter.AuthenticateCallback.ErrorCode error) {
                                    try {
                                        callback.onError(convertAuthError(error));
                                    } catch (ServiceException e) {
                                        IKEATradfriProviderService.logger.error("", e);
                                    }
                                }
                            });
                        } else {
                            try {
                                callback.onError(io.selrera.service.java.cache.providers.IKEATradfriProvider.RemoteProvider.AuthenticateCallback.ErrorCode.INVALID_HUB);
                            } catch (ServiceException e) {
                                IKEATradfriProviderService.logger.error("", e);
                            }
                        }
                    }
                });
            }

            // Each of the three executer error codes maps to the service code of the same name. A
            // code outside these three throws RuntimeException, which is not caught by the onError
            // relay because that relay catches only ServiceException.
            private io.selrera.service.java.cache.providers.IKEATradfriProvider.RemoteProvider.AuthenticateCallback.ErrorCode convertAuthError(IKEATradfriProviderExecuter.AuthenticateCallback.ErrorCode error) {
                switch (error) {
                    case NETWORK_ERROR:
                        return io.selrera.service.java.cache.providers.IKEATradfriProvider.RemoteProvider.AuthenticateCallback.ErrorCode.NETWORK_ERROR;
                    case AUTHENTICATION_ERROR:
                        return io.selrera.service.java.cache.providers.IKEATradfriProvider.RemoteProvider.AuthenticateCallback.ErrorCode.AUTHENTICATION_ERROR;
                    case UNKNOWN_ERROR:
                        return io.selrera.service.java.cache.providers.IKEATradfriProvider.RemoteProvider.AuthenticateCallback.ErrorCode.UNKNOWN_ERROR;
                }
                throw new RuntimeException();
            }

            @Override
            public void refresh(final String id, final io.selrera.service.java.cache.providers.IKEATradfriProvider.RemoteProvider.RefreshCallback callback) throws ServiceException {
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        IKEATradfriProvider.Gateway gateway = executer.getProvider().getData().gateways.get(id);
                        if (gateway != null) {
                            executer.refresh(gateway, new IKEATradfriProviderExecuter.RefreshCallback() {
                                @Override
                                public void onSuccess() {
                                    try {
                                        callback.onSuccess();
                                    } catch (ServiceException e) {
                                        IKEATradfriProviderService.logger.error("", e);
                                    }
                                }

                                @Override
                                public void onError(IKEATradfriProviderExecuter.RefreshCallback.Error error) {
                                    try {
                                        callback.onError(convertRefreshError(error));
                                    } catch (ServiceException e) {
                                        IKEATradfriProviderService.logger.error("", e);
                                    }
                                }

                                // Four executer errors map one to one by name. INVALID_DEVICE has
                                // no executer counterpart and comes only from the missing-gateway
                                // branch. Any unmapped constant throws RuntimeException out of
                                // onError.
                                private io.selrera.service.java.cache.providers.IKEATradfriProvider.RemoteProvider.RefreshCallback.Error convertRefreshError(IKEATradfriProviderExecuter.RefreshCallback.Error error) {
                                    switch (error) {
                                        case NETWORK_ERROR:
                                            return io.selrera.service.java.cache.providers.IKEATradfriProvider.RemoteProvider.RefreshCallback.Error.NETWORK_ERROR;
                                        case COAP_ERROR:
                                            return io.selrera.service.java.cache.providers.IKEATradfriProvider.RemoteProvider.RefreshCallback.Error.COAP_ERROR;
                                        case UNAUTHORIZED:
                                            return io.selrera.service.java.cache.providers.IKEATradfriProvider.RemoteProvider.RefreshCallback.Error.UNAUTHORIZED;
                                        case DEVICE_WAS_REMOVED:
                                            return io.selrera.service.java.cache.providers.IKEATradfriProvider.RemoteProvider.RefreshCallback.Error.DEVICE_WAS_REMOVED;
                                    }
                                    throw new RuntimeException();
                                }
                            });
                        } else {
                            try {
                                callback.onError(io.selrera.service.java.cache.providers.IKEATradfriProvider.RemoteProvider.RefreshCallback.Error.INVALID_DEVICE);
                            } catch (ServiceException e) {
                                IKEATradfriProviderService.logger.error("", e);
                            }
                        }
                    }
                });
            }

            @Override
            public void removeDevice(final String id) throws ServiceException {
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        IKEATradfriProvider.Gateway gateway = executer.getProvider().getData().gateways.get(id);
                        if (gateway != null) {
                            executer.removeHub(gateway);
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

            // Called by bind after its cast. The settings object is captured by reference, and
            // ProviderUpdater receives it only when the submitted task runs.
            public void applyHubSettings(final IKEATradfriSettings cloudSettings) throws ServiceException {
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
        return IKEATradfriProvider.Type.IKEA_TRADFRI;
    }
}
