/*
 * Stores RecordAudioAction with nothing to persist. Settings and data both serialize to JSON null,
 * and deserialization ignores its input and returns fresh default objects. getType and construct
 * tie the serializer to RECORD_AUDIO and rebuild the action from its id, settings, duration and
 * data.
 */
package io.selrera.actions.android.actions;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;

import io.selrera.core.java.actions.ActionSerializerAdapter;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.RecordAudioSettings;

public class RecordAudioActionSerializer extends ActionSerializerAdapter<RecordAudioSettings, RecordAudioAction.RecordAudioData> {
    @Override
    public JsonElement serializeSettings(RecordAudioSettings settings) {
        return JsonNull.INSTANCE;
    }

    @Override
    public JsonElement serializeData(RecordAudioAction.RecordAudioData data) {
        return JsonNull.INSTANCE;
    }

    @Override
    public RecordAudioSettings deserializeSettings(JsonElement json) {
        // Any input, including JSON null, yields default settings.
        return new RecordAudioSettings();
    }

    @Override
    public RecordAudioAction.RecordAudioData deserializeData(JsonElement json) {
        return new RecordAudioAction.RecordAudioData();
    }

    @Override
    public Manager.Entity.Kind getType() {
        return RecordAudioAction.Type.RECORD_AUDIO;
    }

    @Override
    public Manager.Entity<RecordAudioSettings, RecordAudioAction.RecordAudioData> construct(String id, RecordAudioSettings settings, Manager.Duration duration, RecordAudioAction.RecordAudioData data) {
        return new RecordAudioAction(id, settings, duration, data);
    }
}
