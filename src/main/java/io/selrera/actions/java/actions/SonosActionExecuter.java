/*
 * Turns a SonosAction's settings into one command for a speaker, sent through the
 * SonosProviderExecuter that the Executor singleton holds for SonosProvider.Type.SONOS. execute
 * first reads the chosen action from a select field. NAVIGATE sends a transport or volume command,
 * SPOTIFY starts a track or playlist, and any other value sends nothing. In both branches the
 * speaker is found by looking up the room select's scalar value in the provider's speakersById
 * map, so an id missing from that map makes the run a no-op. Each command carries an anonymous
 * callback whose onSuccess is empty and whose onError maps error values to a user notification.
 * The state type holds nothing, so newState, update and terminate keep no data between runs.
 */
package io.selrera.actions.java.actions;

import io.selrera.actions.java.providers.SonosProvider;
import io.selrera.actions.java.providers.SonosProviderExecuter;
import io.selrera.core.events.Equatable;
import io.selrera.core.java.actions.ActionExecuter;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Manager;
import io.selrera.core.java.services.Notify;
import io.selrera.settings.java.fields.MusicNavigateField;
import io.selrera.settings.java.fields.SelectField;
import io.selrera.settings.java.fields.SonosActionField;
import io.selrera.settings.java.fields.SonosSpotifyTypeField;
import io.selrera.settings.java.fields.TrackField;
import io.selrera.settings.java.fields.TrackUriField;
import io.selrera.settings.java.fields.ValueField;
import io.selrera.settings.java.fields.VolumeActionField;

/**
 * Registered for SonosAction.Type.SONOS through getType. The generic state parameter is the empty
 * SonosActionState declared at the end of the class.
 */
public class SonosActionExecuter implements ActionExecuter<SonosAction, SonosActionExecuter.SonosActionState> {

    @Override
    public SonosActionState newState(SonosAction sonosAction) {
        // A fresh empty state for each action; execute never reads anything from it.
        return new SonosActionState();
    }

    @Override
    public SonosActionState update(SonosAction sonosAction, SonosActionState sonosActionState) {
        // The state holds nothing derived from the settings, so a settings change needs no rebuild
        // and the same instance is handed back.
        return sonosActionState;
    }

