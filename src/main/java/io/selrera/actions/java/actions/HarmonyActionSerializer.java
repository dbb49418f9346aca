/*
 * Converts Harmony action settings to and from JSON and builds HarmonyAction entities from stored
 * parts. Settings become an object with the switch field under "switch_field" and the device field
 * under "harmony_activity_field". Deserialization reads the same two keys into a fresh
 * SwitchAction. Data is Void, so it is written as JSON null and read back as null.
 */
package io.selrera.actions.java.actions;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.selrera.core.java.actions.ActionSerializerAdapter;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.actions.SwitchAction;

public class HarmonyActionSerializer extends ActionSerializerAdapter<SwitchAction, Void> {
    @Override
    public Manager.Entity.Kind getType() {
        return HarmonyAction.Type.HARMONY;
    }

    @Override
    public JsonElement serializeSettings(SwitchAction settings) {
        JsonObject root = new JsonObject();
        root.add("switch_field", settings.getSwitch().toJson());
        root.add("harmony_activity_field", settings.getDevice().toJson());
        return root;
    }

    @Override
    public JsonElement serializeData(Void data) {
        return JsonNull.INSTANCE;
    }

    @Override
    public SwitchAction deserializeSettings(JsonElement json) {
        // The key names here must match serializeSettings exactly, or the stored values are not
        // found.
        SwitchAction field = new SwitchAction();
        field.getSwitch().fromJson(json.getAsJsonObject().getAsJsonObject("switch_field"));
        field.getDevice().fromJson(json.getAsJsonObject().getAsJsonObject("harmony_activity_field"));
        return field;
    }

    @Override
    public Void deserializeData(JsonElement json) {
        return null;
    }

    @Override
    public Manager.Entity<SwitchAction, Void> construct(String id, SwitchAction settings, Manager.Duration duration, Void data) {
        return new HarmonyAction(id, settings, duration, data);
    }
}
