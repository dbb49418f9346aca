/*
 * Declares the record-audio action: an entity with RecordAudioSettings and an empty data class,
 * which reports the single RECORD_AUDIO kind through resolveType. The executer and serializer
 * return the same constant.
 */
package io.selrera.actions.android.actions;

import io.selrera.core.java.actions.BaseAction;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.RecordAudioSettings;

public class RecordAudioAction extends BaseAction<RecordAudioSettings, RecordAudioAction.RecordAudioData> {
    @Override
    public Manager.Entity.Kind getType() {
        return resolveType();
    }

    public RecordAudioAction(String id, RecordAudioSettings settings, Manager.Duration duration, RecordAudioData data) {
        super(id, settings, duration, data);
    }

    public Type resolveType() {
        return Type.RECORD_AUDIO;
    }

    public enum Type implements Manager.Entity.Kind {
        RECORD_AUDIO
    }

    public static class RecordAudioData {

    }
}
