/*
 * Converts the settings of an Uber action to and from JSON and builds the UberAction from them.
 * The pickup, destination and use-destination flag are written under "from_field", "to_field" and
 * "use_to_field", and deserializeSettings must read the same keys back. The action data carries
 * nothing: it is written as JSON null and rebuilt as an empty UberData whatever the input.
 */
package io.selrera.actions.android.actions;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.selrera.core.java.actions.ActionSerializerAdapter;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.ConditionalAction;

public class UberActionSerializer extends ActionSerializerAdapter<ConditionalAction, UberAction.UberData> {
    @Override
    public JsonElement serializeSettings(ConditionalAction settings) {
        JsonObject fieldObject = new JsonObject();
        fieldObject.add("from_field", settings.getPrimaryField().toJson());
        fieldObject.add("to_field", settings.getSecondaryField().toJson());
        fieldObject.add("use_to_field", settings.getConditionFlag().toJson());
        return fieldObject;
    }
    @Override
    public JsonElement serializeData(UberAction.UberData data) {
        return JsonNull.INSTANCE;
    }
    @Override
    public ConditionalAction deserializeSettings(JsonElement json) {
        ConditionalAction settings = new ConditionalAction();
        settings.getPrimaryField().fromJson(json.getAsJsonObject().get("from_field"));
        settings.getSecondaryField().fromJson(json.getAsJsonObject().get("to_field"));
        settings.getConditionFlag().fromJson(json.getAsJsonObject().get("use_to_field"));
        return settings;
    }
    @Override
    public UberAction.UberData deserializeData(JsonElement json) {
        // The json argument is ignored, matching serializeData, which writes null.
        return new UberAction.UberData();
    }

    @Override
    public Manager.Entity<ConditionalAction, UberAction.UberData> construct(String uid, ConditionalAction settings, Manager.Duration duration, UberAction.UberData data) {
        return new UberAction(uid, settings, duration, data);
    }

    @Override
    public Manager.Entity.Kind getType() {
        return UberAction.Type.UBER;
    }
}
