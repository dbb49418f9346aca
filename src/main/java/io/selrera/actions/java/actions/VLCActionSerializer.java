/*
 * Converts VLC action settings to and from a Gson JsonObject with one key per settings field, and
 * builds VLCAction instances from the parts. The action carries no data, so data is written as
 * JSON null and read back as null.
 */
package io.selrera.actions.java.actions;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.selrera.core.java.actions.ActionSerializerAdapter;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.actions.VLCActionSettings;

public class VLCActionSerializer extends ActionSerializerAdapter<VLCActionSettings, Void> {
    @Override
    public Manager.Entity.Kind getType() {
        return VLCAction.Type.VLC;
    }

    @Override
    public JsonElement serializeSettings(VLCActionSettings settings) {
        // Each field writes its own JSON through toJson; the four key names must match those read
        // in deserializeSettings, or saved values are not restored.
        JsonObject result = new JsonObject();
        result.add("music_navigate_field", settings.getMusicNavigateField().toJson());
        result.add("vlc_remote_select_field", settings.getVlcRemoteSelectField().toJson());
        result.add("volume_action_field", settings.getVolumeActionField().toJson());
        result.add("volume_field", settings.getVolumeField().toJson());
        return result;
    }

    @Override
    public JsonElement serializeData(Void data) {
        return JsonNull.INSTANCE;
    }

    /**
     * Expects a JSON object; getAsJsonObject throws IllegalStateException for any other element.
     * The fields start at the defaults of a new VLCActionSettings and are then filled from their
     * keys.
     */
    @Override
    public VLCActionSettings deserializeSettings(JsonElement serialized) {
        VLCActionSettings result = new VLCActionSettings();
        result.getMusicNavigateField().fromJson(serialized.getAsJsonObject().get("music_navigate_field"));
        result.getVlcRemoteSelectField().fromJson(serialized.getAsJsonObject().get("vlc_remote_select_field"));
        result.getVolumeActionField().fromJson(serialized.getAsJsonObject().get("volume_action_field"));
        result.getVolumeField().fromJson(serialized.getAsJsonObject().get("volume_field"));
        return result;
    }

    @Override
    public Void deserializeData(JsonElement serialized) {
        return null;
    }

    @Override
    public Manager.Entity<VLCActionSettings, Void> construct(String id, VLCActionSettings settings, Manager.Duration duration, Void data) {
        return new VLCAction(id, settings, duration, data);
    }
}