    @Override
    public SonosActionState execute(SonosAction sonosAction, SonosActionState sonosActionState, Executor.Environment environment) {
        // The cast holds only if the executer registered for SonosProvider.Type.SONOS is a
        // SonosProviderExecuter. Any other type throws ClassCastException here, before a single
        // setting is read.
        SonosProviderExecuter executer = (SonosProviderExecuter) Executor.getInstance().getProviderExecuter(SonosProvider.Type.SONOS);

        // Kept as the SelectFieldValue wrapper because both branches below pull the speaker id
        // from its inner ScalarValue.
        SelectField.SelectFieldValue device = (SelectField.SelectFieldValue) sonosAction.getService().getSonosRoom().getValue();
        // Unwraps SelectFieldValue, then ScalarValue, to reach the enum. Every cast in the chain
        // assumes the field holds exactly these wrapper types; anything else throws
        // ClassCastException.
        SonosActionField.SONOS_ACTION action = (SonosActionField.SONOS_ACTION) ((Equatable.ScalarValue) ((SelectField.SelectFieldValue) sonosAction.getService().getSonosAction().getValue()).value).value;
        // Only NAVIGATE and SPOTIFY lead to a speaker command. For any other action value, execute
        // falls through and returns the state untouched.
        if (action == io.selrera.settings.java.fields.SonosActionField.SONOS_ACTION.NAVIGATE) {
            MusicNavigateField.NAVIGATE navigate = (MusicNavigateField.NAVIGATE) ((Equatable.ScalarValue) ((SelectField.SelectFieldValue) sonosAction.getService().getMusicNavigate().getValue()).value).value;
            // A device id that is not a key in speakersById yields null, and the check below then
            // skips every command without showing a notification.
            SonosProvider.Speaker sp = executer.getProvider().getData().speakersById.get(((Equatable.ScalarValue) device.value).value);
            if (sp != null) {
                // A navigate value with no case here matches nothing and sends no command.
                switch (navigate) {
                    case PLAY_PAUSE:
                        // The call hands over only the speaker. The outcome arrives later through
                        // this callback; execute does not wait for it or inspect it.
                        executer.playPause(sp, new SonosProviderExecuter.PlayPauseCallback() {
                            // Success needs no follow-up, so this handler and the matching ones in
                            // the other callbacks are empty.
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError(Error error) {
                                // Only the three listed error values show a notification; any
                                // other value passes silently. The PLAY, PAUSE, NEXT and PREVIOUS
                                // callbacks below repeat this same mapping.
                                switch (error) {
                                    case NETWORK_ERROR:
                                        Notify.getInstance().showNotification("Sonos", "Unable to connect to speaker");
                                        break;
                                    case HTTP_ERROR:
                                        Notify.getInstance().showNotification("Sonos", "Unexpected response from speaker");
                                        break;
                                    case UNKNOWN_MASTER_SPEAKER:
                                        Notify.getInstance().showNotification("Sonos", "Unable to read speaker configuration");
                                        break;
                                }
                            }
                        });
                        break;
                    case PLAY:
                        executer.play(sp, new SonosProviderExecuter.PlayCallback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError(Error error) {
                                switch (error) {
                                    case NETWORK_ERROR:
                                        Notify.getInstance().showNotification("Sonos", "Unable to connect to speaker");
                                        break;
                                    case HTTP_ERROR:
                                        Notify.getInstance().showNotification("Sonos", "Unexpected response from speaker");
                                        break;
                                    case UNKNOWN_MASTER_SPEAKER:
                                        Notify.getInstance().showNotification("Sonos", "Unable to read speaker configuration");
                                        break;
                                }
                            }
                        });
                        break;
                    case PAUSE:
                        executer.pause(sp, new SonosProviderExecuter.PauseCallback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError(Error error) {
                                switch (error) {
                                    case NETWORK_ERROR:
                                        Notify.getInstance().showNotification("Sonos", "Unable to connect to speaker");
                                        break;
                                    case HTTP_ERROR:
                                        Notify.getInstance().showNotification("Sonos", "Unexpected response from speaker");
                                        break;
                                    case UNKNOWN_MASTER_SPEAKER:
                                        Notify.getInstance().showNotification("Sonos", "Unable to read speaker configuration");
                                        break;
                                }
                            }
                        });
                        break;
                    case NEXT:
                        executer.next(sp, new SonosProviderExecuter.NextCallback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError(Error error) {
                                switch (error) {
                                    case NETWORK_ERROR:
                                        Notify.getInstance().showNotification("Sonos", "Unable to connect to speaker");
                                        break;
                                    case HTTP_ERROR:
                                        Notify.getInstance().showNotification("Sonos", "Unexpected response from speaker");
                                        break;
                                    case UNKNOWN_MASTER_SPEAKER:
                                        Notify.getInstance().showNotification("Sonos", "Unable to read speaker configuration");
                                        break;
                                }
                            }
                        });
                        break;
                    case PREVIOUS:
                        executer.previous(sp, new SonosProviderExecuter.PreviousCallback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError(Error error) {
                                switch (error) {
                                    case NETWORK_ERROR:
                                        Notify.getInstance().showNotification("Sonos", "Unable to connect to speaker");
                                        break;
                                    case HTTP_ERROR:
                                        Notify.getInstance().showNotification("Sonos", "Unexpected response from speaker");
                                        break;
                                    case UNKNOWN_MASTER_SPEAKER:
                                        Notify.getInstance().showNotification("Sonos", "Unable to read speaker configuration");
                                        break;
                                }
                            }
                        });
                        break;
                    case VOLUME:
                        // The volume sub-mode is read again in each else-if below. A value that
                        // matches none of SET, DOWN, UP or MUTE sends nothing.
                        VolumeActionField volumeActionField = sonosAction.getService().getVolumeAction();
                        // SET sends the stored absolute level. DOWN and UP instead send a fixed
                        // relative step.
                        if (((Equatable.ScalarValue) ((SelectField.SelectFieldValue) volumeActionField.getValue()).value).value == VolumeActionField.VOLUME_ACTION.SET) {
                            // The level sits in a ValueFieldValue whose ValueBox is cast to
                            // Integer and unboxed. For example, a stored 30 is passed to setVolume
                            // as 30, with no clamping at this point.
                            int volume = (Integer) ((Equatable.ValueBox) ((ValueField.ValueFieldValue) sonosAction.getService().getVolumeLevel().getValue()).value).value;
                            executer.setVolume(sp, volume, new SonosProviderExecuter.SetVolumeCallback() {
                                @Override
                                public void onSuccess() {

                                }

                                @Override
                                public void onError(Error error) {
                                    // The volume callbacks map only NETWORK_ERROR and HTTP_ERROR
                                    // to a notification. Any other error value shows nothing.
                                    switch (error) {
                                        case NETWORK_ERROR:
                                            Notify.getInstance().showNotification("Sonos", "Unable to connect to speaker");
                                            break;
                                        case HTTP_ERROR:
                                            Notify.getInstance().showNotification("Sonos", "Unexpected response from speaker");
                                            break;
                                    }
                                }
                            });
                        } else if (((Equatable.ScalarValue) ((SelectField.SelectFieldValue) volumeActionField.getValue()).value).value == VolumeActionField.VOLUME_ACTION.DOWN) {
                            // Passes a fixed step of 5 on every run, whatever the current level.
                            // How that step is applied is left to volumeDown.
                            executer.volumeDown(sp, 5, new SonosProviderExecuter.VolumeDownCallback() {
                                @Override
                                public void onSuccess() {

                                }

                                @Override
                                public void onError(Error error) {
                                    switch (error) {
                                        case NETWORK_ERROR:
                                            Notify.getInstance().showNotification("Sonos", "Unable to connect to speaker");
                                            break;
                                        case HTTP_ERROR:
                                            Notify.getInstance().showNotification("Sonos", "Unexpected response from speaker");
                                            break;
                                    }
                                }
                            });
                        } else if (((Equatable.ScalarValue) ((SelectField.SelectFieldValue) volumeActionField.getValue()).value).value == VolumeActionField.VOLUME_ACTION.UP) {
                            // Same fixed step of 5 as DOWN, this time passed to volumeUp.
                            executer.volumeUp(sp, 5, new SonosProviderExecuter.VolumeUpCallback() {
                                @Override
                                public void onSuccess() {

                                }

                                @Override
                                public void onError(Error error) {
                                    switch (error) {
                                        case NETWORK_ERROR:
                                            Notify.getInstance().showNotification("Sonos", "Unable to connect to speaker");
                                            break;
                                        case HTTP_ERROR:
                                            Notify.getInstance().showNotification("Sonos", "Unexpected response from speaker");
                                            break;
                                    }
                                }
                            });
                        } else if (((Equatable.ScalarValue) ((SelectField.SelectFieldValue) volumeActionField.getValue()).value).value == VolumeActionField.VOLUME_ACTION.MUTE) {
                            // MUTE takes no further setting; only the speaker and the callback are
                            // passed to toggleMute.
                            executer.toggleMute(sp, new SonosProviderExecuter.ToggleMuteCallback() {
                                @Override
                                public void onSuccess() {

                                }

                                @Override
                                public void onError(Error error) {
                                    switch (error) {
                                        case NETWORK_ERROR:
                                            Notify.getInstance().showNotification("Sonos", "Unable to connect to speaker");
                                            break;
                                        case HTTP_ERROR:
                                            Notify.getInstance().showNotification("Sonos", "Unexpected response from speaker");
                                            break;
                                    }
                                }
                            });
                        }
                        break;
                }
            }
        } else if (action == io.selrera.settings.java.fields.SonosActionField.SONOS_ACTION.SPOTIFY) {
            // The type field is read before the speaker lookup, so a malformed type field throws
            // even when the speaker would not be found.
            SonosSpotifyTypeField.SONOS_SPOTIFY_TYPE spotifyType = (SonosSpotifyTypeField.SONOS_SPOTIFY_TYPE) ((Equatable.ScalarValue) ((SelectField.SelectFieldValue) sonosAction.getService().getSpotifyType().getValue()).value).value;
            // Same lookup as the NAVIGATE branch, keyed by the room select's scalar value.
            SonosProvider.Speaker s = executer.getProvider().getData().speakersById.get(((Equatable.ScalarValue) device.value).value);
            if (s != null) {
                // TRACK and PLAYLIST each read a different settings field. Any other type sends
                // nothing.
                if (spotifyType == io.selrera.settings.java.fields.SonosSpotifyTypeField.SONOS_SPOTIFY_TYPE.TRACK) {
                    // The track URI comes from the TrackUriState inside the track select. This
                    // callback overrides only onError, so success has no handling at this call.
                    executer.playSpotifyTrack(s, ((TrackUriField.TrackUriState) ((SelectField.SelectFieldValue) sonosAction.getService().getSpotifyTrack().getValue()).value).trackUri, new SonosProviderExecuter.PlaySpotifyTrackCallback() {
                        @Override
                        public void onError(Error error) {
                            switch (error) {
                                case NETWORK_ERROR:
                                    Notify.getInstance().showNotification("Sonos", "Unable to connect to speaker");
                                    break;
                                case HTTP_ERROR:
                                    Notify.getInstance().showNotification("Sonos", "Unexpected response from speaker");
                                    break;
                                case UNKNOWN_MASTER_SPEAKER:
                                    Notify.getInstance().showNotification("Sonos", "Unable to read speaker configuration");
                                    break;
                            }
                        }
                    });
                } else if (spotifyType == io.selrera.settings.java.fields.SonosSpotifyTypeField.SONOS_SPOTIFY_TYPE.PLAYLIST) {
                    // The playlist URI is read from getSpotifyOther, which the serializer stores
                    // under spotify_playlist_field. Here the inner value is cast to
                    // TrackField.TrackState rather than the TrackUriState used for tracks.
                    executer.playSpotifyPlaylist(s, ((TrackField.TrackState) ((SelectField.SelectFieldValue) sonosAction.getService().getSpotifyOther().getValue()).value).trackUri, new SonosProviderExecuter.PlaySpotifyPlaylistCallback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError(Error error) {
                            switch (error) {
                                case NETWORK_ERROR:
                                    Notify.getInstance().showNotification("Sonos", "Unable to connect to speaker");
                                    break;
                                case HTTP_ERROR:
                                    Notify.getInstance().showNotification("Sonos", "Unexpected response from speaker");
                                    break;
                                case UNKNOWN_MASTER_SPEAKER:
                                    Notify.getInstance().showNotification("Sonos", "Unable to read speaker configuration");
                                    break;
                            }
                        }
                    });
                }
            }
        }

        // The same empty state comes back on every path. Any result of the speaker command is
        // reported only through the callbacks, and may arrive after this return.
        return sonosActionState;
    }

    /**
     * The state holds no resources, so nothing needs releasing.
     */
    @Override
    public void terminate(SonosActionState sonosActionState) {

    }

    @Override
    public Manager.Entity.Kind getType() {
        return SonosAction.Type.SONOS;
    }

    /**
     * Empty state; its instances carry no data between runs.
     */
    public static class SonosActionState {

    }
}
