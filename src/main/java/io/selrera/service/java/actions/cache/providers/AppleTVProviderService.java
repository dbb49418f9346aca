/*
 * Exposes the Apple TV provider's devices to the cache as a SpeakerList and wraps an
 * AppleTVProviderExecuter as a SpeakerRemoteProvider. getProviderData turns the provider's device
 * map into Speaker views. Each remote operation hands its work to the shared Threads pool and
 * returns at once, so results come back only through the callbacks passed in. Executer callbacks
 * are relayed to the service callbacks. A ServiceException thrown by a service callback is logged
 * and not passed back to the executer.
 */
package io.selrera.service.java.actions.cache.providers;

import io.selrera.actions.java.providers.AppleTVProvider;
import io.selrera.actions.java.providers.AppleTVProviderExecuter;
import io.selrera.core.Schema;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Threads;
import io.selrera.service.ServiceException;
import io.selrera.service.cache.providers.ProviderService;
import io.selrera.service.java.cache.providers.VolumeProvider.Speaker;
import io.selrera.service.java.cache.providers.VolumeProvider.SpeakerList;
import io.selrera.service.java.cache.providers.VolumeProvider.SpeakerRemoteProvider;
import io.selrera.settings.java.providers.AppleTVSettings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppleTVProviderService implements ProviderService<AppleTVSettings, AppleTVProvider.AppleTVDeviceData,
        AppleTVProvider, AppleTVProviderExecuter,
        SpeakerList, SpeakerRemoteProvider> {


    /**
     * One logger serves every relayed callback, so a ServiceException raised while forwarding a
     * result is recorded instead of escaping into the executer's callback.
     */
    private static final Logger logger = LoggerFactory.getLogger(AppleTVProviderService.class);

    /**
     * The list is built once, from the device map as it stands at this call, so a device added to
     * the map later does not appear in it. Each Speaker keeps a reference to its device object and
     * reads the field only when a getter runs, so a later change to a device's volume does show
     * through.
     */
    @Override
    public SpeakerList getProviderData(AppleTVProvider provider) {
        final List<Speaker> speakers = new ArrayList<Speaker>();
        // The iterator is raw, which is why each element needs the explicit cast below.
        Iterator iterator = provider.getData().devices.values().iterator();
        while (iterator.hasNext()) {
            // Declared final so the anonymous Speaker can capture it; each loop pass captures its
            // own device object.
            final AppleTVProvider.AppleTVDevice device = (AppleTVProvider.AppleTVDevice) iterator.next();
            speakers.add(new Speaker() {
                @Override
                public String getId() {
                    return device.id;
                }

                @Override
                public String getAddress() {
                    return device.address;
                }

                @Override
                public String getName() {
                    return device.name;
                }

                @Override
                public int getVolume() {
                    return device.volume;
                }
            });
        }
        // getDevices hands back the same list instance on every call, so every caller sees one
        // shared list.
        return new SpeakerList() {
            @Override
            public List<? extends Speaker> getDevices() {
                return speakers;
            }
        };
    }

    /**
     * Every method of the returned provider, including bind through updateSettings, only queues a
     * Runnable on Threads.getInstance() and returns without waiting for it.
     */
    @Override
    public SpeakerRemoteProvider getRemoteProvider(final AppleTVProviderExecuter executer) {
        return new SpeakerRemoteProvider() {
            @Override
            public void bind(Schema settings) throws ServiceException {
                updateSettings((AppleTVSettings) settings);
            }

            // This method carries no @Override; bind reaches it directly, and the settings are
            // applied by ProviderUpdater on a pool thread.
            public void updateSettings(final AppleTVSettings settings) throws ServiceException {
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        ProviderUpdater.updateSettings(executer, settings);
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

            @Override
            public void scan(final ScanCallback scanCallback) throws ServiceException {
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        // Scanning is carried out by the executer's advertise call. Each
                        // advertised device is reported to the scan callback by its id only.
                        executer.advertise(new AppleTVProviderExecuter.AdvertiseCallback() {
                            @Override
                            public void onAdvertised(AppleTVProvider.AppleTVDevice device) {
                                try {
                                    scanCallback.onDeviceFound(device.id);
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
                            public void onAdvertiseError(Error e) {
                                try {
                                    scanCallback.onError();
                                } catch (ServiceException ex) {
                                    logger.error("", ex);
                                }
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
                        // The lookup runs when the task runs, not when refresh was called, so it
                        // sees the device map as it is at that later moment.
                        AppleTVProvider.AppleTVDevice device = executer.getProvider().getData().devices.get(id);
                        // When the id is not in the map, neither refreshCallback.onSuccess nor
                        // refreshCallback.onError is called.
                        if (device != null) {
                            executer.refresh(device, new AppleTVProviderExecuter.RefreshCallback() {
                                @Override
                                public void onSuccess() {
                                    try {
                                        refreshCallback.onSuccess();
                                    } catch (ServiceException ex) {
                                        logger.error("", ex);
                                    }
                                }

                                @Override
                                public void onError(Error e) {
                                    try {
                                        refreshCallback.onError();
                                    } catch (ServiceException ex) {
                                        logger.error("", ex);
                                    }
                                }
                            });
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
        };
    }

    @Override
    public Executor.Provider.ProviderType getType() {
        return AppleTVProvider.Type.APPLE_TV;
    }
}
