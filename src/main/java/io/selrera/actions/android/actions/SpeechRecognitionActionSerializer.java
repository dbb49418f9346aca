/*
 * Serializes the speech recognition action, which has nothing to persist. Both settings and data
 * write as JSON null. Reading never inspects the given element and returns fresh empty objects, so
 * any stored payload, even null or malformed JSON, loads back to the same defaults without
 * failing. getType and construct bind this serializer to SPEECH_RECOGNITION and build the action
 * from its parts.
 */
package io.selrera.actions.android.actions;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;

import io.selrera.core.java.actions.ActionSerializerAdapter;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.SpeechRecognitionSettings;

public class SpeechRecognitionActionSerializer extends ActionSerializerAdapter<SpeechRecognitionSettings, SpeechRecognitionAction.SpeechRecognitionData> {

    @Override
    public JsonElement serializeSettings(SpeechRecognitionSettings entity) {
        return JsonNull.INSTANCE;
    }

    @Override
    public JsonElement serializeData(SpeechRecognitionAction.SpeechRecognitionData data) {
        return JsonNull.INSTANCE;
    }

    @Override
    public SpeechRecognitionSettings deserializeSettings(JsonElement settings) {
        return new SpeechRecognitionSettings();
    }

    @Override
    public SpeechRecognitionAction.SpeechRecognitionData deserializeData(JsonElement data) {
        return new SpeechRecognitionAction.SpeechRecognitionData();
    }

    @Override
    public Manager.Entity.Kind getType() {
        return SpeechRecognitionAction.Type.SPEECH_RECOGNITION;
    }

    @Override
    public Manager.Entity<SpeechRecognitionSettings, SpeechRecognitionAction.SpeechRecognitionData> construct(String id, SpeechRecognitionSettings settings, Manager.Duration duration, SpeechRecognitionAction.SpeechRecognitionData speechRecognitionData) {
        return new SpeechRecognitionAction(id, settings, duration, speechRecognitionData);
    }

}
