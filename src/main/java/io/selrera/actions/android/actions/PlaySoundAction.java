/*
 * Defines the play-sound action: PlaySoundSettings as its settings, no per-instance data, and the
 * PLAY_SOUND kind, which getType returns through getPlaySoundType. It also declares the names of
 * its error notifications.
 */
package io.selrera.actions.android.actions;

import io.selrera.core.java.actions.BaseAction;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.PlaySoundSettings;

public class PlaySoundAction extends BaseAction<PlaySoundSettings, Void> {
    @Override
    public Manager.Entity.Kind getType() {
        return getPlaySoundType();
    }

    public PlaySoundAction(String id, PlaySoundSettings service, Manager.Duration duration, Void data) {
        super(id, service, duration, data);
    }

    public Type getPlaySoundType() {
        return Type.PLAY_SOUND;
    }

    public enum Type implements Manager.Entity.Kind {
        PLAY_SOUND
    }

    /**
     * The executer refers to PLAY_ERROR through a string literal, so renaming these constants does
     * not change that string.
     */
    public enum Notification {
        PAUSE_ERROR,
        PLAY_ERROR
    }

}
