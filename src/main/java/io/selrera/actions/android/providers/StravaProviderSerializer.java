/*
 * Converts Strava provider data to and from JSON, with settings stored as JSON null and read back
 * as fresh defaults. serializeData writes the auth fields and a paths array holding each activity
 * and every Location field under short keys. deserializeData accepts either a nested auth object
 * or top-level client_id fields, rebuilds each Location, and keeps only the activities whose
 * uploaded flag is false.
 */
package io.selrera.actions.android.providers;

import android.location.Location;

import com.google.common.collect.ImmutableMap;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.selrera.core.java.providers.ProviderSerializerAdapter;
import io.selrera.core.java.services.Executor;
import io.selrera.settings.android.alarm.StravaProviderSettings;
import io.selrera.settings.android.fields.TrackActivityModeField;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StravaProviderSerializer extends ProviderSerializerAdapter<StravaProviderSettings, StravaProvider.StravaData> {
    private static final Logger logger = LoggerFactory.getLogger(StravaProviderSerializer.class);

    @Override
    public Executor.Provider.ProviderType getType() {
        // Serialized data is tagged with the STRAVA provider type.
        return StravaProvider.Type.STRAVA;
    }

    @Override
    public Executor.Provider<StravaProviderSettings, StravaProvider.StravaData> construct(StravaProviderSettings settings, StravaProvider.StravaData data, boolean disabled) {
        return new StravaProvider(settings, data, disabled);
    }

    @Override
    public JsonElement serializeSettings(StravaProviderSettings settings) {
        // Settings hold no state, so nothing is stored for them.
        return JsonNull.INSTANCE;
    }

    @Override
    public JsonElement serializeData(StravaProvider.StravaData data) {
        JsonObject ret = new JsonObject();
        // Gson stores a null string as JSON null, which deserializeData turns back into a Java
        // null.
        ret.addProperty("client_id", data.clientId);
        ret.addProperty("client_secret", data.clientSecret);
        ret.addProperty("access_token", data.token);
        JsonArray paths = new JsonArray();
        // Activities are written in the map's iteration order.
        Iterator<StravaProvider.StravaActivity> it = data.activities.values().iterator();
        while(it.hasNext()) {
            StravaProvider.StravaActivity activity = it.next();
            JsonObject jpath = new JsonObject();
            jpath.addProperty("uuid", activity.getUuid());
            jpath.addProperty("mode", activity.getMode().toString());
            jpath.addProperty("start_time", activity.getStartTime());
            // The uploaded key takes isEnabled(); on reading, true makes the activity be skipped.
            jpath.addProperty("uploaded", activity.isEnabled());
            JsonArray jlocations = new JsonArray();
            for(Location l:activity.getLocations()) {
                JsonObject jl = new JsonObject();
                jl.addProperty("lat", l.getLatitude());
                jl.addProperty("lon", l.getLongitude());
                jl.addProperty("alt", l.getAltitude());
                jl.addProperty("acc", l.getAccuracy());
                jl.addProperty("bea", l.getBearing());
                jl.addProperty("ela", l.getElapsedRealtimeNanos());
                jl.addProperty("time", l.getTime());
                // The provider name is written because it is the constructor argument when the
                // Location is rebuilt.
                jl.addProperty("pro", l.getProvider());
                jl.addProperty("spe", l.getSpeed());
                jlocations.add(jl);
            }
            jpath.add("locations", jlocations);
            paths.add(jpath);
        }
        ret.add("paths", paths);
        return ret;
    }

    @Override
    public StravaProviderSettings deserializeSettings(JsonElement jsonElement) {
        // Any stored settings element is ignored.
        return new StravaProviderSettings();
    }

    @Override
    public StravaProvider.StravaData deserializeData(JsonElement jsonElement) {
        // These defaults remain when the data uses the auth layout or has neither auth nor
        // client_id.
        String clientId = "YOUR_STRAVA_CLIENT_ID";
        String clientSecret = "YOUR_STRAVA_CLIENT_SECRET";
        String token = null;

        // Data with an "auth" object holds only the access token
        if (jsonElement.getAsJsonObject().has("auth")) {
            // In the auth layout only access_token is read, so client id and secret keep their
            // defaults.
            token = jsonElement.getAsJsonObject().getAsJsonObject("auth").get("access_token").getAsString();
        } else if (jsonElement.getAsJsonObject().has("client_id")) {
            // When client_id is present, client_secret and access_token must also be present,
            // because get returns null for a missing key and the isJsonNull call then throws; a
            // JSON null value becomes a Java null.
            clientId = jsonElement.getAsJsonObject().get("client_id").isJsonNull() ? null : jsonElement.getAsJsonObject().get("client_id").getAsString();
            clientSecret = jsonElement.getAsJsonObject().get("client_secret").isJsonNull() ? null : jsonElement.getAsJsonObject().get("client_secret").getAsString();
            token = jsonElement.getAsJsonObject().get("access_token").isJsonNull() ? null : jsonElement.getAsJsonObject().get("access_token").getAsString();
        }

        // ImmutableMap.Builder throws on build if two kept paths share a uuid.
        ImmutableMap.Builder<String, StravaProvider.StravaActivity> paths = new ImmutableMap.Builder();
        // The paths array is required in both layouts.
        Iterator<JsonElement> it = jsonElement.getAsJsonObject().getAsJsonArray("paths").iterator();
        while(it.hasNext()) {
            JsonObject p = it.next().getAsJsonObject();
            String uuid = p.get("uuid").getAsString();
            // The mode string must match an enum constant name exactly, or valueOf throws
            // IllegalArgumentException.
            TrackActivityModeField.MODE mode = TrackActivityModeField.MODE.valueOf(p.get("mode").getAsString());
            long startTime = p.get("start_time").getAsLong();
            boolean uploaded = p.get("uploaded").getAsBoolean();
            List<Location> locations = new ArrayList<>();
            Iterator<JsonElement> lit = p.get("locations").getAsJsonArray().iterator();
            while(lit.hasNext()) {
                JsonObject l = lit.next().getAsJsonObject();
                // All nine location keys written by serializeData must be present here, or reading
                // fails.
                Location ll = new Location(l.get("pro").getAsString());
                ll.setAccuracy(l.get("acc").getAsFloat());
                ll.setAltitude(l.get("alt").getAsDouble());
                ll.setBearing(l.get("bea").getAsFloat());
                ll.setLatitude(l.get("lat").getAsDouble());
                ll.setLongitude(l.get("lon").getAsDouble());
                ll.setElapsedRealtimeNanos(l.get("ela").getAsLong());
                ll.setSpeed(l.get("spe").getAsFloat());
                ll.setTime(l.get("time").getAsLong());
                locations.add(ll);
            }
            // Already uploaded paths are not kept
            if (!uploaded) paths.put(uuid, new StravaProvider.StravaActivity(uuid, mode, locations, startTime, uploaded));
        }
        // Activities keep the order they had in the paths array.
        return new StravaProvider.StravaData(clientId, clientSecret, token, paths.build());
    }
}
