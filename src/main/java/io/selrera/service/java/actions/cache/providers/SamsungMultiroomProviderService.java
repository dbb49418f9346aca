/*
 * Adapts a Samsung multiroom provider and its executer to the device-provider interfaces of the
 * service layer. getProviderData turns the provider's current speaker map into a device group that
 * readers can query. getRemoteProvider wraps the executer so that each remote request is packed
 * into a Runnable and submitted to Threads: applying settings, scanning, refreshing or removing
 * one speaker, and disabling the provider. Those remote methods return once the task is submitted,
 * so a result reaches the caller only through the callback passed in. An exception thrown by that
 * callback is logged rather than returned.
 */
package io.selrera.service.java.actions.cache.providers;

import io.selrera.actions.java.providers.SamsungMultiroomProvider;
import io.selrera.actions.java.providers.SamsungMultiroomProviderExecuter;
import io.selrera.core.Schema;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Threads;
import io.selrera.service.ServiceException;
import io.selrera.service.cache.providers.ProviderService;
import io.selrera.service.java.cache.providers.DeviceProviders;
import io.selrera.settings.java.providers.SamsungMultiroomProviderSettings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SamsungMultiroomProviderService implements ProviderService<
        SamsungMultiroomProviderSettings,
        SamsungMultiroomProvider.SamsungData,
        SamsungMultiroomProvider,
        SamsungMultiroomProviderExecuter,
        DeviceProviders.DeviceGroup,
        DeviceProviders.DeviceProvider> {
    /**
     * Used by the callbacks below to log a ServiceException thrown by the caller's callback,
     * because neither Runnable.run nor the executer callbacks declared here may throw that checked
     * exception.
     */
    private static final Logger logger = LoggerFactory.getLogger(SamsungMultiroomProviderService.class);

    @Override
    public DeviceProviders.DeviceGroup getProviderData(final SamsungMultiroomProvider provider) {
        // The list is filled once, while getProviderData runs, so a speaker added to the map
        // afterwards is not in the returned group. Each entry reads its speaker's fields on every
        // call, so later changes to a listed speaker's name, address or connection state do show.
        final List<DeviceProviders.DeviceInfo> devices = new ArrayList<>();
        Iterator<SamsungMultiroomProvider.Speaker> iterator = provider.getData().speakers.values().iterator();
        while (iterator.hasNext()) {
            final SamsungMultiroomProvider.Speaker speaker = iterator.next();
            devices.add(new DeviceProviders.DeviceInfo() {
                @Override
                public String getId() {
                    return speaker.id;
                }

                @Override
                public String getIp() {
                    return speaker.ip;
                }

                @Override
                public String getName() {
                    return speaker.name;
                }

                @Override
                public boolean isConnected() {
                    return speaker.connected;
                }
            });
        }
        // getDevices returns this same mutable list on every call, so a caller that modifies it
        // changes what every later caller sees.
        return new DeviceProviders.DeviceGroup() {
            @Override
            public List<? extends DeviceProviders.DeviceInfo> getDevices() {
                return devices;
            }
        };
    }

    @Override
    public DeviceProviders.DeviceProvider getRemoteProvider(final SamsungMultiroomProviderExecuter executer) {
        return new DeviceProviders.DeviceProvider() {
            @Override
            public void bind(Schema schema) throws ServiceException {
                // Only a SamsungMultiroomProviderSettings is accepted; any other Schema fails the
                // cast with ClassCastException in the caller's thread, before any task is
                // submitted.
                applySettings((SamsungMultiroomProviderSettings) schema);
            }

            @Override
            public void setListener(final DeviceListener listener) throws ServiceException {
                // The scan runs on the submitted task, and this method returns without waiting for
                // it to finish.
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        executer.scan();
                    }
                });
            }

            @Override
            public void setCallback(final String id, final DeviceCallback callback) throws ServiceException {
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        // The speaker is looked up when the task runs, not when setCallback is
                        // called, so a speaker removed in between counts as unknown. For example,
                        // an id missing from the speakers map takes the else branch, and the
                        // callback gets onError without any refresh being tried.
                        SamsungMultiroomProvider.Speaker speaker = executer.getProvider().getData().speakers.get(id);
                        if (speaker != null) {
                            executer.refresh(speaker, new SamsungMultiroomProviderExecuter.ResultCallback() {
                                @Override
                                public void onSuccess() {
                                    // A ServiceException from the caller's callback cannot leave
                                    // this method, so it is only logged, and the executer never
                                    // learns that delivery failed.
                                    try {
                                        callback.onSuccess();
                                    } catch (ServiceException e) {
                                        logger.error("", e);
                                    }
                                }

                                @Override
                                public void onError() {
                                    try {
                                        callback.onError();
                                    } catch (ServiceException e) {
                                        logger.error("", e);
                                    }
                                }
                            });
                        } else {
                            try {
                                callback.onError();
                            } catch (ServiceException e) {
                                logger.error("", e);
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

            // bind calls this after its cast; the settings reach the executer through
            // ProviderUpdater.updateSettings on a submitted task, so they are not yet applied when
            // this returns.
            public void applySettings(final SamsungMultiroomProviderSettings settings) throws ServiceException {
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
        // Ties this service to the Samsung multiroom provider type constant defined on
        // SamsungMultiroomProvider.
        return SamsungMultiroomProvider.Type.SAMSUNG_MULTIROOM;
    }
}
