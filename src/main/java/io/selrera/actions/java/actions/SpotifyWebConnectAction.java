package io.selrera.actions.java.actions;

import io.selrera.core.java.actions.BaseAction;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.actions.SpotifyWebConnectAction2;

/**
 * Action that carries only SpotifyWebConnectAction2 settings. Its data type is Void, so the
 * constructor always passes null.
 */
public class SpotifyWebConnectAction extends BaseAction<SpotifyWebConnectAction2, Void> {
    public enum Type implements Manager.Entity.Kind {
        SPOTIFY_WEB_CONNECT
    }

    @Override
    public Manager.Entity.Kind getType() {
        return Type.SPOTIFY_WEB_CONNECT;
    }

    public SpotifyWebConnectAction(String name, SpotifyWebConnectAction2 settings, Manager.Duration duration) {
        super(name, settings, duration, null);
    }
}
