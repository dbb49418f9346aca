/*
 * Stores the two install flags as shazam_free_installed and shazam_encore_installed; settings
 * carry nothing and are written as JSON null.
 */
package io.selrera.actions.android.providers;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.selrera.core.java.providers.ProviderSerializerAdapter;
import io.selrera.core.java.services.Executor;
import io.selrera.settings.android.alarm.ShazamSettings;

public class ShazamProviderSerializer extends ProviderSerializerAdapter<ShazamSettings, ShazamProvider.ShazamData> {

    @Override
    public Executor.Provider.ProviderType getType() {
        return ShazamProvider.Type.SHAZAM;
    }

    @Override
    public Executor.Provider<ShazamSettings, ShazamProvider.ShazamData> construct(ShazamSettings settings, ShazamProvider.ShazamData data, boolean disabled) {
        return new ShazamProvider(settings, data, disabled);
    }

    /**
     * Settings hold nothing to store; deserializeSettings ignores its input and returns fresh
     * settings.
     */
    @Override
    public JsonElement serializeSettings(ShazamSettings emptyBindings) { return JsonNull.INSTANCE; }

    @Override
    public JsonElement serializeData(ShazamProvider.ShazamData shazamData) {
        JsonObject serialized = new JsonObject();
        serialized.addProperty("shazam_free_installed", shazamData.freeInstalled);
        serialized.addProperty("shazam_encore_installed", shazamData.encoreInstalled);
        return serialized;
    }

    @Override
    public ShazamSettings deserializeSettings(JsonElement jsonElement) { return new ShazamSettings(); }

    @Override
    public ShazamProvider.ShazamData deserializeData(JsonElement jsonElement) {
        // A missing key yields false through the short-circuit instead of throwing. A present key
        // must hold a boolean-readable value.
        boolean freeInstalled = jsonElement.getAsJsonObject().has("shazam_free_installed") && jsonElement.getAsJsonObject().get("shazam_free_installed").getAsBoolean();
        boolean encoreInstalled = jsonElement.getAsJsonObject().has("shazam_encore_installed") && jsonElement.getAsJsonObject().get("shazam_encore_installed").getAsBoolean();
        return new ShazamProvider.ShazamData(freeInstalled, encoreInstalled);
    }
}
