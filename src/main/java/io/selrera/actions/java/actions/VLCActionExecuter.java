/*
 * Carries out a VLC action against one configured VLC host. execute looks up the provider executer
 * registered for the VLC provider type, finds the host configuration named by the action's
 * remote-select setting, and dispatches on the music-navigate setting to pause, play, skip, toggle
 * or change the volume. Each command gets its own callback, whose only handler turns the three
 * known error kinds into a notification titled "VLC". The per-run state object carries no data, so
 * newState, update and terminate do no real work and repeated executions share nothing.
 */
package io.selrera.actions.java.actions;

import io.selrera.actions.java.providers.VLCProvider;
import io.selrera.actions.java.providers.VLCProviderExecuter;
import io.selrera.core.java.actions.ActionExecuter;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Manager;
import io.selrera.core.java.services.Notify;
import io.selrera.settings.java.fields.MusicNavigateField;
import io.selrera.settings.java.fields.VolumeActionField;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * getType returns VLCAction.Type.VLC, the same kind the serializer reports, so executer,
 * serializer and action all name one kind.
 */
public class VLCActionExecuter implements ActionExecuter<VLCAction, VLCActionExecuter.VLCExecutionState> {
    private final static Logger logger = LoggerFactory.getLogger(VLCActionExecuter.class);

    /**
     * Empty state: nothing about a run is kept between execute calls.
     */
    public static class VLCExecutionState {
    }

    @Override
    public VLCExecutionState newState(VLCAction action) {
        return new VLCExecutionState();
    }

