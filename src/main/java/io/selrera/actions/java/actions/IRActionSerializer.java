/*
 * Saves IR action settings as a JSON object holding a meta version plus the name and
 * recording-sequence fields, and rebuilds the settings from that object. The action has no data,
 * so data is written as JSON null and read back as null.
 */
package io.selrera.actions.java.actions;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.selrera.core.java.actions.ActionSerializerAdapter;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.actions.ConfigAction;

public class IRActionSerializer extends ActionSerializerAdapter<ConfigAction, Void> {
    @Override
    public Manager.Entity.Kind getType() {
        return IRAction.Type.IR;
    }

    @Override
    public JsonElement serializeSettings(ConfigAction settings) {
        JsonObject object = new JsonObject();
        JsonObject meta = new JsonObject();

        meta.addProperty("version", 0);
        object.add("meta", meta);
        object.add("name_field", settings.primary.toJson());
        object.add("recording_sequence_field", settings.secondary.toJson());
        return object;
    }

    @Override
    public JsonElement serializeData(Void data) {
        return JsonNull.INSTANCE;
    }

    @Override
    public ConfigAction deserializeSettings(JsonElement json) {
        ConfigAction settings = new ConfigAction();

        // Settings saved without a meta object count as version 0.
        int version = 0;
        if (json.getAsJsonObject().has("meta")) {
            JsonObject meta = json.getAsJsonObject().getAsJsonObject("meta");
            version = meta.get("version").getAsInt();
        }

        // Only version 0 is read; for any other version, e.g. {"meta":{"version":1}}, the settings
        // keep the values a new ConfigAction starts with.
        if (version == 0) {
            JsonObject object = json.getAsJsonObject();
            settings.primary.fromJson(object.get("name_field"));
            settings.secondary.fromJson(object.get("recording_sequence_field"));
        }

        return settings;
    }

    @Override
    public Void deserializeData(JsonElement json) {
        return null;
    }

    @Override
    public Manager.Entity<ConfigAction, Void> construct(String id, ConfigAction settings, Manager.Duration duration, Void data) {
        return new IRAction(id, settings, duration, data);
    }
}
