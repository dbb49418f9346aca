/*
 * Performs one Spotify operation chosen by the action setting: play the configured track, play a
 * random track fetched from the provider, or save the track now playing. All three go through the
 * Spotify provider executer from the shared Executor. The random and save paths finish
 * asynchronously through callbacks, so execute returns first. State holds no fields and comes back
 * unchanged.
 */
package io.selrera.actions.android.actions;

import io.selrera.actions.android.providers.SpotifyProvider;
import io.selrera.actions.android.providers.SpotifyProviderExecuter;
import io.selrera.core.java.actions.ActionExecuter;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.fields.SpotifyActionField;

public class SpotifyActionExecuter implements ActionExecuter<SpotifyAction, SpotifyActionExecuter.SpotifyState> {

    public static class SpotifyState {

    }

    @Override
    public SpotifyState newState(SpotifyAction action) {
        return new SpotifyState();
    }

    @Override
    public SpotifyState execute(SpotifyAction action, SpotifyState state, Executor.Environment environment) {
        final SpotifyProviderExecuter provider = (SpotifyProviderExecuter) Executor.getInstance().getProviderExecuter(SpotifyProvider.Type.SPOTIFY);
        // The action setting is read again in each branch; a value other than TRACK, RANDOM or
        // SAVE matches no branch, and the call does nothing.
        if (action.getService().getSpotifyActionField().getValue().value.value == SpotifyActionField.SpotifyAction.TRACK) {
            provider.playTrack(action.getService().getSpotifyTrackField().getValue().value.trackUri);
        } else {
            if (action.getService().getSpotifyActionField().getValue().value.value == SpotifyActionField.SpotifyAction.RANDOM) {
                provider.getRandomTrack(new SpotifyProviderExecuter.RandomTrackCallback() {
                    @Override
                    public void onTrack(SpotifyProvider.Track track) {
                        provider.playTrack(track.uri);
                    }

                    @Override
                    public void onError() {

                    }
                });
            } else if (action.getService().getSpotifyActionField().getValue().value.value == SpotifyActionField.SpotifyAction.SAVE) {
                String uri = provider.getPlayingTrack();
                // The check needs at least one character beyond the 14 removed below, so a null or
                // prefix-only URI is skipped silently; a 20-character URI, for example, passes its
                // last 6 characters to saveTrack.
                if (uri != null && uri.length() > 14) {
                    // drop the 14-character URI prefix
                    provider.saveTrack(uri.substring(14), new SpotifyProviderExecuter.SaveCallback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {

                        }
                    });
                }
            }
        }


        return state;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return SpotifyAction.Type.SPOTIFY;
    }

    @Override
    public void terminate(SpotifyState state) {
    }

    @Override
    public SpotifyState update(SpotifyAction action, SpotifyState state) {
        return state;
    }

}
