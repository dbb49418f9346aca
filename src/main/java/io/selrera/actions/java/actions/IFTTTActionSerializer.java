/*
 * Converts IFTTT action settings to and from JSON. The fine-location field goes under
 * "location_needed_field" and the tag field under "tag_field", and deserialization reads those
 * keys into a new FineLocationOptionAction. Data is Void, written as JSON null and read back as
 * null; construct builds the IFTTTAction from the stored parts.
 */
package io.selrera.actions.java.actions;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.selrera.core.java.actions.ActionSerializerAdapter;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.actions.FineLocationOptionAction;

public class IFTTTActionSerializer extends ActionSerializerAdapter<FineLocationOptionAction, Void> {
    @Override
    public Manager.Entity.Kind getType() {
        return IFTTTAction.Type.IFTTT;
    }

    @Override
    public JsonElement serializeSettings(FineLocationOptionAction settings) {
        JsonObject root = new JsonObject();
        root.add("location_needed_field", settings.getFineLocation().toJson());
        root.add("tag_field", settings.getTag().toJson());
        return root;
    }

    @Override
    public JsonElement serializeData(Void data) {
        return JsonNull.INSTANCE;
    }

    @Override
    public FineLocationOptionAction deserializeSettings(JsonElement json) {
        FineLocationOptionAction field = new FineLocationOptionAction();
        // Each value is read through getAsJsonObject, so both keys must hold JSON objects and
        // match the names written by serializeSettings.
        field.getFineLocation().fromJson(json.getAsJsonObject().getAsJsonObject("location_needed_field"));
        field.getTag().fromJson(json.getAsJsonObject().getAsJsonObject("tag_field"));
        return field;
    }

    @Override
    public Void deserializeData(JsonElement json) {
        return null;
    }

    @Override
    public Manager.Entity<FineLocationOptionAction, Void> construct(String id, FineLocationOptionAction settings, Manager.Duration duration, Void data) {
        return new IFTTTAction(id, settings, duration, data);
    }
}
