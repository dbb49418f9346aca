/*
 * Supplies the JSON envelope that provider serializers share. serialize puts a "meta" object
 * holding version 2 beside a "provider" object holding the type name, the subclass's settings and
 * data output, and the disabled flag. deserialize reads the same shape back and hands the parts to
 * construct.
 */
package io.selrera.core.java.providers;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.selrera.core.Schema;
import io.selrera.core.java.services.Executor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ProviderSerializerAdapter<S extends Schema, D> implements ProviderSerializer<S, D> {

    private static final Logger logger = LoggerFactory.getLogger(ProviderSerializerAdapter.class);

    @Override
    public JsonElement serialize(Executor.Provider<S, D> provider) {
        JsonObject json = new JsonObject();

        JsonObject meta = new JsonObject();
        // deserialize rejects any other version, so a change to this layout needs the number
        // raised in both places.
        meta.addProperty("version", 2);
        json.add("meta", meta);

        JsonObject providerJson = new JsonObject();
        JsonElement settingsJson = serializeSettings(provider.getSettings());
        JsonElement dataJson = serializeData(provider.getData());
        providerJson.addProperty("type", provider.getType().toString());
        providerJson.add("settings", settingsJson);
        providerJson.add("data", dataJson);
        providerJson.addProperty("disabled", provider.isDisabled());
        json.add("provider", providerJson);

        return json;
    }

    @Override
    public Executor.Provider<S, D> deserialize(JsonElement jsonElement) {

        // Only the version and the provider's settings, data and disabled members are read. "type"
        // is ignored, so this serializer must already be the one for that type, for instance from
        // Registry.forType. If "meta" or "provider" is absent, Gson returns null and the chained
        // call throws a NullPointerException.
        JsonObject root = jsonElement.getAsJsonObject();
        int version = root.getAsJsonObject("meta").get("version").getAsInt();
        if (version != 2) {
            throw new RuntimeException("Unsupported version");
        }

        JsonObject providerJson = root.getAsJsonObject("provider");
        S settings = deserializeSettings(providerJson.get("settings"));
        D data = deserializeData(providerJson.get("data"));
        boolean disabled = providerJson.get("disabled").getAsBoolean();

        return construct(settings, data, disabled);
    }

    @Override
    public abstract D deserializeData(JsonElement jsonElement);

    @Override
    public abstract S deserializeSettings(JsonElement jsonElement);

    @Override
    public abstract Executor.Provider.ProviderType getType();

    @Override
    public abstract JsonElement serializeData(D data);

    @Override
    public abstract JsonElement serializeSettings(S settings);
}
