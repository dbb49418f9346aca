/*
 * Converts microphone mute settings to and from JSON and builds the action. The only setting is
 * the switch field. serializeSettings stores it under "switch_field", and deserializeSettings
 * reads the same key into a new SwitchRequirement. Data is always null in both directions.
 */
package io.selrera.actions.android.actions;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.selrera.core.java.actions.ActionSerializerAdapter;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.SwitchRequirement;

public class MuteMicrophoneActionSerializer extends ActionSerializerAdapter<SwitchRequirement, Void> {
    @Override
    public JsonElement serializeSettings(SwitchRequirement settings) {
        JsonObject obj = new JsonObject();
        obj.add("switch_field", settings.getSwitchField().toJson());
        return obj;
    }

    @Override
    public JsonElement serializeData(Void data) {
        return JsonNull.INSTANCE;
    }

    @Override
    public SwitchRequirement deserializeSettings(JsonElement json) {
        SwitchRequirement ret = new SwitchRequirement();
        // getAsJsonObject casts the entry, so a value under "switch_field" that is not a JSON
        // object throws ClassCastException, while an absent key yields null.
        ret.getSwitchField().fromJson(json.getAsJsonObject().getAsJsonObject("switch_field"));
        return ret;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return MuteMicrophoneAction.Type.MUTE_MICROPHONE;
    }

    @Override
    public Manager.Entity<SwitchRequirement, Void> construct(String id, SwitchRequirement settings, Manager.Duration delay, Void data) {
        return new MuteMicrophoneAction(id, settings, delay, data);
    }

    @Override
    public Void deserializeData(JsonElement json) {
        return null;
    }
}
