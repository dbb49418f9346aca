/*
 * Adapts a Sonos provider and its executer to the service layer's Sonos device list and
 * remote-provider interfaces. getProviderData gives a device list that is rebuilt from the
 * provider's speakers on each read. getRemoteProvider wraps the executer so that each request is
 * packed into a Runnable submitted to Threads: scanning, renaming, removing or refreshing a
 * speaker, disabling the provider, and applying settings. Scan and refresh results come back
 * through the caller's callbacks, with the executer's refresh errors mapped onto the remote enum.
 * Exceptions thrown by those callbacks are logged instead of propagated.
 */
package io.selrera.service.java.actions.cache.providers;

import io.selrera.actions.java.providers.SonosProvider;
import io.selrera.actions.java.providers.SonosProviderExecuter;
import io.selrera.core.Schema;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Threads;
import io.selrera.service.ServiceException;
import io.selrera.service.cache.providers.ProviderService;
import io.selrera.settings.java.providers.SonosProviderSettings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SonosProviderService implements ProviderService<
        SonosProviderSettings,
        SonosProvider.Speakers,
        SonosProvider,
        SonosProviderExecuter,
        io.selrera.service.java.cache.providers.SonosProvider.SonosDeviceList,
        io.selrera.service.java.cache.providers.SonosProvider.RemoteProvider
        > {
    /**
     * Logs a ServiceException from the caller's callbacks, which cannot be rethrown from a
     * Runnable or from the executer callbacks implemented here.
     */
    private static final Logger logger = LoggerFactory.getLogger(SonosProviderService.class);

    @Override
    public io.selrera.service.java.cache.providers.SonosProvider.SonosDeviceList getProviderData(final SonosProvider provider) {
        return new io.selrera.service.java.cache.providers.SonosProvider.SonosDeviceList() {
            @Override
            public List<? extends io.selrera.service.java.cache.providers.SonosProvider.SonosDevice> getDevices() {
                // A fresh list is built on every getDevices call, so each call reflects the
                // speakersById map at that moment. For example, a speaker removed from the map
                // between two calls is gone from the second list.
                List<io.selrera.service.java.cache.providers.SonosProvider.SonosDevice> devices = new ArrayList<>();
                Iterator<SonosProvider.Speaker> iterator = provider.getData().speakersById.values().iterator();
                while (iterator.hasNext()) {
                    final SonosProvider.Speaker speaker = iterator.next();
                    devices.add(new io.selrera.service.java.cache.providers.SonosProvider.SonosDevice() {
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

                        // isPlaying reports the speaker's available field.
                        @Override
                        public boolean isPlaying() {
                            return speaker.available;
                        }
                    });
                }
                return devices;
            }
        };
    }

    @Override
    public Executor.Provider.ProviderType getType() {
        return SonosProvider.Type.SONOS;
    }

    @Override
    public io.selrera.service.java.cache.providers.SonosProvider.RemoteProvider getRemoteProvider(final SonosProviderExecuter executer) {
        return new io.selrera.service.java.cache.providers.SonosProvider.RemoteProvider() {
            @Override
            public void bind(Schema schema) throws ServiceException {
                applySettings((SonosProviderSettings) schema);
            }

            @Override
            public void startScan(final ScanCallback callback) throws ServiceException {
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        // Scan results are forwarded one at a time as they arrive; only the device
                        // id reaches the caller, not the whole Speaker object.
                        executer.scan(new SonosProviderExecuter.ScanCallback() {
                            @Override
                            public void onDevice(SonosProvider.Speaker device) {
                                try {
                                    callback.onDeviceFound(device.id);
                                } catch (ServiceException e) {
                                    logger.error("", e);
                                }
                            }

                            @Override
                            public void onError(Error error) {
                                // Scan errors are not forwarded
                            }

                            // onStop is forwarded unchanged, which is the only signal the caller
                            // gets that the scan has ended.
                            @Override
                            public void onStop() {
                                try {
                                    callback.onStop();
                                } catch (ServiceException e) {
                                    logger.error("", e);
                                }
                            }
                        });
                    }
                });
            }

            @Override
            public void changeName(final String id, final String name) throws ServiceException {
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        // The rename is sent to the executer on the submitted task, and no
                        // callback reports whether it succeeded.
                        executer.changeName(id, name);
                    }
                });
            }

            @Override
            public void removeDevice(final String deviceId) throws ServiceException {
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        executer.removeDevice(deviceId);
                    }
                });
            }

            @Override
            public void refresh(final String id, final RefreshCallback callback) throws ServiceException {
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        // The speaker is looked up when the task runs, so the lookup reflects the
                        // map at that moment, not at the time of the call.
                        SonosProvider.Speaker speaker = executer.getProvider().getData().speakersById.get(id);
                        if (speaker != null) {
                            executer.refresh(speaker, new SonosProviderExecuter.RefreshCallback() {
                                @Override
                                public void onSuccess() {
                                    try {
                                        callback.onSuccess();
                                    } catch (ServiceException e) {
                                        logger.error("", e);
                                    }
                                }

                                @Override
                                public void onError(Error error) {
                                    try {
                                        // The executer's error is mapped first; a mapping failure
                                        // throws out of this callback, and the caller's onError is
                                        // not called.
                                        callback.onError(toRemoteError(error));
                                    } catch (ServiceException e) {
                                        logger.error("", e);
                                    }
                                }

                                // NETWORK_ERROR, HTTP_ERROR and DEVICE_REMOVED map to their
                                // namesakes in RefreshCallback.Error. Any other executer error
                                // value throws a RuntimeException, so a new executer constant
                                // needs a case here.
                                private RefreshCallback.Error toRemoteError(Error error) {
                                    switch (error) {
                                        case NETWORK_ERROR:
                                            return RefreshCallback.Error.NETWORK_ERROR;
                                        case HTTP_ERROR:
                                            return RefreshCallback.Error.HTTP_ERROR;
                                        case DEVICE_REMOVED:
                                            return RefreshCallback.Error.DEVICE_REMOVED;
                                        default:
                                            throw new RuntimeException();
                                    }
                                }
                            });
                        } else {
                            try {
                                // An id not found in speakersById is reported as INVALID_DEVICE
                                // without calling the executer. This is the only place that error
                                // is produced, which keeps it separate from DEVICE_REMOVED, the
                                // value the executer itself can report.
                                callback.onError(RefreshCallback.Error.INVALID_DEVICE);
                            } catch (ServiceException e) {
                                logger.error("", e);
                            }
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

            // bind calls this after casting the Schema, and a non-Sonos schema fails that cast
            // before anything is submitted. The settings reach the executer through
            // ProviderUpdater.updateSettings on the submitted task.
            public void applySettings(final SonosProviderSettings settings) throws ServiceException {
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        ProviderUpdater.updateSettings(executer, settings);
                    }
                });
            }
        };
    }
}
