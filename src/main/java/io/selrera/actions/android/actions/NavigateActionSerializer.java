/*
 * Converts navigation settings to and from JSON and builds the action. The destination label is
 * stored under "address_field" and the transportation mode under "type_field". deserializeSettings
 * reads the same keys into a new TransportationModeRequirement, so renaming a key on one side
 * alone breaks loading. Data is always written as JSON null and read back as null.
 */
package io.selrera.actions.android.actions;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.selrera.core.java.actions.ActionSerializerAdapter;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.TransportationModeRequirement;

public class NavigateActionSerializer extends ActionSerializerAdapter<TransportationModeRequirement, Void> {
    @Override
    public JsonElement serializeSettings(TransportationModeRequirement settings) {
        JsonObject obj = new JsonObject();
        obj.add("address_field", settings.getLabelField().toJson());
        obj.add("type_field", settings.getTransportationModeField().toJson());
        return obj;
    }

    @Override
    public JsonElement serializeData(Void data) {
        return JsonNull.INSTANCE;
    }

    @Override
    public TransportationModeRequirement deserializeSettings(JsonElement json) {
        TransportationModeRequirement ret = new TransportationModeRequirement();
        // Both reads use getAsJsonObject, so each key must hold a JSON object: a non-object throws
        // ClassCastException, and an absent key passes null to fromJson.
        ret.getLabelField().fromJson(json.getAsJsonObject().getAsJsonObject("address_field"));
        ret.getTransportationModeField().fromJson(json.getAsJsonObject().getAsJsonObject("type_field"));
        return ret;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return NavigateAction.Type.NAVIGATE;
    }

    @Override
    public Manager.Entity<TransportationModeRequirement, Void> construct(String id, TransportationModeRequirement settings, Manager.Duration delay, Void data) {
        return new NavigateAction(id, settings, delay, data);
    }

    @Override
    public Void deserializeData(JsonElement json) {
        return null;
    }
}
