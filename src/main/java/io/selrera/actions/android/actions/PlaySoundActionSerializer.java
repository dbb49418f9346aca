/*
 * Converts play-sound settings to and from JSON and constructs PlaySoundAction instances for the
 * PLAY_SOUND kind. Two fields are stored: the audio file under "audio_file_field" and the loop
 * flag under "loop_field". deserializeSettings reads both keys back into a new PlaySoundSettings.
 * The action has no data: deserializeData returns null and serializeData writes JSON null.
 */
package io.selrera.actions.android.actions;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.selrera.core.java.actions.ActionSerializerAdapter;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.PlaySoundSettings;

public class PlaySoundActionSerializer extends ActionSerializerAdapter<PlaySoundSettings, Void> {
    @Override
    public Manager.Entity.Kind getType() {
        return PlaySoundAction.Type.PLAY_SOUND;
    }

    @Override
    public Manager.Entity<PlaySoundSettings, Void> construct(String id, PlaySoundSettings settings, Manager.Duration duration, Void data) {
        return new PlaySoundAction(id, settings, duration, data);
    }

    @Override
    public JsonElement serializeSettings(PlaySoundSettings settings) {
        JsonObject json = new JsonObject();
        json.add("audio_file_field", settings.getAudioFileField().toJson());
        json.add("loop_field", settings.getLoopField().toJson());
        return json;
    }

    @Override
    public PlaySoundSettings deserializeSettings(JsonElement json) {
        PlaySoundSettings settings = new PlaySoundSettings();
        settings.getAudioFileField().fromJson(json.getAsJsonObject().get("audio_file_field"));
        // Each field's own fromJson receives the raw element for its key, so a missing key gives
        // that field a null input.
        settings.getLoopField().fromJson(json.getAsJsonObject().get("loop_field"));
        return settings;
    }

    @Override
    public Void deserializeData(JsonElement json) {
        return null;
    }

    @Override
    public JsonElement serializeData(Void data) {
        return JsonNull.INSTANCE;
    }

}
