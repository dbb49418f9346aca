/*
 * Runs a SpotifyWebConnectAction by fetching the SpotifyWebConnectProviderExecuter registered with
 * the Executor singleton and making one call chosen from the settings. In CONTROLS mode it sends a
 * playback command, either togglePlayback or performPlaybackAction with a lowercase command word.
 * Every other mode plays a stored URI through playUri, optionally on a chosen device. No callback
 * or result comes back here, and the passed state is returned unchanged.
 */
package io.selrera.actions.java.actions;

import io.selrera.actions.java.providers.SpotifyWebConnectProvider;
import io.selrera.actions.java.providers.SpotifyWebConnectProviderExecuter;
import io.selrera.core.events.Equatable;
import io.selrera.core.java.actions.ActionExecuter;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.actions.SpotifyWebConnectActionSettings;
import io.selrera.settings.java.fields.ItemField;
import io.selrera.settings.java.fields.MusicNavigateField;
import io.selrera.settings.java.fields.SelectField;
import io.selrera.settings.java.fields.SpotifyWebConnectActionTypeField;
import io.selrera.settings.java.fields.SpotifyWebConnectDeviceTypeField;
import io.selrera.settings.java.fields.SpotifyWebConnectUriTypeField;
import io.selrera.settings.java.fields.UriField;

/**
 * Maps SpotifyWebConnectActionSettings settings to calls on SpotifyWebConnectProviderExecuter. The state
 * is empty, so only execute does any work.
 */
public class SpotifyWebConnectActionExecuter implements ActionExecuter<SpotifyWebConnectAction, SpotifyWebConnectActionExecuter.SpotifyWebConnectActionState> {
    @Override
    public SpotifyWebConnectActionState newState(SpotifyWebConnectAction spotifyWebConnectAction) {
        return new SpotifyWebConnectActionState();
    }

    @Override
    public SpotifyWebConnectActionState update(SpotifyWebConnectAction spotifyWebConnectAction, SpotifyWebConnectActionState spotifyWebConnectActionState) {
        return spotifyWebConnectActionState;
    }

    @Override
    public SpotifyWebConnectActionState execute(SpotifyWebConnectAction spotifyWebConnectAction, SpotifyWebConnectActionState spotifyWebConnectActionState, Executor.Environment environment) {
        // The cast holds only if the executer registered for SPOTIFY_WEB_CONNECT is a
        // SpotifyWebConnectProviderExecuter; otherwise it throws ClassCastException.
        SpotifyWebConnectProviderExecuter executer = (SpotifyWebConnectProviderExecuter) Executor.getInstance().getProviderExecuter(SpotifyWebConnectProvider.Type.SPOTIFY_WEB_CONNECT);
        SpotifyWebConnectActionSettings settings = spotifyWebConnectAction.getService();

        // Any action type other than CONTROLS falls to the playUri branch below.
        if (((Equatable.ScalarValue) ((SelectField.SelectFieldValue) settings.actionTypeField.getValue()).value).value == SpotifyWebConnectActionTypeField.ACTION_TYPE.CONTROLS) {
            // PLAY_PAUSE is handled here by togglePlayback, so the switch below only ever receives
            // the other navigate values.
            if (((Equatable.ScalarValue) ((SelectField.SelectFieldValue) settings.navigateField.getValue()).value).value == MusicNavigateField.NAVIGATE.PLAY_PAUSE) {
                executer.togglePlayback();
            } else {
                String action;
                switch ((MusicNavigateField.NAVIGATE) ((Equatable.ScalarValue) ((SelectField.SelectFieldValue) settings.navigateField.getValue()).value).value) {
                    // default is grouped with PAUSE, so any navigate value without a case is sent
                    // as "pause". For example, VOLUME yields "pause".
                    default:
                    case PLAY_PAUSE:
                    case PAUSE:
                        action = "pause";
                        break;
                    case PLAY:
                        action = "play";
                        break;
                    case NEXT:
                        action = "next";
                        break;
                    case PREVIOUS:
                        action = "previous";
                        break;
                }
                executer.performPlaybackAction(action);
            }
        } else {
            // Stays null unless the device type is CHOOSE, so playUri receives a null device id
            // for every other device type.
            String deviceId = null;
            if (((Equatable.ScalarValue) ((SelectField.SelectFieldValue) settings.deviceTypeField.getValue()).value).value == SpotifyWebConnectDeviceTypeField.DEVICE_TYPE.CHOOSE) {
                // The chosen device's id is taken from the ItemState inside the choose select.
                deviceId = ((ItemField.ItemState) ((SelectField.SelectFieldValue) settings.chooseField.getValue()).value).id;
            }
            // The URI is read whatever the URI type is; only the boolean passed below tells
            // playUri how to treat it.
            String uri = ((UriField.UriState) ((SelectField.SelectFieldValue) settings.extraField.getValue()).value).uri;

            // The first argument is true only for URI_TYPE.TRACK; every other URI type passes
            // false.
            executer.playUri(((Equatable.ScalarValue) ((SelectField.SelectFieldValue) settings.uriTypeField.getValue()).value).value == SpotifyWebConnectUriTypeField.URI_TYPE.TRACK ? true : false, uri, deviceId);
        }

        // The same empty state is returned on both branches.
        return spotifyWebConnectActionState;
    }

    @Override
    public void terminate(SpotifyWebConnectActionState spotifyWebConnectActionState) {

    }

    @Override
    public Manager.Entity.Kind getType() {
        return SpotifyWebConnectAction.Type.SPOTIFY_WEB_CONNECT;
    }

    /**
     * Empty state; its instances carry no data.
     */
    public static class SpotifyWebConnectActionState {

    }
}
