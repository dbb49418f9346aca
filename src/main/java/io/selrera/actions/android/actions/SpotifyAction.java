/*
 * Declares the Spotify action entity with an empty data type; getType returns its one kind,
 * SPOTIFY, through getSpotifyType. The Notification values name failures for playing a track, a
 * playlist or a random track, for saving, and for saving while nothing is playing.
 */
package io.selrera.actions.android.actions;

import io.selrera.core.java.actions.BaseAction;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.SpotifySettings;

public class SpotifyAction extends BaseAction<SpotifySettings, SpotifyAction.SpotifyData> {

    public static class SpotifyData {

    }

    public SpotifyAction(String id, SpotifySettings settings, Manager.Duration duration, SpotifyData SpotifyData) {
        super(id, settings, duration, SpotifyData);
    }

    public enum Notification {
        PLAY_TRACK_ERROR,
        PLAY_PLAYLIST_ERROR,
        PLAY_RANDOM_ERROR,
        SAVE_ERROR,
        SAVE_NOT_PLAYING_ERROR
    }

    public enum Type implements Manager.Entity.Kind {
        SPOTIFY
    }

    @Override
    public Manager.Entity.Kind getType() {
        return getSpotifyType();
    }

    public Type getSpotifyType() {
        return Type.SPOTIFY;
    }
}
