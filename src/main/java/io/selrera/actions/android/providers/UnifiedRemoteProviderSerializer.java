/*
 * Converts the installed flag of a UnifiedRemoteProvider to and from Gson JSON, and builds
 * providers of that type. Only the data is persisted. Settings serialize to JSON null and
 * deserialize to a fresh default object, so nothing in them survives a round trip. The flag round
 * trips through the single key unified_remote_installed: true is written as
 * {"unified_remote_installed":true} and reads back as true.
 */
package io.selrera.actions.android.providers;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.selrera.core.java.providers.ProviderSerializerAdapter;
import io.selrera.core.java.services.Executor;
import io.selrera.settings.android.alarm.UnifiedRemoteProviderSettings;

public class UnifiedRemoteProviderSerializer extends ProviderSerializerAdapter<UnifiedRemoteProviderSettings, UnifiedRemoteProvider.UnifiedRemoteData> {

    @Override
    public Executor.Provider.ProviderType getType() {
        return UnifiedRemoteProvider.Type.UNIFIED_REMOTE;
    }

    @Override
    public Executor.Provider<UnifiedRemoteProviderSettings, UnifiedRemoteProvider.UnifiedRemoteData> construct(UnifiedRemoteProviderSettings settings, UnifiedRemoteProvider.UnifiedRemoteData data, boolean disabled) {
        return new UnifiedRemoteProvider(settings, data, disabled);
    }

    @Override
    public JsonElement serializeSettings(UnifiedRemoteProviderSettings settings) {
        return JsonNull.INSTANCE;
    }

    @Override
    public JsonElement serializeData(UnifiedRemoteProvider.UnifiedRemoteData data) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("unified_remote_installed", data.installed);
        return jsonObject;
    }

    @Override
    public UnifiedRemoteProviderSettings deserializeSettings(JsonElement jsonElement) {
        return new UnifiedRemoteProviderSettings();
    }

    @Override
    public UnifiedRemoteProvider.UnifiedRemoteData deserializeData(JsonElement jsonElement) {
        boolean installed = false;
        // A missing key leaves the flag false, so an empty object reads as not installed.
        // getAsJsonObject throws IllegalStateException when the element is not a JSON object, and
        // that includes JSON null.
        if (jsonElement.getAsJsonObject().has("unified_remote_installed")) {
            installed = jsonElement.getAsJsonObject().get("unified_remote_installed").getAsBoolean();
        }
        return new UnifiedRemoteProvider.UnifiedRemoteData(installed);
    }
}
