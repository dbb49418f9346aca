package io.selrera.actions.android.providers;

import android.location.Location;

import com.google.common.collect.ImmutableMap;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.selrera.core.java.providers.ProviderSerializerAdapter;
import io.selrera.core.java.services.Executor;
import io.selrera.settings.android.alarm.EmptyBindingsJ;
import io.selrera.settings.android.fields.TrackActivityModeField;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stores Strava data as JSON. The keys written here must match the keys read in deserializeData.
 */
public class StravaProviderSerializer extends ProviderSerializerAdapter<EmptyBindingsJ, StravaProvider.StravaData> {
    private static final Logger logger = LoggerFactory.getLogger(StravaProviderSerializer.class);

    @Override
    public Executor.Provider.ProviderType getType() {
        return StravaProvider.Type.STRAVA;
    }

    @Override
    public Executor.Provider<EmptyBindingsJ, StravaProvider.StravaData> construct(EmptyBindingsJ settings, StravaProvider.StravaData data, boolean tentative) {
        return new StravaProvider(settings, data, tentative);
    }

    @Override
    public JsonElement serializeSettings(EmptyBindingsJ settings) {
        return JsonNull.INSTANCE;
    }

    @Override
    public JsonElement serializeData(StravaProvider.StravaData data) {
        JsonObject ret = new JsonObject();
        ret.addProperty("client_id", data.clientId);
        ret.addProperty("client_secret", data.clientSecret);
        // The token is stored under access_token, which is the key deserializeData reads.
        ret.addProperty("access_token", data.token);
        JsonArray paths = new JsonArray();
        Iterator<StravaProvider.StravaActivity> it = data.activities.abP().abz();
        while(it.hasNext()) {
            StravaProvider.StravaActivity activity = it.next();
            JsonObject jpath = new JsonObject();
            jpath.addProperty("uuid", activity.getUuid());
            jpath.addProperty("mode", activity.getMode().toString());
            jpath.addProperty("start_time", activity.getStartTime());
            // The uploaded flag is taken from isEnabled(). Entries written as true are dropped on
            // the next load.
            jpath.addProperty("uploaded", activity.isEnabled());
            JsonArray jlocations = new JsonArray();
            for(Location l:activity.getLocations()) {
                JsonObject jl = new JsonObject();
                jl.addProperty("lat", l.getLatitude());
                jl.addProperty("lon", l.getLongitude());
                jl.addProperty("alt", l.getAltitude());
                jl.addProperty("acc", l.getAccuracy());
                jl.addProperty("bea", l.getBearing());
                // Short keys are used for each location. Each must match its setter in
                // deserializeData, for example "ela" with setElapsedRealtimeNanos.
                jl.addProperty("ela", l.getElapsedRealtimeNanos());
                jl.addProperty("time", l.getTime());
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
    public EmptyBindingsJ deserializeSettings(JsonElement jsonElement) {
        return new EmptyBindingsJ();
    }

    @Override
    public StravaProvider.StravaData deserializeData(JsonElement jsonElement) {
        // These values are kept only when the JSON has neither an auth object nor a client_id key.
        String clientId = "YOUR_STRAVA_CLIENT_ID";
        String clientSecret = "YOUR_STRAVA_CLIENT_SECRET";
        String token = null;

        // Data with an "auth" object holds only the access token
        if (jsonElement.aeP().has("auth")) {
            token = jsonElement.aeP().iZ("auth").iW("access_token").aeI();
        } else if (jsonElement.aeP().has("client_id")) {
            // With client_id present, a JSON null for the id, the secret or the token becomes a
            // Java null.
            clientId = jsonElement.aeP().iW("client_id").aeO() ? null : jsonElement.aeP().iW("client_id").aeI();
            clientSecret = jsonElement.aeP().iW("client_secret").aeO() ? null : jsonElement.aeP().iW("client_secret").aeI();
            token = jsonElement.aeP().iW("access_token").aeO() ? null : jsonElement.aeP().iW("access_token").aeI();
        }

        ImmutableMap.Builder<String, StravaProvider.StravaActivity> paths = new ImmutableMap.Builder();
        Iterator<JsonElement> it = jsonElement.aeP().iY("paths").iterator();
        while(it.hasNext()) {
            JsonObject p = it.next().aeP();
            String uuid = p.iW("uuid").aeI();
            // An unknown mode name makes valueOf throw, so the whole load fails.
            TrackActivityModeField.MODE mode = TrackActivityModeField.MODE.valueOf(p.iW("mode").aeI());
            long startTime = p.iW("start_time").getAsLong();
            boolean uploaded = p.iW("uploaded").getAsBoolean();
            List<Location> locations = new ArrayList<>();
            Iterator<JsonElement> lit = p.iW("locations").aeQ().iterator();
            while(lit.hasNext()) {
                JsonObject l = lit.next().aeP();
                // The location provider name comes from the "pro" key.
                Location ll = new Location(l.iW("pro").aeI());
                ll.setAccuracy(l.iW("acc").aeJ());
                ll.setAltitude(l.iW("alt").aeJ());
                ll.setBearing(l.iW("bea").aeJ());
                ll.setLatitude(l.iW("lat").aeJ());
                ll.setLongitude(l.iW("lon").aeJ());
                ll.setElapsedRealtimeNanos(l.iW("ela").getAsLong());
                ll.setSpeed(l.iW("spe").aeJ());
                ll.setTime(l.iW("time").getAsLong());
                locations.add(ll);
            }
            // Already uploaded paths are not kept
            if (!uploaded) paths.put(uuid, new StravaProvider.StravaActivity(uuid, mode, locations, startTime, uploaded));
        }
        return new StravaProvider.StravaData(clientId, clientSecret, token, paths.abR());
    }
}
