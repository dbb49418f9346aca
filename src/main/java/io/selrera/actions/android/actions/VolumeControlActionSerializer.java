/*
 * Converts volume control settings to and from JSON and builds VolumeControlAction from them. All
 * four fields are written whatever the chosen action, under "action_field", "volume_field",
 * "type_field" and "switch_field", and deserializeSettings reads the same four keys. The data is
 * empty: it is written as JSON null and rebuilt as a new ActionData.
 */
package io.selrera.actions.android.actions;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.selrera.core.java.actions.ActionSerializerAdapter;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.VolumeAction;

public class VolumeControlActionSerializer extends ActionSerializerAdapter<VolumeAction, VolumeControlAction.ActionData> {
    @Override
    public JsonElement serializeSettings(VolumeAction settings) {
        JsonObject fieldObject = new JsonObject();
        fieldObject.add("action_field", settings.getVolumeAction().toJson());
        fieldObject.add("volume_field", settings.getVolumeLevel().toJson());
        fieldObject.add("type_field", settings.getVolumeType().toJson());
        fieldObject.add("switch_field", settings.getSwitchValue().toJson());
        return fieldObject;
    }
    @Override
    public JsonElement serializeData(VolumeControlAction.ActionData data) {
        return JsonNull.INSTANCE;
    }
    @Override
    public VolumeAction deserializeSettings(JsonElement json) {
        VolumeAction settings = new VolumeAction();
        // Each key must hold a JSON object. Another kind throws ClassCastException, and a missing
        // key passes null, so JSON lacking a key relies on how that field's fromJson treats null.
        settings.getVolumeAction().fromJson(json.getAsJsonObject().getAsJsonObject("action_field"));
        settings.getVolumeLevel().fromJson(json.getAsJsonObject().getAsJsonObject("volume_field"));
        settings.getVolumeType().fromJson(json.getAsJsonObject().getAsJsonObject("type_field"));
        settings.getSwitchValue().fromJson(json.getAsJsonObject().getAsJsonObject("switch_field"));
        return settings;
    }
    @Override
    public VolumeControlAction.ActionData deserializeData(JsonElement json) {
        // The json argument is ignored, matching serializeData, which writes null.
        return new VolumeControlAction.ActionData();
    }

    @Override
    public Manager.Entity<VolumeAction, VolumeControlAction.ActionData> construct(String uid, VolumeAction settings, Manager.Duration duration, VolumeControlAction.ActionData data) {
        return new VolumeControlAction(uid, settings, duration, data);
    }

    @Override
    public Manager.Entity.Kind getType() {
        return VolumeControlAction.Type.VOLUME_CONTROL;
    }
}
