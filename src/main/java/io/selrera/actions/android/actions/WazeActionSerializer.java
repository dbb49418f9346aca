/*
 * Stores the Waze settings as a JSON object with the address under address_field, reads them back
 * the same way, and builds WazeAction entities. The empty state is written as JSON null and
 * recreated without reading the input.
 */
package io.selrera.actions.android.actions;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.selrera.core.java.actions.ActionSerializerAdapter;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.EnabledFlagAction;

public class WazeActionSerializer extends ActionSerializerAdapter<EnabledFlagAction, WazeAction.WazeState> {

    @Override
    public JsonElement serializeSettings(EnabledFlagAction actionSettings) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.add("address_field", actionSettings.getEnabledFlag().toJson());
        return jsonObject;
    }

    @Override
    public JsonElement serializeData(WazeAction.WazeState data) {
        return JsonNull.INSTANCE;
    }

    @Override
    public EnabledFlagAction deserializeSettings(JsonElement jsonElement) {
        EnabledFlagAction actionSettings = new EnabledFlagAction();
        // A missing address_field key passes null to fromJson, and input that is not a JSON object
        // throws.
        actionSettings.getEnabledFlag().fromJson(jsonElement.getAsJsonObject().getAsJsonObject("address_field"));
        return actionSettings;
    }

    @Override
    public WazeAction.WazeState deserializeData(JsonElement jsonElement) {
        // The input is ignored because the state has no fields.
        return new WazeAction.WazeState();
    }

    @Override
    public Manager.Entity.Kind getType() {
        return WazeAction.Type.WAZE;
    }

    @Override
    public Manager.Entity<EnabledFlagAction, WazeAction.WazeState> construct(String id, EnabledFlagAction settings, Manager.Duration duration, WazeAction.WazeState data) {
        return new WazeAction(id, settings, duration, data);
    }
}
