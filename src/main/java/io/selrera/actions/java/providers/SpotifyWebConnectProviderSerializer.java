/*
 * Converts the Spotify Web Connect provider to and from JSON. Settings carry nothing and are
 * written as JSON null, while credentials are written as an object with five snake_case string
 * properties, null values included. construct builds the provider from the deserialized settings,
 * credentials and disabled flag.
 */
package io.selrera.actions.java.providers;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.selrera.core.java.providers.ProviderSerializerAdapter;
import io.selrera.core.java.services.Executor;
import io.selrera.settings.java.providers.SpotifyWebConnectProviderSettings;

public class SpotifyWebConnectProviderSerializer extends ProviderSerializerAdapter<SpotifyWebConnectProviderSettings, SpotifyWebConnectProvider.Credentials> {
    @Override
    public Executor.Provider.ProviderType getType() {
        return SpotifyWebConnectProvider.Type.SPOTIFY_WEB_CONNECT;
    }

    @Override
    public JsonElement serializeSettings(SpotifyWebConnectProviderSettings settings) {
        return JsonNull.INSTANCE;
    }

    /**
     * The JSON is ignored, and default settings are returned whatever was stored.
     */
    @Override
    public SpotifyWebConnectProviderSettings deserializeSettings(JsonElement json) {
        return new SpotifyWebConnectProviderSettings();
    }

    /**
     * addProperty stores a null field as JSON null, so the object always has all five keys.
     * deserializeData depends on this.
     */
    @Override
    public JsonElement serializeData(SpotifyWebConnectProvider.Credentials data) {
        JsonObject obj = new JsonObject();
        obj.addProperty("client_id", data.clientId);
        obj.addProperty("client_secret", data.clientSecret);
        obj.addProperty("access_token", data.accessToken);
        obj.addProperty("refresh_token", data.refreshToken);
        obj.addProperty("user_name", data.userName);
        return obj;
    }

    @Override
    public SpotifyWebConnectProvider.Credentials deserializeData(JsonElement json) {
        // Every key must be present. A JSON null maps back to a Java null, while a missing key
        // makes get return null, and the isJsonNull call on it then throws a NullPointerException.
        String clientId = json.getAsJsonObject().get("client_id").isJsonNull() ? null : json.getAsJsonObject().get("client_id").getAsString();
        String clientSecret = json.getAsJsonObject().get("client_secret").isJsonNull() ? null : json.getAsJsonObject().get("client_secret").getAsString();
        String accessToken = json.getAsJsonObject().get("access_token").isJsonNull() ? null : json.getAsJsonObject().get("access_token").getAsString();
        String refreshToken = json.getAsJsonObject().get("refresh_token").isJsonNull() ? null : json.getAsJsonObject().get("refresh_token").getAsString();
        String userName = json.getAsJsonObject().get("user_name").isJsonNull() ? null : json.getAsJsonObject().get("user_name").getAsString();
        return new SpotifyWebConnectProvider.Credentials(clientId, clientSecret, accessToken, refreshToken, userName);
    }

    @Override
    public Executor.Provider<SpotifyWebConnectProviderSettings, SpotifyWebConnectProvider.Credentials> construct(SpotifyWebConnectProviderSettings settings, SpotifyWebConnectProvider.Credentials data, boolean disabled) {
        return new SpotifyWebConnectProvider(settings, data, disabled);
    }
}
