/*
 * Defines the fart-sound action: PlayFartSoundSettings as its settings, no per-instance data, and
 * the FART_SOUND kind. getType returns that kind through getPlayFartSoundType, and it matches the
 * constant used by the executer and serializer.
 */
package io.selrera.actions.android.actions;

import io.selrera.core.java.actions.BaseAction;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.PlayFartSoundSettings;

public class PlayFartSoundAction extends BaseAction<PlayFartSoundSettings, Void> {
    @Override
    public Manager.Entity.Kind getType() {
        return getPlayFartSoundType();
    }

    public PlayFartSoundAction(String id, PlayFartSoundSettings service, Manager.Duration duration, Void data) {
        super(id, service, duration, data);
    }

    public Type getPlayFartSoundType() {
        return Type.FART_SOUND;
    }

    public enum Type implements Manager.Entity.Kind {
        FART_SOUND
    }


}
