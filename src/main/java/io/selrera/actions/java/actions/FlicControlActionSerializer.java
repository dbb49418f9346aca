/*
 * Maps Flic control settings to a JSON object with two keys and back, and builds FlicControlAction
 * entities. There is no runtime data, so data is written as JSON null and read as null.
 */
package io.selrera.actions.java.actions;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.selrera.core.java.actions.ActionSerializerAdapter;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.actions.FlicSwitchAction;

public class FlicControlActionSerializer extends ActionSerializerAdapter<FlicSwitchAction, Void> {
    @Override
    public Manager.Entity.Kind getType() {
        return FlicControlAction.Type.FLIC_CONTROL;
    }

    @Override
    public JsonElement serializeSettings(FlicSwitchAction settings) {
        JsonObject json = new JsonObject();
        // These two keys have to match the ones read in deserializeSettings.
        json.add("flic_field", settings.getTarget().toJson());
        json.add("switch_field", settings.getFlicSwitch().toJson());
        return json;
    }

    @Override
    public JsonElement serializeData(Void data) {
        return JsonNull.INSTANCE;
    }

    @Override
    public FlicSwitchAction deserializeSettings(JsonElement json) {
        // Fills a new settings object field by field; a missing key hands null to fromJson, and
        // input that is not an object throws ClassCastException.
        FlicSwitchAction action = new FlicSwitchAction();
        action.getTarget().fromJson(json.getAsJsonObject().getAsJsonObject("flic_field"));
        action.getFlicSwitch().fromJson(json.getAsJsonObject().getAsJsonObject("switch_field"));
        return action;
    }

    @Override
    public Manager.Entity<FlicSwitchAction, Void> construct(String id, FlicSwitchAction settings, Manager.Duration actionDelay, Void data) {
        // The data argument can only be null because its type is Void.
        return new FlicControlAction(id, settings, actionDelay, data);
    }

    @Override
    public Void deserializeData(JsonElement json) {
        return null;
    }
}
