/*
 * Converts Lightify provider data to and from a JSON tree and builds LightifyProvider instances.
 * serializeData writes an "auth" object with the client credentials and tokens, plus a "lights"
 * array. deserializeData reads the same layout back into a LightifyData whose lights are keyed by
 * id. Settings carry nothing here: they are written as JSON null and read back as a fresh default
 * LightifyProviderSettings, so only the data round-trips.
 */
package io.selrera.actions.java.providers;

import com.google.common.collect.ImmutableMap;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.selrera.core.java.providers.ProviderSerializerAdapter;
import io.selrera.core.java.services.Executor;
import io.selrera.settings.java.providers.LightifyProviderSettings;

public class LightifyProviderSerializer
        extends ProviderSerializerAdapter<LightifyProviderSettings, LightifyProvider.LightifyData> {

    @Override
    public Executor.Provider.ProviderType getType() {
        return LightifyProvider.Type.LIGHTIFY;
    }

    @Override
    public Executor.Provider<LightifyProviderSettings, LightifyProvider.LightifyData> construct(LightifyProviderSettings settings,
                                                                           LightifyProvider.LightifyData data, boolean disabled) {
        return new LightifyProvider(settings, data, disabled);
    }

    @Override
    public JsonElement serializeSettings(LightifyProviderSettings settings) {
        // The settings object is not inspected; every settings value serializes to the same JSON
        // null.
        return JsonNull.INSTANCE;
    }

    @Override
    public JsonElement serializeData(LightifyProvider.LightifyData data) {
        JsonObject rootJson = new JsonObject();
        {
            JsonObject authJson = new JsonObject();
            // Gson stores a null string as JSON null, so a missing credential or token is written
            // as null and deserializeData maps it back to null.
            authJson.addProperty("client_id", data.clientId);
            authJson.addProperty("client_secret", data.clientSecret);
            authJson.addProperty("access_token", data.token);
            authJson.addProperty("refresh_token", data.refreshToken);
            rootJson.add("auth", authJson);
        }
        {
            JsonArray lightsJson = new JsonArray();
            // Lights are written in the iteration order of the map values. The map key itself is
            // not written, because deserializeData rebuilds it from each light's id.
            for(io.selrera.actions.java.providers.LightifyProvider.Light light : data.lights.values()) {
                JsonObject lightJson = new JsonObject();
                lightJson.addProperty("id", light.id);
                lightJson.addProperty("name", light.name);
                lightJson.addProperty("firmware_version", light.firmwareVersion);
                lightJson.addProperty("manufacturer", light.manufacturer);
                lightJson.addProperty("model_name", light.model);
                lightsJson.add(lightJson);
            }
            rootJson.add("lights", lightsJson);
        }
        return rootJson;
    }

    @Override
    public LightifyProviderSettings deserializeSettings(JsonElement json) {
        // The input is ignored, which pairs with serializeSettings writing only JSON null.
        return new LightifyProviderSettings();
    }

    @Override
    public LightifyProvider.LightifyData deserializeData(JsonElement json) {
        // Without a stored client id the data is unauthorized and has no lights.
        JsonObject authJson = json.getAsJsonObject().getAsJsonObject("auth");
        // Only the presence of the client_id key decides the branch. A client_id that is present
        // but JSON null still enters it and yields a null clientId alongside whatever tokens and
        // lights are stored.
        if(authJson != null && authJson.has("client_id")) {
            String clientId;
            if(authJson.has("client_id") && !authJson.get("client_id").isJsonNull()) clientId = authJson.get("client_id").getAsString();
            else clientId = null;
            String clientSecret;
            if(authJson.has("client_secret") && !authJson.get("client_secret").isJsonNull()) clientSecret = authJson.get("client_secret").getAsString();
            else clientSecret = null;
            String accessToken;
            if(authJson.has("access_token") && !authJson.get("access_token").isJsonNull()) accessToken = authJson.get("access_token").getAsString();
            else accessToken = null;
            String refreshToken;
            if(authJson.has("refresh_token") && !authJson.get("refresh_token").isJsonNull()) refreshToken = authJson.get("refresh_token").getAsString();
            else refreshToken = null;
            ImmutableMap.Builder<String, LightifyProvider.Light> lightsBuilder = new ImmutableMap.Builder<>();
            // Once client_id is present, the "lights" array must exist and each entry must hold
            // non-null "id" and "name" strings, or this loop throws. The other three light fields
            // may be absent or null and become null.
            for(JsonElement lightJsonObject : json.getAsJsonObject().getAsJsonArray("lights")) {
                JsonObject lightJson = lightJsonObject.getAsJsonObject();
                LightifyProvider.Light light =
                        new LightifyProvider.Light(lightJson.get("id").getAsString(), lightJson.get("name").getAsString(),
                                lightJson.has("firmware_version") && !lightJson.get("firmware_version").isJsonNull() ? lightJson.get("firmware_version").getAsString() : null,
                                lightJson.has("manufacturer") && !lightJson.get("manufacturer").isJsonNull() ? lightJson.get("manufacturer").getAsString() : null,
                                lightJson.has("model_name") && !lightJson.get("model_name").isJsonNull() ? lightJson.get("model_name").getAsString() : null);
                // ImmutableMap.Builder.build rejects duplicate keys, so two stored lights sharing
                // an id make deserialization throw rather than keep one of them.
                lightsBuilder.put(light.id, light);
            }
            return new LightifyProvider.LightifyData(clientId, clientSecret, accessToken, refreshToken,
                    lightsBuilder.build());
        }
        return new LightifyProvider.LightifyData(null, null, null, null, ImmutableMap.of());
    }
}
