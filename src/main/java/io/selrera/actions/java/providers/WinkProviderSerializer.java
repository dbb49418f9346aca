/*
 * Maps WinkData to a flat JSON object holding client_id, client_secret, access_token,
 * refresh_token and a scenes array of id and name objects, and reads it back into an id-keyed map.
 * Settings hold nothing, so they serialize to JSON null and deserialize to a new
 * WinkProviderSettings. deserializeData also accepts an older layout whose tokens sit in an "auth"
 * object.
 */
package io.selrera.actions.java.providers;

import com.google.common.collect.ImmutableMap;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.selrera.core.java.providers.ProviderSerializerAdapter;
import io.selrera.core.java.services.Executor;
import io.selrera.settings.java.providers.WinkProviderSettings;

public class WinkProviderSerializer extends ProviderSerializerAdapter<WinkProviderSettings, WinkProvider.WinkData> {
    @Override
    public Executor.Provider.ProviderType getType() {
        return WinkProvider.Type.WINK;
    }

    @Override
    public Executor.Provider<WinkProviderSettings, WinkProvider.WinkData> construct(WinkProviderSettings settings, WinkProvider.WinkData data, boolean disabled) {
        return new WinkProvider(settings, data, disabled);
    }

    @Override
    public JsonElement serializeSettings(WinkProviderSettings settings) {
        return JsonNull.INSTANCE;
    }

    /**
     * Gson stores a null string value as JSON null, so null credentials are written as JSON null;
     * deserializeData's isJsonNull checks turn them back into null.
     */
    @Override
    public JsonElement serializeData(WinkProvider.WinkData data) {
        JsonObject result = new JsonObject();
        result.addProperty("client_id", data.clientId);
        result.addProperty("client_secret", data.clientSecret);
        result.addProperty("access_token", data.accessToken);
        result.addProperty("refresh_token", data.refreshToken);
        JsonArray scenes = new JsonArray();
        // Scenes are written as an array of values; each map key is rebuilt on load from the
        // scene's id.
        for (WinkProvider.WinkScene scene : data.scenes.values()) {
            JsonObject sceneObject = new JsonObject();
            sceneObject.addProperty("id", scene.id);
            sceneObject.addProperty("name", scene.name);
            scenes.add(sceneObject);
        }
        result.add("scenes", scenes);
        return result;
    }

    @Override
    public WinkProviderSettings deserializeSettings(JsonElement json) {
        return new WinkProviderSettings();
    }

    @Override
    public WinkProvider.WinkData deserializeData(JsonElement json) {
        final String clientId;
        final String clientSecret;
        final String accessToken;
        final String refreshToken;
        // The format is chosen by whether an "auth" member exists; in that layout both tokens must
        // be present and non-null, or the read throws.
        if (json.getAsJsonObject().has("auth")) {
            // Older format stored only the tokens; use the built-in client credentials
            JsonObject auth = json.getAsJsonObject().getAsJsonObject("auth");
            clientId = "YOUR_WINK_CLIENT_ID";
            clientSecret = "YOUR_WINK_CLIENT_SECRET";
            accessToken = auth.get("access_token").getAsString();
            refreshToken = auth.get("refresh_token").getAsString();
        } else {
            // In the current layout all four keys must be present; a JSON null becomes a Java
            // null, while a missing key makes get return null and the isJsonNull call throw.
            clientId = json.getAsJsonObject().get("client_id").isJsonNull() ? null : json.getAsJsonObject().get("client_id").getAsString();
            clientSecret = json.getAsJsonObject().get("client_secret").isJsonNull() ? null : json.getAsJsonObject().get("client_secret").getAsString();
            accessToken = json.getAsJsonObject().get("access_token").isJsonNull() ? null : json.getAsJsonObject().get("access_token").getAsString();
            refreshToken = json.getAsJsonObject().get("refresh_token").isJsonNull() ? null : json.getAsJsonObject().get("refresh_token").getAsString();
        }
        ImmutableMap.Builder<String, WinkProvider.WinkScene> scenes =
                new ImmutableMap.Builder<>();
        // The scenes array is read in both layouts, so old data must carry it too; a missing array
        // makes the loop throw a NullPointerException.
        for (JsonElement scene : json.getAsJsonObject().getAsJsonArray("scenes")) {
            WinkProvider.WinkScene winkScene =
                    new WinkProvider.WinkScene(scene.getAsJsonObject().get("id").getAsString(), scene.getAsJsonObject().get("name").getAsString());
            // Two scenes with the same id make scenes.build throw IllegalArgumentException, and
            // the whole load fails.
            scenes.put(winkScene.id, winkScene);
        }
        return new WinkProvider.WinkData(clientId, clientSecret, accessToken, refreshToken, scenes.build());
    }
}
