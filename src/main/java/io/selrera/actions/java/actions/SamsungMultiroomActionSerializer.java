/*
 * Converts Samsung multiroom action settings to and from JSON and builds the action from them.
 * Only two fields are stored: the command under samsung_action_field and the speaker under
 * samsung_speaker_field. The action has no runtime data, so data is written as JSON null and read
 * back as null.
 */
package io.selrera.actions.java.actions;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.selrera.core.java.actions.ActionSerializerAdapter;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.actions.SamsungMultiroomActionSettings;

public class SamsungMultiroomActionSerializer extends ActionSerializerAdapter<SamsungMultiroomActionSettings, Void> {

    @Override
    public Manager.Entity.Kind getType() {
        return SamsungMultiroomAction.Type.SAMSUNG_MULTIROOM;
    }

    @Override
    public JsonElement serializeSettings(SamsungMultiroomActionSettings service) {
        JsonObject obj = new JsonObject();
        obj.add("samsung_action_field", service.getSamsungAction().toJson());
        obj.add("samsung_speaker_field", service.getSamsungOption().toJson());
        return obj;
    }

    @Override
    public JsonElement serializeData(Void data) {
        return JsonNull.INSTANCE;
    }

    @Override
    public SamsungMultiroomActionSettings deserializeSettings(JsonElement data) {
        SamsungMultiroomActionSettings service = new SamsungMultiroomActionSettings();
        // The input must be a JSON object, and it is read with the same two keys that
        // serializeSettings writes; each field parses its own entry.
        service.getSamsungAction().fromJson(data.getAsJsonObject().get("samsung_action_field"));
        service.getSamsungOption().fromJson(data.getAsJsonObject().get("samsung_speaker_field"));
        return service;
    }

    @Override
    public Manager.Entity<SamsungMultiroomActionSettings, Void> construct(String name, SamsungMultiroomActionSettings service, Manager.Duration duration, Void data) {
        return new SamsungMultiroomAction(name, service, duration, data);
    }

    @Override
    public Void deserializeData(JsonElement data) {
        // Any stored data element is ignored, matching the JSON null written by serializeData.
        return null;
    }
}
