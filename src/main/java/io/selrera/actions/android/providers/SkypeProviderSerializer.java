/*
 * Stores the single installed flag under skype_installed; settings carry nothing and are written
 * as JSON null.
 */
package io.selrera.actions.android.providers;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.selrera.core.java.providers.ProviderSerializerAdapter;
import io.selrera.core.java.services.Executor;
import io.selrera.settings.android.alarm.SkypeSettings;

public class SkypeProviderSerializer extends ProviderSerializerAdapter<SkypeSettings, SkypeProvider.SkypeData> {
    @Override
    public Executor.Provider.ProviderType getType() {
        return SkypeProvider.Type.SKYPE;
    }

    @Override
    public Executor.Provider<SkypeSettings, SkypeProvider.SkypeData> construct(SkypeSettings settings, SkypeProvider.SkypeData data, boolean disabled) {
        return new SkypeProvider(settings, data, disabled);
    }

    /**
     * deserializeSettings ignores its input and returns fresh settings to match this empty output.
     */
    @Override
    public JsonElement serializeSettings(SkypeSettings emptyBindings) { return JsonNull.INSTANCE; }

    @Override
    public JsonElement serializeData(SkypeProvider.SkypeData data) {
        JsonObject serialized = new JsonObject();
        serialized.addProperty("skype_installed", data.installed);
        return serialized;
    }

    @Override
    public SkypeSettings deserializeSettings(JsonElement jsonElement) { return new SkypeSettings(); }

    @Override
    public SkypeProvider.SkypeData deserializeData(JsonElement jsonElement) {
        // A missing skype_installed key reads as false through the short-circuit instead of
        // throwing.
        boolean installed = jsonElement.getAsJsonObject().has("skype_installed") && jsonElement.getAsJsonObject().get("skype_installed").getAsBoolean();
        return new SkypeProvider.SkypeData(installed);
    }
}
