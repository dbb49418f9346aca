/*
 * Stores YO settings as an object whose "api_key_field" member holds the action field's own JSON,
 * and restores it into a fresh WrappedFieldAction. YoData has no state, so it serializes to JSON
 * null and deserializes to a new instance whatever the input.
 */
package io.selrera.actions.java.providers;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.selrera.core.java.providers.ProviderSerializerAdapter;
import io.selrera.core.java.services.Executor;
import io.selrera.settings.java.providers.WrappedFieldAction;

public class YoProviderSerializer extends ProviderSerializerAdapter<WrappedFieldAction, YoProvider.YoData> {
    @Override
    public Executor.Provider.ProviderType getType() {
        return YoProvider.Type.YO;
    }

    @Override
    public Executor.Provider<WrappedFieldAction, YoProvider.YoData> construct(WrappedFieldAction settings, YoProvider.YoData data, boolean disabled) {
        return new YoProvider(settings, data, disabled);
    }

    @Override
    public JsonElement serializeSettings(WrappedFieldAction settings) {
        JsonObject result = new JsonObject();
        result.add("api_key_field", settings.getActionField().toJson());
        return result;
    }

    @Override
    public JsonElement serializeData(YoProvider.YoData data) {
        return JsonNull.INSTANCE;
    }

    /**
     * The root must be an object with an "api_key_field" object member; fromJson loads it into the
     * field of a newly made settings instance.
     */
    @Override
    public WrappedFieldAction deserializeSettings(JsonElement json) {
        WrappedFieldAction settings = new WrappedFieldAction();
        settings.getActionField().fromJson(json.getAsJsonObject().getAsJsonObject("api_key_field"));
        return settings;
    }

    /**
     * Ignores the input, because YoData holds nothing to restore.
     */
    @Override
    public YoProvider.YoData deserializeData(JsonElement json) {
        return new YoProvider.YoData();
    }
}
