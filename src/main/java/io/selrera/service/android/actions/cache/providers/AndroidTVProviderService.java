/*
 * Maps Android TV inputs to the service's MediaProvider types and drives scanning, pairing and
 * removal through an AndroidTVProviderExecuter. getProviderData builds its MediaItems from the
 * inputs present when it is called, and each DeviceStore command submits a Runnable to
 * Threads.getInstance(). Scanning and pairing share one callback chain. When the executer prompts
 * for a code, the DeviceListener receives a DeviceRemovedCallback, and the string that reaches
 * onDeviceRemoved is passed to the executer's CodeSubmitter in a further submitted task. A
 * ServiceException from the listener is logged and not rethrown.
 */
package io.selrera.service.android.actions.cache.providers;

import io.selrera.actions.android.providers.AndroidTVProvider;
import io.selrera.actions.android.providers.AndroidTVProviderExecuter;
import io.selrera.core.Schema;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Threads;
import io.selrera.service.ServiceException;
import io.selrera.service.android.cache.providers.MediaProvider;
import io.selrera.service.cache.providers.ProviderService;
import io.selrera.service.java.actions.cache.providers.ProviderUpdater;
import io.selrera.settings.android.alarm.AndroidTVProviderSettings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AndroidTVProviderService implements ProviderService<AndroidTVProviderSettings, AndroidTVProvider.TvData, AndroidTVProvider, AndroidTVProviderExecuter, MediaProvider.MediaList, MediaProvider.DeviceStore> {
    /**
     * Records ServiceExceptions thrown by DeviceListener.listen, with an empty message and the
     * exception attached.
     */
    private static final Logger logger = LoggerFactory.getLogger(AndroidTVProviderService.class);

    /**
     * The set of items is fixed at call time, but each MediaItem reads its TvInput's fields on
     * every getter call, so later changes to those fields show through. isPlayable reports the
     * input's available flag.
     */
    @Override
    public MediaProvider.MediaList getProviderData(AndroidTVProvider provider) {
        final List<MediaProvider.MediaItem> items = new ArrayList<>();
        Iterator<AndroidTVProvider.TvInput> iterator = provider.getData().tvInputs.values().iterator();
        while (iterator.hasNext()) {
            final AndroidTVProvider.TvInput tvInput = iterator.next();
            items.add(new MediaProvider.MediaItem() {
                @Override
                public String getId() {
                    return tvInput.id;
                }

                @Override
                public String getName() {
                    return tvInput.name;
                }

                @Override
                public String getUri() {
                    return tvInput.uri;
                }

                @Override
                public boolean isPlayable() {
                    return tvInput.available;
                }
            });
        }
        return new MediaProvider.MediaList() {
            @Override
            public List<? extends MediaProvider.MediaItem> getItems() {
                return items;
            }
        };
    }

    @Override
    public MediaProvider.DeviceStore getRemoteProvider(final AndroidTVProviderExecuter executer) {
        return new MediaProvider.DeviceStore() {
            // A Schema that is not AndroidTVProviderSettings fails with ClassCastException here,
            // before any task is submitted.
            @Override
            public void bind(Schema settings) throws ServiceException {
                updateSettings((AndroidTVProviderSettings) settings);
            }

            public void updateSettings(final AndroidTVProviderSettings settings) throws ServiceException {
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

            // The scan and each later code submission run as separate submitted tasks. submitCode
            // therefore runs in its own task, not inside promptForCode or onDeviceRemoved.
            @Override
            public void listDevices(final DeviceListener deviceListener) throws ServiceException {
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        executer.scan(new AndroidTVProviderExecuter.PairingPrompt() {
                            @Override
                            public void promptForCode(final AndroidTVProviderExecuter.CodeSubmitter codeSubmitter) {
                                // A ServiceException from listen is logged and swallowed, so
                                // promptForCode returns normally to the executer either way.
                                try {
                                    deviceListener.listen(new DeviceRemovedCallback() {
                                        @Override
                                        public void onDeviceRemoved(final String id) throws ServiceException {
                                            Threads.getInstance().submit(new Runnable() {
                                                @Override
                                                public void run() {
                                                    codeSubmitter.submitCode(id);
                                                }
                                            });
                                        }
                                    });
                                } catch (ServiceException e) {
                                    logger.error("", e);
                                }
                            }
                        });
                    }
                });
            }

            // The id goes to the executer without being checked against tvInputs, unlike in
            // pairDevice.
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
            public void pairDevice(final String id, final DeviceListener deviceListener) throws ServiceException {
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        // The lookup happens inside the task. If the id is absent from tvInputs at
                        // that moment, pairDevice does nothing: no pairing starts and
                        // deviceListener is never called.
                        AndroidTVProvider.TvInput tvInput = executer.getProvider().getData().tvInputs.get(id);
                        if (tvInput != null) {
                            executer.pair(tvInput, new AndroidTVProviderExecuter.PairingPrompt() {
                                @Override
                                public void promptForCode(final AndroidTVProviderExecuter.CodeSubmitter codeSubmitter) {
                                    try {
                                        deviceListener.listen(new DeviceRemovedCallback() {
                                            // This parameter shadows pairDevice's own id.
                                            // submitCode therefore receives the value delivered to
                                            // onDeviceRemoved, not the id of the device being
                                            // paired.
                                            @Override
                                            public void onDeviceRemoved(final String id) throws ServiceException {
                                                Threads.getInstance().submit(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        codeSubmitter.submitCode(id);
                                                    }
                                                });
                                            }
                                        });
                                    } catch (ServiceException e) {
                                        logger.error("", e);
                                    }
                                }
                            });
                        }
                    }
                });
            }
        };
    }

    @Override
    public Executor.Provider.ProviderType getType() {
        return AndroidTVProvider.Type.ANDROID_TV;
    }
}
