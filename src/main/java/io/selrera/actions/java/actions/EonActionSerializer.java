/*
 * Converts Eon action settings to and from JSON and builds EonAction entities from them.
 * serializeSettings writes the six settings fields under fixed keys, and deserializeSettings reads
 * the same keys back, so a key renamed in one method has to be renamed in the other. The action
 * carries no runtime data: it is written as JSON null and read back as null.
 */
package io.selrera.actions.java.actions;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.selrera.core.java.actions.ActionSerializerAdapter;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.actions.EonActionSettings;

public class EonActionSerializer extends ActionSerializerAdapter<EonActionSettings, Void> {
    @Override
    public Manager.Entity.Kind getType() {
        return EonAction.Type.EON;
    }

    @Override
    public JsonElement serializeSettings(EonActionSettings settings) {
        JsonObject json = new JsonObject();
        // Each field serializes itself through toJson, so its inner format is set by the field
        // class and not by this serializer.
        json.add("eon_type_field", settings.getEonType().toJson());
        json.add("eon_binary_switch_field", settings.getSwitchTarget().toJson());
        json.add("switch_field", settings.getSwitchField().toJson());
        json.add("eon_dimmer_field", settings.getDimmerTarget().toJson());
        json.add("eon_dimmer_action", settings.getDimmerAction().toJson());
        json.add("dim_level_field", settings.getDimLevelField().toJson());
        return json;
    }

    @Override
    public JsonElement serializeData(Void data) {
        return JsonNull.INSTANCE;
    }

    @Override
    public EonActionSettings deserializeSettings(JsonElement json) {
        // Starts from a fresh EonActionSettings and fills all six fields from their keys, in the same set
        // as serializeSettings.
        EonActionSettings action = new EonActionSettings();
        // If a key is absent, getAsJsonObject returns null and that null is handed to fromJson. If
        // the input or a member is not a JSON object, Gson throws ClassCastException.
        action.getEonType().fromJson(json.getAsJsonObject().getAsJsonObject("eon_type_field"));
        action.getSwitchTarget().fromJson(json.getAsJsonObject().getAsJsonObject("eon_binary_switch_field"));
        action.getSwitchField().fromJson(json.getAsJsonObject().getAsJsonObject("switch_field"));
        action.getDimmerTarget().fromJson(json.getAsJsonObject().getAsJsonObject("eon_dimmer_field"));
        action.getDimmerAction().fromJson(json.getAsJsonObject().getAsJsonObject("eon_dimmer_action"));
        action.getDimLevelField().fromJson(json.getAsJsonObject().getAsJsonObject("dim_level_field"));
        return action;
    }

    @Override
    public Manager.Entity<EonActionSettings, Void> construct(String id, EonActionSettings settings, Manager.Duration actionDelay, Void data) {
        // Combines id, settings and delay into a new EonAction; data can only be null because its
        // type is Void.
        return new EonAction(id, settings, actionDelay, data);
    }

    @Override
    public Void deserializeData(JsonElement json) {
        return null;
    }
}
