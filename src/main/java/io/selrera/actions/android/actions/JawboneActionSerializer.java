/*
 * Converts tracking settings to and from JSON. The tracking mode field goes under track_activity,
 * and the flag field, which the executer checks to decide whether to upload, goes under jawbone.
 * Data is always null and is written as JSON null, and construct builds a JawboneAction from the
 * parts.
 */
package io.selrera.actions.android.actions;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.selrera.core.java.actions.ActionSerializerAdapter;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.TrackActivityRequirement;

public class JawboneActionSerializer extends ActionSerializerAdapter<TrackActivityRequirement, Void> {
    @Override
    public JsonElement serializeSettings(TrackActivityRequirement trackActivityRequirement) {
        JsonObject obj = new JsonObject();
        obj.add("track_activity", trackActivityRequirement.getTrackActivityModeField().toJson());
        obj.add("jawbone", trackActivityRequirement.getFlagField().toJson());
        return obj;
    }

    @Override
    public JsonElement serializeData(Void data) {
        return JsonNull.INSTANCE;
    }

    @Override
    public TrackActivityRequirement deserializeSettings(JsonElement settings) {
        TrackActivityRequirement requirement = new TrackActivityRequirement();
        // Both keys are read from one JSON object into a fresh TrackActivityRequirement; if the
        // settings element is not an object, getAsJsonObject throws.
        requirement.getTrackActivityModeField().fromJson(settings.getAsJsonObject().get("track_activity"));
        requirement.getFlagField().fromJson(settings.getAsJsonObject().get("jawbone"));
        return requirement;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return JawboneAction.Type.JAWBONE;
    }

    @Override
    public Manager.Entity<TrackActivityRequirement, Void> construct(String id, TrackActivityRequirement settings, Manager.Duration duration, Void data) {
        return new JawboneAction(id, settings, duration, data);
    }

    @Override
    public Void deserializeData(JsonElement data) {
        return null;
    }
}
