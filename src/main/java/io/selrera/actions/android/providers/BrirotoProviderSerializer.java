/*
 * Converts Briroto provider settings and data to and from Gson trees, and rebuilds a
 * BrirotoProvider from the settings, data and disabled flag it is given; getType names the kind of
 * provider these trees belong to.
 */
package io.selrera.actions.android.providers;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.selrera.core.java.providers.ProviderSerializerAdapter;
import io.selrera.core.java.services.Executor;
import io.selrera.settings.android.alarm.BrirotoSettings;

/**
 * Settings hold nothing and are written as JSON null. The data is the enabled flag, read as false
 * when missing.
 */
public class BrirotoProviderSerializer extends ProviderSerializerAdapter<BrirotoSettings, BrirotoProvider.BrirotoData> {

    @Override
    public Executor.Provider.ProviderType getType() {
        return BrirotoProvider.Type.BRIROTO;
    }

    @Override
    public Executor.Provider<BrirotoSettings, BrirotoProvider.BrirotoData> construct(BrirotoSettings settings, BrirotoProvider.BrirotoData data, boolean disabled) {
        return new BrirotoProvider(settings, data, disabled);
    }

    @Override
    public JsonElement serializeSettings(BrirotoSettings settings) {
        return JsonNull.INSTANCE;
    }

    @Override
    public JsonElement serializeData(BrirotoProvider.BrirotoData data) {
        JsonObject serialized = new JsonObject();
        // Data is written as a one-key object, for example {"enabled":true}.
        serialized.addProperty("enabled", data.enabled);
        return serialized;
    }

    @Override
    public BrirotoSettings deserializeSettings(JsonElement jsonElement) {
        // The input is not read, so the JSON null written by serializeSettings comes back as a new
        // settings object.
        return new BrirotoSettings();
    }

    @Override
    public BrirotoProvider.BrirotoData deserializeData(JsonElement jsonElement) {
        JsonObject object = jsonElement.getAsJsonObject();
        // The has check runs first, so get is not called for a missing key: {} gives false and
        // {"enabled":true} gives true.
        return new BrirotoProvider.BrirotoData(object.has("enabled") && object.get("enabled").getAsBoolean());
    }
}
