/*
 * Converts Zapier action settings, which hold only the location-needed flag, to and from JSON, and
 * builds ZapierAction entities. Data is always empty: it serializes to JSON null and deserializes
 * to null.
 */
package io.selrera.actions.java.actions;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.selrera.core.java.actions.ActionSerializerAdapter;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.actions.ZapierActionSettings;

public class ZapierActionSerializer extends ActionSerializerAdapter<ZapierActionSettings, Void> {

    @Override
    public Manager.Entity.Kind getType() {
        return ZapierAction.Type.ZAPIER;
    }

    @Override
    public JsonElement serializeSettings(ZapierActionSettings settings) {
        JsonObject o = new JsonObject();
        // This key must match the one read in deserializeSettings, or the flag is read from a
        // missing entry after a round trip.
        o.add("location_needed_field", settings.getLocationNeededField().toJson());
        return o;
    }

    @Override
    public JsonElement serializeData(Void data) {
        return JsonNull.INSTANCE;
    }

    @Override
    public ZapierActionSettings deserializeSettings(JsonElement jsonElement) {
        // getAsJsonObject throws when the element is not a JSON object, and an absent key hands
        // the field null.
        ZapierActionSettings settings = new ZapierActionSettings();
        settings.getLocationNeededField().fromJson(jsonElement.getAsJsonObject().get("location_needed_field"));
        return settings;
    }

    @Override
    public Void deserializeData(JsonElement jsonElement) {
        return null;
    }

    @Override
    public Manager.Entity<ZapierActionSettings, Void> construct(String id, ZapierActionSettings zapierActionSettings, Manager.Duration duration, Void data) {
        return new ZapierAction(id, zapierActionSettings, duration, data);
    }

}
