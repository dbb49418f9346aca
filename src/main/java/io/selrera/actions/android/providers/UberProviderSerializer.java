/*
 * Converts UberProvider.UberData to and from a JSON object and builds UberProvider instances. It
 * reads two stored layouts: an older one with tokens nested under "auth", and the current flat one
 * with nullable client_id, client_secret, token and refresh_token. uber_installed is optional on
 * read and defaults to false. serializeData always writes the flat layout, so the older one is
 * only ever read.
 */
package io.selrera.actions.android.providers;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.selrera.core.java.providers.ProviderSerializerAdapter;
import io.selrera.core.java.services.Executor;
import io.selrera.settings.android.alarm.UberProviderSettings;

/**
 * Stores the Uber data as one JSON object. Settings are written as JSON null and read back as a
 * fresh UberProviderSettings.
 */
public class UberProviderSerializer extends ProviderSerializerAdapter<UberProviderSettings, UberProvider.UberData> {

    @Override
    public Executor.Provider.ProviderType getType() {
        return UberProvider.Type.UBER;
    }

    @Override
    public Executor.Provider<UberProviderSettings, UberProvider.UberData> construct(UberProviderSettings settings, UberProvider.UberData data, boolean disabled) {
        return new UberProvider(settings, data, disabled);
    }

    @Override
    public JsonElement serializeSettings(UberProviderSettings settings) {
        return JsonNull.INSTANCE;
    }

    @Override
    public JsonElement serializeData(UberProvider.UberData data) {
        // Gson's addProperty writes a null String as JSON null, which is why deserializeData
        // checks isJsonNull for each of these keys.
        JsonObject object = new JsonObject();
        object.addProperty("client_id", data.clientId);
        object.addProperty("client_secret", data.clientSecret);
        object.addProperty("token", data.token);
        object.addProperty("refresh_token", data.refreshToken);
        object.addProperty("uber_installed", data.uberInstalled);
        return object;
    }

    @Override
    public UberProviderSettings deserializeSettings(JsonElement element) {
        return new UberProviderSettings();
    }

    @Override
    public UberProvider.UberData deserializeData(JsonElement element) {
        String clientId;
        String clientSecret;
        String token;
        String refreshToken;

        // The layout is chosen by the presence of an "auth" key. An object with "auth" is never
        // read as the flat layout, even if it also has the flat keys.
        boolean isOld = element.getAsJsonObject().has("auth");

        if (isOld) {
            // Older format: only tokens were stored, the app's built-in client credentials are used
            JsonObject auth = element.getAsJsonObject().getAsJsonObject("auth");
            clientId = "YOUR_UBER_CLIENT_ID";
            clientSecret = "YOUR_UBER_CLIENT_SECRET";
            // Both tokens are required in the older layout. A missing key makes get return null
            // and the call fail.
            token = auth.get("token").getAsString();
            refreshToken = auth.get("refresh_token").getAsString();
        } else {
            // In the flat layout all four keys must be present, because get returns null for an
            // absent key. A JSON null value maps to a Java null, which the executer reads as not
            // authorized.
            clientId = element.getAsJsonObject().get("client_id").isJsonNull() ? null : element.getAsJsonObject().get("client_id").getAsString();
            clientSecret = element.getAsJsonObject().get("client_secret").isJsonNull() ? null : element.getAsJsonObject().get("client_secret").getAsString();
            token = element.getAsJsonObject().get("token").isJsonNull() ? null : element.getAsJsonObject().get("token").getAsString();
            refreshToken = element.getAsJsonObject().get("refresh_token").isJsonNull() ? null : element.getAsJsonObject().get("refresh_token").getAsString();
        }

        // A missing uber_installed key, as in the older layout, reads as false. The flag is
        // refreshed later by checkInstalled.
        boolean uberInstalled = (element.getAsJsonObject().has("uber_installed") && element.getAsJsonObject().get("uber_installed").getAsBoolean());


        return new UberProvider.UberData(clientId, clientSecret, token, refreshToken, uberInstalled);
    }
}
