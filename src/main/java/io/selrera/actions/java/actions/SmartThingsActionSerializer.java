/*
 * Stores nothing for SmartThings actions. Settings are written as an empty JSON object and data as
 * JSON null. Reading ignores the input and returns a fresh EmptyAction and null data.
 */
package io.selrera.actions.java.actions;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.selrera.core.java.actions.ActionSerializerAdapter;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.actions.EmptyAction;

public class SmartThingsActionSerializer extends ActionSerializerAdapter<EmptyAction, Void> {

    @Override
    public Manager.Entity.Kind getType() {
        return SmartThingsAction.Type.SMARTTHINGS;
    }

    @Override
    public JsonElement serializeSettings(EmptyAction service) {
        return new JsonObject();
    }

    @Override
    public JsonElement serializeData(Void data) {
        return JsonNull.INSTANCE;
    }

    @Override
    public EmptyAction deserializeSettings(JsonElement data) {
        // The stored element is never inspected, so any JSON, including null, restores the same
        // empty settings.
        return new EmptyAction();
    }

    @Override
    public Manager.Entity<EmptyAction, Void> construct(String id, EmptyAction service, Manager.Duration duration, Void data) {
        return new SmartThingsAction(id, service, duration, data);
    }

    @Override
    public Void deserializeData(JsonElement jsonElement) {
        return null;
    }
}
