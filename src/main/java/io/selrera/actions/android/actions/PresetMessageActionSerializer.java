/*
 * Converts preset message settings to and from a JSON object with three keys, one per settings
 * field; each field writes and reads its own JSON. The data is empty, so it is stored as JSON null
 * and restored as a new instance. construct builds a PresetMessageAction from the parts.
 */
package io.selrera.actions.android.actions;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.selrera.core.java.actions.ActionSerializerAdapter;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.PresetMessageSettings;

public class PresetMessageActionSerializer extends ActionSerializerAdapter<PresetMessageSettings, PresetMessageAction.PresetMessageData> {

    @Override
    public JsonElement serializeSettings(PresetMessageSettings presetMessageSettings) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.add("receivers_field", presetMessageSettings.getReceiversField().toJson());
        // The key body_field holds the message mode field, not the custom body. It must keep this
        // name so that deserializeSettings and stored JSON still match.
        jsonObject.add("body_field", presetMessageSettings.getPresetMessageModeField().toJson());
        jsonObject.add("custom_body_field", presetMessageSettings.getCustomBodyField().toJson());
        return jsonObject;
    }

    @Override
    public JsonElement serializeData(PresetMessageAction.PresetMessageData presetMessageData) {
        return JsonNull.INSTANCE;
    }

    @Override
    public PresetMessageSettings deserializeSettings(JsonElement jsonElement) {
        // Each field is filled from the sub-object under its key. A non-object element makes
        // getAsJsonObject throw IllegalStateException.
        PresetMessageSettings presetMessageSettings = new PresetMessageSettings();
        presetMessageSettings.getReceiversField().fromJson(jsonElement.getAsJsonObject().getAsJsonObject("receivers_field"));
        presetMessageSettings.getPresetMessageModeField().fromJson(jsonElement.getAsJsonObject().getAsJsonObject("body_field"));
        presetMessageSettings.getCustomBodyField().fromJson(jsonElement.getAsJsonObject().getAsJsonObject("custom_body_field"));

        return presetMessageSettings;
    }

    @Override
    public PresetMessageAction.PresetMessageData deserializeData(JsonElement jsonElement) {
        // Ignores its input, since the data class has no fields.
        return new PresetMessageAction.PresetMessageData();
    }

    @Override
    public Manager.Entity<PresetMessageSettings, PresetMessageAction.PresetMessageData> construct(String id, PresetMessageSettings settings, Manager.Duration duration, PresetMessageAction.PresetMessageData data) {
        return new PresetMessageAction(id, settings, duration, data);
    }


    @Override
    public Manager.Entity.Kind getType() {
        return PresetMessageAction.Type.PRESET_MESSAGE;
    }

}
