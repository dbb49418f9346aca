/*
 * Converts RunkeeperSettings to and from a JSON object with "track_activity" and "runkeeper"
 * members, each written and read by its own field. Data is written as JSON null and ignored on
 * read. getType and construct tie the serializer to the RUNKEEPER kind and rebuild the action from
 * the restored parts.
 */
package io.selrera.actions.android.actions;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.selrera.core.java.actions.ActionSerializerAdapter;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.RunkeeperSettings;

public class RunkeeperActionSerializer extends ActionSerializerAdapter<RunkeeperSettings, RunkeeperAction.RunkeeperData> {
    @Override
    public JsonElement serializeSettings(RunkeeperSettings settings) {
        JsonObject result = new JsonObject();
        // These keys must match the ones read in deserializeSettings for settings to round-trip.
        result.add("track_activity", settings.trackActivityField().toJson());
        result.add("runkeeper", settings.runkeeperField().toJson());
        return result;
    }

    @Override
    public JsonElement serializeData(RunkeeperAction.RunkeeperData data) {
        return JsonNull.INSTANCE;
    }

    @Override
    public RunkeeperSettings deserializeSettings(JsonElement json) {
        RunkeeperSettings settings = new RunkeeperSettings();
        // getAsJsonObject(key) casts the member. A missing key hands null to fromJson, a
        // non-object member throws ClassCastException, and the outer json must itself be an
        // object.
        settings.trackActivityField().fromJson(json.getAsJsonObject().getAsJsonObject("track_activity"));
        settings.runkeeperField().fromJson(json.getAsJsonObject().getAsJsonObject("runkeeper"));
        return settings;
    }

    @Override
    public RunkeeperAction.RunkeeperData deserializeData(JsonElement json) {
        // Input is ignored, since serializeData writes only null.
        return new RunkeeperAction.RunkeeperData();
    }

    @Override
    public Manager.Entity.Kind getType() {
        return RunkeeperAction.Type.RUNKEEPER;
    }

    @Override
    public Manager.Entity<RunkeeperSettings, RunkeeperAction.RunkeeperData> construct(String id, RunkeeperSettings settings, Manager.Duration duration, RunkeeperAction.RunkeeperData data) {
        return new RunkeeperAction(id, settings, duration, data);
    }
}
