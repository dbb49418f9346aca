/*
 * Adapts a WebOS provider and its executer to the generic provider-service interface used by the
 * cache layer. getProviderData turns the provider's device map into a group of media players, each
 * a live view over one device. getRemoteProvider returns a MediaProvider whose operations each
 * wrap one executer or ProviderUpdater call in a task for Threads.getInstance(). Scan, handshake,
 * app and input results come back through executer callbacks and are forwarded to the caller's
 * listener or callback. A ServiceException thrown by those is caught there and does not propagate
 * back into the executer.
 */
package io.selrera.service.java.actions.cache.providers;

import io.selrera.actions.java.providers.WebOSProvider;
import io.selrera.actions.java.providers.WebOSProviderExecuter;
import io.selrera.core.Schema;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Threads;
import io.selrera.service.ServiceException;
import io.selrera.service.cache.providers.ProviderService;
import io.selrera.service.java.cache.providers.MediaProviders;
import io.selrera.settings.java.providers.WebOSSettings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebOSProviderService implements ProviderService<WebOSSettings, WebOSProvider.DeviceSet, WebOSProvider, WebOSProviderExecuter, MediaProviders.MediaPlayerGroup, MediaProviders.MediaProvider> {

    private static final Logger logger = LoggerFactory.getLogger(WebOSProviderService.class);

    @Override
    public MediaProviders.MediaPlayerGroup getProviderData(WebOSProvider provider) {
        // The list is filled once here, and the returned group hands out this same list on every
        // getSpeakers call, so devices added to the provider later appear only after
        // getProviderData is called again.
        final List<MediaProviders.MediaPlayer2> players = new ArrayList<>();
        // Players follow the iteration order of the provider's devices map values.
        Iterator<WebOSProvider.Device> iterator = provider.getData().devices.values().iterator();
        while (iterator.hasNext()) {
            // Each anonymous player captures its own final Device and reads that device's fields
            // on every getter call, so field changes on an already listed device show through.
            final WebOSProvider.Device device = iterator.next();
            players.add(new MediaProviders.MediaPlayer2() {
                @Override
                public String getId() {
                    return device.id;
                }

                @Override
                public String getIp() {
                    return device.ip;
                }

                @Override
                public short getChannel() {
                    // The channel is taken from the device's port field, which is returned as the
                    // short that getChannel requires.
                    return device.port;
                }

                @Override
                public String getModel() {
                    // getModel reports the device's mac field and isPlaying reports its secure
                    // flag, so MediaPlayer2 consumers see those values under these names.
                    return device.mac;
                }

                @Override
                public boolean isPlaying() {
                    return device.secure;
                }
            });
        }
        return new MediaProviders.MediaPlayerGroup() {
            @Override
            public List<? extends MediaProviders.MediaPlayer2> getSpeakers() {
                return players;
            }
        };
    }

    @Override
    public Executor.Provider.ProviderType getType() {
        // Identifies this service as the handler for the WEB_OS provider type.
        return WebOSProvider.Type.WEB_OS;
    }

    @Override
    public MediaProviders.MediaProvider getRemoteProvider(final WebOSProviderExecuter executer) {
        return new MediaProviders.MediaProvider() {

            // The cast runs on the calling thread and throws ClassCastException if the schema is
            // not WebOSSettings. In that case nothing is submitted.
            @Override
            public void bind(Schema schema) throws ServiceException {
                setSettings((WebOSSettings)schema);
            }

            @Override
            public void setListener(final MediaStopListener listener) throws ServiceException {
                // The scan starts inside a submitted task. Each scan event is relayed to the
                // listener: a saved device id goes to onDeviceAdded, while onStop and onError pass
                // straight through.
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        executer.scan(new WebOSProviderExecuter.ScanCallback() {
                            @Override
                            public void onDeviceSaved(String id) {
                                // A ServiceException from the listener is caught and logged here,
                                // so it does not escape into the executer's scan callback. The
                                // same pattern repeats for onStop and onError.
                                try {
                                    listener.onDeviceAdded(id);
                                } catch (ServiceException e) {
                                    logger.error("", e);
                                }
                            }

                            @Override
                            public void onStop() {
                                try {
                                    listener.onStop();
                                } catch (ServiceException e) {
                                    logger.error("", e);
                                }
                            }

                            @Override
                            public void onError() {
                                try {
                                    listener.onError();
                                } catch (ServiceException e) {
                                    logger.error("", e);
                                }
                            }
                        });
                    }
                });
            }

            @Override
            public void removeDevice(final String deviceId) throws ServiceException {
                // Removal runs inside a task, and no result or error is reported back to the
                // caller.
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        executer.removeDevice(deviceId);
                    }
                });
            }

            // The device is looked up when the task runs, not when this is called. onSuccess fires
            // only when the id is in the map and handshake reports success, and onError fires
            // otherwise. If handshake throws, neither callback is called.
            @Override
            public void setCallback(final String id, final MediaCallback callback) throws ServiceException {
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        WebOSProvider.Device device = executer.getProvider().getData().devices.get(id);
                        if (device != null) {
                            // report is called from inside the handshake callback, so the outcome
                            // depends only on the boolean that the executer passes to onHandshake.
                            executer.handshake(device, new WebOSProviderExecuter.HandshakeCallback() {
                                @Override
                                public void onHandshake(boolean success) {
                                    report(success);
                                }
                            });
                        } else {
                            report(false);
                        }
                    }

                    // Maps the boolean onto the callback's two outcomes. A ServiceException from
                    // either one is printed to standard error instead of going to the logger.
                    private void report(boolean handshakeSuccess) {
                        try {
                            if (handshakeSuccess) {
                                callback.onSuccess();
                            } else {
                                callback.onError();
                            }
                        } catch (ServiceException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void fetchSpeakers(final String id, final MediaItemsCallback callback) throws ServiceException {
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        // The lookup happens when the task runs. Whatever get returns is passed to
                        // listApps, including null when the id is absent.
                        WebOSProvider.Device device = executer.getProvider().getData().devices.get(id);
                        executer.listApps(device, new WebOSProviderExecuter.AppListCallback() {
                            @Override
                            public void onApps(List<WebOSProvider.Source> apps) {
                                // Each app Source is wrapped in a MediaItem that reads its id and
                                // title. The whole list is built before onSpeakers is called once
                                // with it, and an empty apps list yields an empty items list.
                                List<MediaProviders.MediaItem> items = new ArrayList<>();
                                for (final WebOSProvider.Source app : apps) {
                                    items.add(new MediaProviders.MediaItem() {
                                        @Override
                                        public String getId() {
                                            return app.id;
                                        }

                                        @Override
                                        public String getTitle() {
                                            return app.title;
                                        }
                                    });
                                }
                                try {
                                    callback.onSpeakers(items);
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
                    }
                });
            }

            @Override
            public void fetchButtons(final String id, final MediaAppsCallback callback) throws ServiceException {
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        // This follows the same shape as fetchSpeakers, but for inputs: the device
                        // is fetched when the task runs and handed to listInputs.
                        WebOSProvider.Device device = executer.getProvider().getData().devices.get(id);
                        executer.listInputs(device, new WebOSProviderExecuter.InputListCallback() {
                            @Override
                            public void onInputs(List<WebOSProvider.Application2> apps) {
                                List<MediaProviders.MediaApp> items = new ArrayList<>();
                                for (final WebOSProvider.Application2 input : apps) {
                                    // Each input becomes a MediaApp that exposes its id, label and
                                    // appId. The complete list goes to onButtons in a single call.
                                    items.add(new MediaProviders.MediaApp() {
                                        @Override
                                        public String getId() {
                                            return input.id;
                                        }

                                        @Override
                                        public String getLabel() {
                                            return input.label;
                                        }

                                        @Override
                                        public String getAppId() {
                                            return input.appId;
                                        }
                                    });
                                }
                                try {
                                    callback.onButtons(items);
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
                    }
                });
            }

            @Override
            public void setDisabled(final boolean disabled) throws ServiceException {
                // The comparison in ProviderUpdater.setDisabled decides whether anything changes,
                // so submitting the current state leads to no update.
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        ProviderUpdater.setDisabled(executer, disabled);
                    }
                });
            }

            public void setSettings(final WebOSSettings settings) throws ServiceException {
                // bind reaches this method after casting the schema. Each call submits its own
                // task, which replaces the provider's settings through updateSettings.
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
