package io.selrera.actions.java.actions;

import io.selrera.core.java.actions.BaseAction;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.actions.SpotifyWebConnectActionSettings;

/**
 * Action that carries only SpotifyWebConnectActionSettings settings. Its data type is Void, so the
 * constructor always passes null.
 */
public class SpotifyWebConnectAction extends BaseAction<SpotifyWebConnectActionSettings, Void> {
    public enum Type implements Manager.Entity.Kind {
        SPOTIFY_WEB_CONNECT
    }

    @Override
    public Manager.Entity.Kind getType() {
        return Type.SPOTIFY_WEB_CONNECT;
    }

    public SpotifyWebConnectAction(String name, SpotifyWebConnectActionSettings settings, Manager.Duration duration) {
        super(name, settings, duration, null);
    }
}
