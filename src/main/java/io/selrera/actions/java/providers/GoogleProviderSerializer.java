/*
 * Converts GoogleProvider data to and from JSON. The four credential strings are written as a flat
 * object. They are read back either from that shape or from an object that holds the tokens under
 * "auth". Settings are not persisted: serializeSettings writes JSON null, and deserializeSettings
 * returns default settings whatever its input.
 */
package io.selrera.actions.java.providers;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.selrera.core.java.providers.ProviderSerializerAdapter;
import io.selrera.core.java.services.Executor;
import io.selrera.settings.java.providers.GoogleProviderSettings;

public class GoogleProviderSerializer extends ProviderSerializerAdapter<GoogleProviderSettings, GoogleProvider.Credentials> {
    @Override
    public Executor.Provider.ProviderType getType() {
        return GoogleProvider.Type.GOOGLE;
    }

    @Override
    public Executor.Provider<GoogleProviderSettings, GoogleProvider.Credentials> construct(GoogleProviderSettings settings, GoogleProvider.Credentials data, boolean disabled) {
        return new GoogleProvider(settings, data, disabled);
    }

    @Override
    public JsonElement serializeSettings(GoogleProviderSettings settings) {
        return JsonNull.INSTANCE;
    }

    @Override
    public JsonElement serializeData(GoogleProvider.Credentials data) {
        JsonObject object = new JsonObject();
        object.addProperty("client_id", data.clientId);
        object.addProperty("client_secret", data.clientSecret);
        // The access token is stored under "token", unlike the Eon serializer's "access_token".
        // deserializeData reads this same key in both branches.
        object.addProperty("token", data.token);
        object.addProperty("refresh_token", data.refreshToken);
        return object;
    }

    @Override
    public GoogleProviderSettings deserializeSettings(JsonElement element) {
        return new GoogleProviderSettings();
    }

    @Override
    public GoogleProvider.Credentials deserializeData(JsonElement element) {
        String clientId, clientSecret, token, refreshToken;
        // In the auth shape, both token fields must be present as strings. In the flat shape all
        // four keys must exist, and JSON null becomes Java null, so a signed-out provider saved
        // with nulls loads back unchanged.
        if (element.getAsJsonObject().has("auth")) {
            // Tokens nested under "auth" are paired with the built-in client credentials
            JsonObject auth = element.getAsJsonObject().getAsJsonObject("auth");
            clientId = "YOUR_GOOGLE_CLIENT_ID";
            clientSecret = "YOUR_GOOGLE_CLIENT_SECRET";
            token = auth.get("token").getAsString();
            refreshToken = auth.get("refresh_token").getAsString();
        } else {
            clientId = element.getAsJsonObject().get("client_id").isJsonNull() ? null : element.getAsJsonObject().get("client_id").getAsString();
            clientSecret = element.getAsJsonObject().get("client_secret").isJsonNull() ? null : element.getAsJsonObject().get("client_secret").getAsString();
            token = element.getAsJsonObject().get("token").isJsonNull() ? null : element.getAsJsonObject().get("token").getAsString();
            refreshToken = element.getAsJsonObject().get("refresh_token").isJsonNull() ? null : element.getAsJsonObject().get("refresh_token").getAsString();
        }
        return new GoogleProvider.Credentials(clientId, clientSecret, token, refreshToken);
    }
}
