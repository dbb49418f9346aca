/*
 * Saves the Flow action's single fine-location flag to JSON and restores it, and builds FlowAction
 * entities. There is no runtime data, so JSON null is written and null is read back.
 */
package io.selrera.actions.java.actions;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.selrera.core.java.actions.ActionSerializerAdapter;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.actions.FineLocationAction;

public class FlowActionSerializer extends ActionSerializerAdapter<FineLocationAction, Void> {
    @Override
    public Manager.Entity.Kind getType() {
        return FlowAction.Type.FLOW;
    }

    @Override
    public JsonElement serializeSettings(FineLocationAction settings) {
        JsonObject json = new JsonObject();
        // This key has to match the one read in deserializeSettings.
        json.add("location_needed_field", settings.getFineLocation().toJson());
        return json;
    }

    @Override
    public JsonElement serializeData(Void data) {
        return JsonNull.INSTANCE;
    }

    @Override
    public FineLocationAction deserializeSettings(JsonElement json) {
        FineLocationAction action = new FineLocationAction();
        // If reading throws, for instance because the input is not a JSON object, the exception is
        // caught and the field keeps the default of a new FineLocationAction. Partial JSON
        // therefore still yields a usable settings object.
        try {
            action.getFineLocation().fromJson(json.getAsJsonObject().getAsJsonObject("location_needed_field"));
        } catch (Exception e) {
        }
        return action;
    }

    @Override
    public Manager.Entity<FineLocationAction, Void> construct(String id, FineLocationAction settings, Manager.Duration actionDelay, Void data) {
        // The data argument can only be null because its type is Void.
        return new FlowAction(id, settings, actionDelay, data);
    }

    @Override
    public Void deserializeData(JsonElement json) {
        return null;
    }
}
