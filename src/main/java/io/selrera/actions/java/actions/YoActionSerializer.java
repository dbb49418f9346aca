/*
 * Converts YO action settings to and from a JSON object with one key per settings field, and
 * builds YoAction entities from the parts it reads back. This action kind carries no data, so data
 * serializes to JSON null and deserializes to null.
 */
package io.selrera.actions.java.actions;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.selrera.core.java.actions.ActionSerializerAdapter;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.actions.YoActionSettings;

public class YoActionSerializer extends ActionSerializerAdapter<YoActionSettings, Void> {

    @Override
    public Manager.Entity.Kind getType() {
        return YoAction.Type.YO;
    }

    @Override
    public JsonElement serializeSettings(YoActionSettings settings) {
        // Each settings field writes its own JSON. These four keys must match the ones read in
        // deserializeSettings, or a field will read a missing entry after a round trip.
        JsonObject o = new JsonObject();
        o.add("mode_field", settings.getModeField().toJson());
        o.add("username_field", settings.getUsernameField().toJson());
        o.add("type_field", settings.getTypeField().toJson());
        o.add("url_field", settings.getUrlField().toJson());
        return o;
    }

    @Override
    public JsonElement serializeData(Void data) {
        return JsonNull.INSTANCE;
    }

    @Override
    public YoActionSettings deserializeSettings(JsonElement jsonElement) {
        // Starts from freshly constructed settings and lets each field parse its own entry.
        // getAsJsonObject throws if the element is not a JSON object, and Gson's get returns null
        // for an absent key, which is then handed to fromJson.
        YoActionSettings settings = new YoActionSettings();
        settings.getModeField().fromJson(jsonElement.getAsJsonObject().get("mode_field"));
        settings.getUsernameField().fromJson(jsonElement.getAsJsonObject().get("username_field"));
        settings.getTypeField().fromJson(jsonElement.getAsJsonObject().get("type_field"));
        settings.getUrlField().fromJson(jsonElement.getAsJsonObject().get("url_field"));
        return settings;
    }

    @Override
    public Void deserializeData(JsonElement jsonElement) {
        return null;
    }

    @Override
    public Manager.Entity<YoActionSettings, Void> construct(String id, YoActionSettings yoActionSettings, Manager.Duration duration, Void data) {
        return new YoAction(id, yoActionSettings, duration, data);
    }

}
