/*
 * Converts the activity-tracking provider's data to and from Gson trees; its settings carry
 * nothing and serialize as JSON null. Data becomes an object with client_id, client_secret,
 * access_token and a paths array. Each path keeps its uuid, mode name, start time, uploaded flag
 * and its locations, stored under short keys. Reading accepts either a nested auth object or the
 * flat keys written here, and drops paths already marked uploaded.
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
import io.selrera.settings.android.alarm.RunkeeperProviderSettings;
import io.selrera.settings.android.fields.TrackActivityModeField;

import java.util.ArrayList;
import java.util.Iterator;

public class RunkeeperProviderSerializer extends ProviderSerializerAdapter<RunkeeperProviderSettings, RunkeeperProvider.RunkeeperData> {
    @Override
    public Executor.Provider.ProviderType getType() {
        return RunkeeperProvider.Type.RUNKEEPER;
    }

    @Override
    public Executor.Provider<RunkeeperProviderSettings, RunkeeperProvider.RunkeeperData> construct(RunkeeperProviderSettings settings, RunkeeperProvider.RunkeeperData data, boolean disabled) {
        return new RunkeeperProvider(settings, data, disabled);
    }

    /**
     * Settings hold nothing to store, so JSON null is written and deserializeSettings ignores its
     * input.
     */
    @Override
    public JsonElement serializeSettings(RunkeeperProviderSettings emptyBindings) {
        return JsonNull.INSTANCE;
    }

    @Override
    public JsonElement serializeData(RunkeeperProvider.RunkeeperData runkeeperData) {
        JsonObject serialized = new JsonObject();
        // Gson's addProperty stores a null string as JSON null, which deserializeData turns back
        // into null.
        serialized.addProperty("client_id", runkeeperData.clientId);
        serialized.addProperty("client_secret", runkeeperData.clientSecret);
        serialized.addProperty("access_token", runkeeperData.token);

        JsonArray paths = new JsonArray();
        Iterator<RunkeeperProvider.RunkeeperPath> iterator = runkeeperData.paths.values().iterator();
        while (iterator.hasNext()) {
            RunkeeperProvider.RunkeeperPath path = iterator.next();
            JsonObject pathJson = new JsonObject();
            pathJson.addProperty("uuid", path.getUuid());
            pathJson.addProperty("mode", path.getMode().toString());
            pathJson.addProperty("start_time", path.getStartTime());
            pathJson.addProperty("uploaded", path.isUploaded());
            JsonArray locations = new JsonArray();
            for (Location location : path.getLocations()) {
                JsonObject locationJson = new JsonObject();
                locationJson.addProperty("lat", location.getLatitude());
                locationJson.addProperty("lon", location.getLongitude());
                locationJson.addProperty("alt", location.getAltitude());
                locationJson.addProperty("acc", location.getAccuracy());
                locationJson.addProperty("bea", location.getBearing());
                // Elapsed realtime nanos and wall-clock time are both stored; deserializeData
                // restores every field written here.
                locationJson.addProperty("ela", location.getElapsedRealtimeNanos());
                locationJson.addProperty("time", location.getTime());
                locationJson.addProperty("pro", location.getProvider());
                locationJson.addProperty("spe", location.getSpeed());
                locations.add(locationJson);
            }
            pathJson.add("locations", locations);
            paths.add(pathJson);
        }
        serialized.add("paths", paths);
        return serialized;
    }

    @Override
    public RunkeeperProviderSettings deserializeSettings(JsonElement jsonElement) {
        return new RunkeeperProviderSettings();
    }

    /**
     * Expects an object with a paths array. A missing paths key, a missing field inside a path or
     * location, or a mode name the enum lacks makes reading throw.
     */
    @Override
    public RunkeeperProvider.RunkeeperData deserializeData(JsonElement jsonElement) {
        // These fixed defaults are kept when the input has an auth object or no client_id key.
        String clientId = "YOUR_RUNKEEPER_CLIENT_ID";
        String clientSecret = "YOUR_RUNKEEPER_CLIENT_SECRET";
        String token = null;

        // With an auth object only the token is read from auth.access_token, and the client id and
        // secret keep their defaults.
        if (jsonElement.getAsJsonObject().has("auth")) {
            token = jsonElement.getAsJsonObject().getAsJsonObject("auth").get("access_token").getAsString();
        } else {
            // Flat form as written by serializeData. Once client_id is present, client_secret and
            // access_token must also be present, and each may be JSON null.
            if (jsonElement.getAsJsonObject().has("client_id")) {
                clientId = jsonElement.getAsJsonObject().get("client_id").isJsonNull() ? null : jsonElement.getAsJsonObject().get("client_id").getAsString();
                clientSecret = jsonElement.getAsJsonObject().get("client_secret").isJsonNull() ? null : jsonElement.getAsJsonObject().get("client_secret").getAsString();
                token = jsonElement.getAsJsonObject().get("access_token").isJsonNull() ? null : jsonElement.getAsJsonObject().get("access_token").getAsString();
            }
        }

        ImmutableMap.Builder<String, RunkeeperProvider.RunkeeperPath> builder = new ImmutableMap.Builder<>();
        for (JsonElement element : jsonElement.getAsJsonObject().getAsJsonArray("paths")) {
            JsonObject jsonObject = element.getAsJsonObject();
            String uuid = jsonObject.get("uuid").getAsString();
            // valueOf needs the exact name written by toString in serializeData and throws
            // IllegalArgumentException otherwise.
            TrackActivityModeField.MODE mode = TrackActivityModeField.MODE.valueOf(jsonObject.get("mode").getAsString());
            long startTime = jsonObject.get("start_time").getAsLong();
            boolean uploaded = jsonObject.get("uploaded").getAsBoolean();

            ArrayList<Location> locations = new ArrayList<>();
            JsonElement locationsJson = jsonObject.get("locations");
            for (JsonElement locationElement : locationsJson.getAsJsonArray()) {
                JsonObject locationJson = locationElement.getAsJsonObject();
                // The stored provider string becomes the Location's provider; the remaining fields
                // are set one by one.
                Location location = new Location(locationJson.get("pro").getAsString());
                location.setAccuracy(locationJson.get("acc").getAsFloat());
                location.setAltitude(locationJson.get("alt").getAsDouble());
                location.setBearing(locationJson.get("bea").getAsFloat());
                location.setLatitude(locationJson.get("lat").getAsDouble());
                location.setLongitude(locationJson.get("lon").getAsDouble());
                location.setElapsedRealtimeNanos(locationJson.get("ela").getAsLong());
                location.setSpeed(locationJson.get("spe").getAsFloat());
                location.setTime(locationJson.get("time").getAsLong());
                locations.add(location);
            }
            // Paths already uploaded are not kept
            if (!uploaded)
                builder.put(uuid, new RunkeeperProvider.RunkeeperPath(uuid, mode, locations, startTime, uploaded));
        }

        // ImmutableMap.Builder throws on build if two kept paths share a uuid.
        return new RunkeeperProvider.RunkeeperData(clientId, clientSecret, token, builder.build());
    }
}
