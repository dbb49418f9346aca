/*
 * Converts fart-sound settings to and from JSON and constructs PlayFartSoundAction instances for
 * the FART_SOUND kind. The single select field is stored under the "sound_field" key, and
 * deserializeSettings reads that key into a new PlayFartSoundSettings. The action has no data, so
 * null and JSON null stand for it in both directions.
 */
package io.selrera.actions.android.actions;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.selrera.core.java.actions.ActionSerializerAdapter;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.PlayFartSoundSettings;

public class PlayFartSoundActionSerializer extends ActionSerializerAdapter<PlayFartSoundSettings, Void> {
    @Override
    public Manager.Entity.Kind getType() {
        return PlayFartSoundAction.Type.FART_SOUND;
    }

    @Override
    public Manager.Entity<PlayFartSoundSettings, Void> construct(String id, PlayFartSoundSettings settings, Manager.Duration duration, Void data) {
        return new PlayFartSoundAction(id, settings, duration, data);
    }

    @Override
    public JsonElement serializeSettings(PlayFartSoundSettings settings) {
        JsonObject json = new JsonObject();
        // The key "sound_field" differs from the getter's name, and deserializeSettings must read
        // exactly this key.
        json.add("sound_field", settings.getFartSoundField().toJson());
        return json;
    }

    @Override
    public PlayFartSoundSettings deserializeSettings(JsonElement json) {
        PlayFartSoundSettings settings = new PlayFartSoundSettings();
        settings.getFartSoundField().fromJson(json.getAsJsonObject().get("sound_field"));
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