    /**
     * Returns the state it was given, unchanged; all effects happen through the provider executer
     * and notifications.
     */
    @Override
    public VLCExecutionState execute(final VLCAction action, final VLCExecutionState vlcExecutionState, Executor.Environment environment) {
        // The cast requires the executer registered under VLCProvider.Type.VLC to be a
        // VLCProviderExecuter, otherwise a ClassCastException is thrown.
        VLCProviderExecuter executer = (VLCProviderExecuter) Executor.getInstance().getProviderExecuter(VLCProvider.Type.VLC);
        // The selected remote's value is the key into the provider's hosts map; a key with no
        // entry yields null.
        VLCProvider.HostConfig hc = executer.getProvider().getData().hosts.get(action.getService().getVlcRemoteSelectField().getValue().value.value);
        // With no matching host, nothing is sent and no notification is shown; the state is
        // returned as is.
        if (hc != null) {
            // The navigate choice picks exactly one command; enum constants without a case here
            // match nothing and do nothing.
            MusicNavigateField.NAVIGATE selected = action.getService().getMusicNavigateField().getValue().value.value;
            switch (selected) {
                case PAUSE: {
                    executer.pause(hc, new VLCProviderExecuter.PauseCallback() {
                        @Override
                        public void onError(Error error) {
                            // Only NETWORK_ERROR, HTTP_ERROR and UNAUTHORIZED produce a
                            // notification; any other error value is ignored. The same three
                            // messages are repeated in every callback below, so changing one
                            // message means changing it in each.
                            switch (error) {
                                case NETWORK_ERROR:
                                    Notify.getInstance().showNotification("VLC", "Unable to connect to VLC");
                                    break;
                                case HTTP_ERROR:
                                    Notify.getInstance().showNotification("VLC", "Unexpected response from VLC");
                                    break;
                                case UNAUTHORIZED:
                                    Notify.getInstance().showNotification("VLC", "Unauthorized");
                                    break;
                            }
                        }
                    });
                    break;
                }
                case PLAY: {
                    executer.play(hc, new VLCProviderExecuter.PlayCallback() {
                        @Override
                        public void onError(Error error) {
                            switch (error) {
                                case NETWORK_ERROR:
                                    Notify.getInstance().showNotification("VLC", "Unable to connect to VLC");
                                    break;
                                case HTTP_ERROR:
                                    Notify.getInstance().showNotification("VLC", "Unexpected response from VLC");
                                    break;
                                case UNAUTHORIZED:
                                    Notify.getInstance().showNotification("VLC", "Unauthorized");
                                    break;
                            }
                        }
                    });
                    break;
                }
                case SKIP_BACK: {
                    // Skipping uses a fixed amount of 10, passed to skipBackward unchanged; it is
                    // not read from the settings.
                    executer.skipBackward(hc, 10, new VLCProviderExecuter.SkipBackwardCallback() {
                        @Override
                        public void onError(Error error) {
                            switch (error) {
                                case NETWORK_ERROR:
                                    Notify.getInstance().showNotification("VLC", "Unable to connect to VLC");
                                    break;
                                case HTTP_ERROR:
                                    Notify.getInstance().showNotification("VLC", "Unexpected response from VLC");
                                    break;
                                case UNAUTHORIZED:
                                    Notify.getInstance().showNotification("VLC", "Unauthorized");
                                    break;
                            }
                        }
                    });

                    break;
                }
                case SKIP_FORWARD: {
                    // Mirrors SKIP_BACK with the same fixed amount of 10, passed to skipForward.
                    executer.skipForward(hc, 10, new VLCProviderExecuter.SkipForwardCallback() {
                        @Override
                        public void onError(Error error) {
                            switch (error) {
                                case NETWORK_ERROR:
                                    Notify.getInstance().showNotification("VLC", "Unable to connect to VLC");
                                    break;
                                case HTTP_ERROR:
                                    Notify.getInstance().showNotification("VLC", "Unexpected response from VLC");
                                    break;
                                case UNAUTHORIZED:
                                    Notify.getInstance().showNotification("VLC", "Unauthorized");
                                    break;
                            }
                        }
                    });
                    break;
                }
                case PLAY_PAUSE: {
                    // Uses the single playPause call instead of choosing between PLAY and PAUSE
                    // here.
                    executer.playPause(hc, new VLCProviderExecuter.PlayPauseCallback() {
                        @Override
                        public void onError(Error error) {
                            switch (error) {
                                case NETWORK_ERROR:
                                    Notify.getInstance().showNotification("VLC", "Unable to connect to VLC");
                                    break;
                                case HTTP_ERROR:
                                    Notify.getInstance().showNotification("VLC", "Unexpected response from VLC");
                                    break;
                                case UNAUTHORIZED:
                                    Notify.getInstance().showNotification("VLC", "Unauthorized");
                                    break;
                            }
                        }
                    });
                    break;
                }
                case VOLUME: {
                    // The volume-action setting is read only for VOLUME; for every other navigate
                    // choice, it and the volume field are ignored.
                    VolumeActionField.VOLUME_ACTION type = action.getService().getVolumeActionField().getValue().value.value;
                    switch (type) {
                        case UP: {
                            // UP and DOWN use a fixed step of 13 and ignore the volume field.
                            executer.increaseVolume(hc, 13, new VLCProviderExecuter.IncreaseVolumeCallback() {
                                @Override
                                public void onError(Error error) {
                                    switch (error) {
                                        case NETWORK_ERROR:
                                            Notify.getInstance().showNotification("VLC", "Unable to connect to VLC");
                                            break;
                                        case HTTP_ERROR:
                                            Notify.getInstance().showNotification("VLC", "Unexpected response from VLC");
                                            break;
                                        case UNAUTHORIZED:
                                            Notify.getInstance().showNotification("VLC", "Unauthorized");
                                            break;
                                    }
                                }
                            });
                            break;
                        }
                        case DOWN: {
                            executer.decreaseVolume(hc, 13, new VLCProviderExecuter.DecreaseVolumeCallback() {
                                // The parameter type is spelled out in full, but it is the same
                                // DecreaseVolumeCallback.Error that the short name Error would
                                // resolve to inside this anonymous class.
                                @Override
                                public void onError(VLCProviderExecuter.DecreaseVolumeCallback.Error error) {
                                    switch (error) {
                                        case NETWORK_ERROR:
                                            Notify.getInstance().showNotification("VLC", "Unable to connect to VLC");
                                            break;
                                        case HTTP_ERROR:
                                            Notify.getInstance().showNotification("VLC", "Unexpected response from VLC");
                                            break;
                                        case UNAUTHORIZED:
                                            Notify.getInstance().showNotification("VLC", "Unauthorized");
                                            break;
                                    }
                                }
                            });
                            break;
                        }
                        case SET: {
                            // The configured value is passed unchanged; for example, a setting of
                            // 200 reaches setVolume as 200.
                            int volume = action.getService().getVolumeField().getValue().value.value;
                            executer.setVolume(hc, volume, new VLCProviderExecuter.SetVolumeCallback() {
                                @Override
                                public void onError(Error error) {
                                    switch (error) {
                                        case NETWORK_ERROR:
                                            Notify.getInstance().showNotification("VLC", "Unable to connect to VLC");
                                            break;
                                        case HTTP_ERROR:
                                            Notify.getInstance().showNotification("VLC", "Unexpected response from VLC");
                                            break;
                                        case UNAUTHORIZED:
                                            Notify.getInstance().showNotification("VLC", "Unauthorized");
                                            break;
                                    }
                                }
                            });
                            break;
                        }
                    }
                    break;
                }
            }
        }

        return vlcExecutionState;
    }

    /**
     * Reports the VLC kind, matching VLCAction.Type.VLC as used by the serializer.
     */
    @Override
    public Manager.Entity.Kind getType() {
        return VLCAction.Type.VLC;
    }

    /**
     * Nothing to release: the state holds no resources.
     */
    @Override
    public void terminate(VLCExecutionState vlcExecutionState) {
    }

    /**
     * Settings changes need no state change, because execute reads the action's settings afresh on
     * each call.
     */
    @Override
    public VLCExecutionState update(VLCAction action, VLCExecutionState vlcExecutionState) {
        return vlcExecutionState;
    }
}
