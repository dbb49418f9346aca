/*
 * Converts Twitter provider state to and from Gson JSON for ProviderSerializerAdapter.
 * serializeData flattens the four credential strings into one object under snake_case keys, and
 * deserializeData reads the same keys back through the string helper. Settings hold nothing, so
 * they are written as JSON null and rebuilt as a fresh TwitterProviderSettings whatever element is
 * passed. construct then joins settings, credentials and the disabled flag into a TwitterProvider.
 */
package io.selrera.actions.java.providers;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.selrera.core.java.providers.ProviderSerializerAdapter;
import io.selrera.core.java.services.Executor;
import io.selrera.settings.java.providers.TwitterProviderSettings;

/**
 * Only the credentials are stored. A null value is written as JSON null and read back as null.
 */
public class TwitterProviderSerializer extends ProviderSerializerAdapter<TwitterProviderSettings, TwitterProvider.Credentials> {
    @Override
    public Executor.Provider.ProviderType getType() {
        return TwitterProvider.Type.TWITTER;
    }

    @Override
    public Executor.Provider<TwitterProviderSettings, TwitterProvider.Credentials> construct(TwitterProviderSettings settings, TwitterProvider.Credentials data, boolean disabled) {
        return new TwitterProvider(settings, data, disabled);
    }

    @Override
    public JsonElement serializeSettings(TwitterProviderSettings settings) {
        return JsonNull.INSTANCE;
    }

    @Override
    public JsonElement serializeData(TwitterProvider.Credentials data) {
        JsonObject object = new JsonObject();
        object.addProperty("client_id", data.clientId);
        object.addProperty("client_secret", data.clientSecret);
        object.addProperty("token", data.token);
        object.addProperty("token_secret", data.tokenSecret);
        return object;
    }

    @Override
    public TwitterProviderSettings deserializeSettings(JsonElement element) {
        return new TwitterProviderSettings();
    }

    @Override
    public TwitterProvider.Credentials deserializeData(JsonElement element) {
        // Gson's getAsJsonObject throws IllegalStateException when the stored element is not a
        // JSON object.
        JsonObject object = element.getAsJsonObject();
        return new TwitterProvider.Credentials(string(object, "client_id"), string(object, "client_secret"), string(object, "token"), string(object, "token_secret"));
    }

    private static String string(JsonObject object, String key) {
        // Missing keys and JSON nulls both become null: {"client_id":"a"} gives clientId "a" and
        // null for the other three fields.
        return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : null;
    }
}
