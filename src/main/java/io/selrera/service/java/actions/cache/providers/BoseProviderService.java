/*
 * Exposes the Bose provider's speakers, together with their presets, to the cache as a
 * SpeakerGroup, and wraps a BoseProviderExecuter as a SpeakerProvider. getProviderData builds two
 * levels of views: each speaker becomes a ConnectedDevice, and its presets become SpeakerInfo
 * entries. Each remote operation queues its work on the shared Threads pool and returns before
 * that work runs. Scan results from the executer reach the registered listener. A ServiceException
 * thrown by the listener is logged.
 */
package io.selrera.service.java.actions.cache.providers;

import io.selrera.actions.java.providers.BoseProvider;
import io.selrera.actions.java.providers.BoseProviderExecuter;
import io.selrera.core.Schema;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Threads;
import io.selrera.service.ServiceException;
import io.selrera.service.cache.providers.ProviderService;
import io.selrera.service.java.cache.providers.SpeakerProviders;
import io.selrera.settings.java.providers.BoseProviderSettings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BoseProviderService implements ProviderService<BoseProviderSettings, BoseProvider.SpeakerData, BoseProvider,
        BoseProviderExecuter, SpeakerProviders.SpeakerGroup,
        SpeakerProviders.SpeakerProvider> {

    private static final Logger logger = LoggerFactory.getLogger(BoseProviderService.class);

    /**
     * The outer list and each speaker's preset list are filled once, from the maps as they are at
     * this call. Getters read the captured speaker and preset fields each time they are called.
     */
    @Override
    public SpeakerProviders.SpeakerGroup getProviderData(BoseProvider provider) {
        final List<SpeakerProviders.ConnectedDevice> speakers = new ArrayList<>();
        Iterator iterator = provider.getData().speakers.values().iterator();
        while (iterator.hasNext()) {
            final BoseProvider.Speaker speaker = (BoseProvider.Speaker) iterator.next();
            // Each speaker gets its own preset list, created inside the loop, so presets never mix
            // between speakers.
            final List<SpeakerProviders.SpeakerInfo> presets = new ArrayList<SpeakerProviders.SpeakerInfo>();
            Iterator presetIterator = speaker.presets.values().iterator();
            while (presetIterator.hasNext()) {
                final BoseProvider.Preset preset = (BoseProvider.Preset) presetIterator.next();
                // Each preset maps field by field: id to getId, name to getName, and the preset's
                // xml field to getDescription.
                presets.add(new SpeakerProviders.SpeakerInfo() {
                    @Override
                    public int getId() {
                        return preset.id;
                    }

                    @Override
                    public String getName() {
                        return preset.name;
                    }

                    @Override
                    public String getDescription() {
                        return preset.xml;
                    }
                });
            }
            speakers.add(new SpeakerProviders.ConnectedDevice() {
                @Override
                public String getId() {
                    return speaker.id;
                }

                @Override
                public String getIp() {
                    return speaker.ip;
                }

                // The channel reported to the cache is the speaker's port field.
                @Override
                public short getChannel() {
                    return speaker.port;
                }

                @Override
                public String getName() {
                    return speaker.name;
                }

                @Override
                public boolean isConnected() {
                    return speaker.connected;
                }

                // Returns the preset list built above for this speaker.
                @Override
                public List<SpeakerProviders.SpeakerInfo> getSpeakers() {
                    return presets;
                }
            });
        }
        // getDevices returns the same list instance on every call.
        return new SpeakerProviders.SpeakerGroup() {
            @Override
            public List<? extends SpeakerProviders.ConnectedDevice> getDevices() {
                return speakers;
            }
        };
    }

    /**
     * Every returned method queues a Runnable on Threads.getInstance() and returns immediately.
     * bind reaches this path through updateSettings.
     */
    @Override
    public SpeakerProviders.SpeakerProvider getRemoteProvider(final BoseProviderExecuter executer) {
        return new SpeakerProviders.SpeakerProvider() {

            @Override
            public void bind(Schema settings) throws ServiceException {
                // The cast happens on the caller's thread. A Schema that is not a
                // BoseProviderSettings throws a ClassCastException before anything is queued.
                updateSettings((BoseProviderSettings) settings);
            }

            // Registering a listener starts an executer scan on a pool thread. Each speaker id the
            // executer saves is passed to listener.onSpeakerAdded, and the end of the scan is
            // passed to listener.onStop.
            @Override
            public void setListener(final SpeakerListener listener) throws ServiceException {
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        executer.scan(new BoseProviderExecuter.ScanCallback() {
                            @Override
                            public void onSpeakerSaved(String id) {
                                // The try block keeps a ServiceException from the listener out of
                                // the executer's callback; the exception is logged instead.
                                try {
                                    listener.onSpeakerAdded(id);
                                } catch (ServiceException ex) {
                                    logger.error("", ex);
                                }
                            }

                            @Override
                            public void onStop() {
                                try {
                                    listener.onStop();
                                } catch (ServiceException ex) {
                                    logger.error("", ex);
                                }
                            }
                        });
                    }
                });
            }

            @Override
            public void removeSpeaker(final String id) throws ServiceException {
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        executer.removeSpeaker(id);
                    }
                });
            }

            @Override
            public void setCallback(final String id, final ResultCallback callback) throws ServiceException {
                // The speaker is looked up when the task runs. An id that is not in the map at
                // that moment leads to no refresh at all.
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        BoseProvider.Speaker speaker = executer.getProvider().getData().speakers.get(id);
                        if (speaker != null) {
                            executer.refresh(speaker, new BoseProviderExecuter.RefreshCallback() {
                                @Override
                                public void onRefreshFailed(Error e) {
                                }
                            });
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

            // This method has no @Override; bind calls it, and ProviderUpdater applies the
            // settings on a pool thread.
            public void updateSettings(final BoseProviderSettings settings) throws ServiceException {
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
        // The type constant that tells this service apart from the other provider services.
        return BoseProvider.Type.BOSE;
    }


}
