/*
 * Converts hotspot action settings to and from JSON: the switch field is stored under the key
 * switch_field and restored into a fresh PrimarySwitchRequirement. The action has no data, so data
 * serializes to JSON null and deserializes to null. construct builds a HotspotAction from the
 * parts.
 */
package io.selrera.actions.android.actions;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.selrera.core.java.actions.ActionSerializerAdapter;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.PrimarySwitchRequirement;

public class HotspotActionSerializer extends ActionSerializerAdapter<PrimarySwitchRequirement, Void> {
    @Override
    public JsonElement serializeSettings(PrimarySwitchRequirement primarySwitchRequirement) {
        JsonObject obj = new JsonObject();
        obj.add("switch_field", primarySwitchRequirement.getSwitchField().toJson());

        return obj;
    }

    @Override
    public JsonElement serializeData(Void data) {
        return JsonNull.INSTANCE;
    }

    @Override
    public PrimarySwitchRequirement deserializeSettings(JsonElement settings) {
        PrimarySwitchRequirement requirement = new PrimarySwitchRequirement();
        // Expects a JSON object; if the settings element is not an object, getAsJsonObject throws.
        requirement.getSwitchField().fromJson(settings.getAsJsonObject().get("switch_field"));
        return requirement;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return HotspotAction.Type.HOTSPOT;
    }

    @Override
    public Manager.Entity<PrimarySwitchRequirement, Void> construct(String id, PrimarySwitchRequirement settings, Manager.Duration duration, Void data) {
        return new HotspotAction(id, settings, duration, data);
    }

    @Override
    public Void deserializeData(JsonElement data) {
        return null;
    }
}
