/*
 * Converts Spotify provider data to and from JSON for storage. Settings hold nothing: they
 * serialize as JSON null and deserialize as new default settings. Data is written as a flat object
 * with snake_case keys. Reading accepts that flat form or one with tokens and user id nested under
 * an "auth" object, in which case fixed client credentials are filled in.
 */
package io.selrera.actions.android.providers;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.selrera.core.java.providers.ProviderSerializerAdapter;
import io.selrera.core.java.services.Executor;
import io.selrera.settings.android.alarm.SpotifyProviderSettings;

public class SpotifyProviderSerializer extends ProviderSerializerAdapter<SpotifyProviderSettings, SpotifyProvider.SpotifyData> {

    @Override
    public io.selrera.core.java.services.Executor.Provider.ProviderType getType() {
        return SpotifyProvider.Type.SPOTIFY;
    }

    @Override
    public Executor.Provider<SpotifyProviderSettings, SpotifyProvider.SpotifyData> construct(SpotifyProviderSettings settings, SpotifyProvider.SpotifyData data, boolean disabled) {
        return new SpotifyProvider(settings, data, disabled);
    }

    @Override
    public JsonElement serializeSettings(SpotifyProviderSettings providerSettings) {
        // Settings are not stored, which deserializeSettings matches by returning defaults
        // regardless of input.
        return JsonNull.INSTANCE;
    }

    @Override
    public JsonElement serializeData(SpotifyProvider.SpotifyData providerData) {
        JsonObject jsonObject = new JsonObject();

        // Gson's addProperty writes a null string as JSON null, which deserializeData turns back
        // into Java null.
        jsonObject.addProperty("client_id", providerData.clientId);
        jsonObject.addProperty("client_secret", providerData.clientSecret);
        jsonObject.addProperty("access_token", providerData.accessToken);
        jsonObject.addProperty("refresh_token", providerData.refreshToken);
        jsonObject.addProperty("user_id", providerData.userId);
        jsonObject.addProperty("spotify_installed", providerData.spotifyInstalled);

        return jsonObject;
    }

    @Override
    public SpotifyProviderSettings deserializeSettings(JsonElement jsonElement) {
        return new SpotifyProviderSettings();
    }

    @Override
    public SpotifyProvider.SpotifyData deserializeData(JsonElement jsonElement) {
        String clientId, clientSecret, accessToken, refreshToken, userId;
        // In the auth form, access_token, refresh_token and user_id must all be present as
        // strings, and any stored client id and secret are ignored.
        if (jsonElement.getAsJsonObject().has("auth")) {
            // Tokens stored under "auth" use the built-in client credentials
            JsonObject auth = jsonElement.getAsJsonObject().getAsJsonObject("auth");

            clientId = "YOUR_SPOTIFY_CLIENT_ID";
            clientSecret = "YOUR_SPOTIFY_CLIENT_SECRET";
            accessToken = auth.get("access_token").getAsString();
            refreshToken = auth.get("refresh_token").getAsString();
            userId = auth.get("user_id").getAsString();
        } else {
            // Each key must be present; only its value may be JSON null, which maps to Java null.
            clientId = jsonElement.getAsJsonObject().get("client_id").isJsonNull() ? null : jsonElement.getAsJsonObject().get("client_id").getAsString();
            clientSecret = jsonElement.getAsJsonObject().get("client_secret").isJsonNull() ? null : jsonElement.getAsJsonObject().get("client_secret").getAsString();
            accessToken = jsonElement.getAsJsonObject().get("access_token").isJsonNull() ? null : jsonElement.getAsJsonObject().get("access_token").getAsString();
            refreshToken = jsonElement.getAsJsonObject().get("refresh_token").isJsonNull() ? null : jsonElement.getAsJsonObject().get("refresh_token").getAsString();
            userId = jsonElement.getAsJsonObject().get("user_id").isJsonNull() ? null : jsonElement.getAsJsonObject().get("user_id").getAsString();
        }

        // A missing key defaults to false, so data written without this flag reads as not
        // installed.
        boolean spotifyInstalled = jsonElement.getAsJsonObject().has("spotify_installed") && jsonElement.getAsJsonObject().get("spotify_installed").getAsBoolean();

        return new SpotifyProvider.SpotifyData(clientId, clientSecret, accessToken, refreshToken, userId, spotifyInstalled);
    }
}
