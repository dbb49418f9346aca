/*
 * Converts Strava settings to JSON, storing the activity mode under "track_activity" and the
 * tracking flag under "strava"; each field uses its own toJson and fromJson. The empty data writes
 * as JSON null and reads back as a new instance. construct builds a StravaAction from the decoded
 * id, settings, duration and data.
 */
package io.selrera.actions.android.actions;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.selrera.core.java.actions.ActionSerializerAdapter;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.TrackActivityAction;

public class StravaActionSerializer extends ActionSerializerAdapter<TrackActivityAction, StravaAction.StravaData> {
    @Override
    public JsonElement serializeSettings(TrackActivityAction entity) {
        JsonObject ret = new JsonObject();
        ret.add("track_activity", entity.getTrackActivityMode().toJson());
        ret.add("strava", entity.getTrackingFlag().toJson());
        return ret;
    }
    
    @Override
    public JsonElement serializeData(StravaAction.StravaData data) {
        return JsonNull.INSTANCE;
    }
    
    @Override
    public TrackActivityAction deserializeSettings(JsonElement element) {
        TrackActivityAction ret = new TrackActivityAction();
        ret.getTrackActivityMode().fromJson(element.getAsJsonObject().getAsJsonObject("track_activity"));
        // Both keys must match those written above, and the element must be a JSON object, or
        // Gson's getAsJsonObject throws IllegalStateException.
        ret.getTrackingFlag().fromJson(element.getAsJsonObject().getAsJsonObject("strava"));
        return ret;
    }
    
    @Override
    public StravaAction.StravaData deserializeData(JsonElement element) {
        return new StravaAction.StravaData();
    }
    
    @Override
    public Manager.Entity.Kind getType() {
        return StravaAction.Type.STRAVA;
    }
    
    @Override
    public Manager.Entity<TrackActivityAction, StravaAction.StravaData> construct(String id, TrackActivityAction settings, Manager.Duration duration, StravaAction.StravaData stravaData) {
        return new StravaAction(id, settings, duration, stravaData);
    }
}
