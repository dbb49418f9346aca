package io.selrera.actions.java.providers;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.selrera.core.java.providers.ProviderSerializerAdapter;
import io.selrera.core.java.services.Executor;
import io.selrera.settings.java.providers.SmartThingsProviderSettings;

/**
 * The SmartThings provider holds neither settings nor data: only its row (type and disabled flag) is kept.
 */
public class SmartThingsProviderSerializer extends ProviderSerializerAdapter<SmartThingsProviderSettings, SmartThingsProvider.SmartThingsData> {
    @Override
    public Executor.Provider.ProviderType getType() {
        return SmartThingsProvider.Type.SMARTTHINGS;
    }

    @Override
    public Executor.Provider<SmartThingsProviderSettings, SmartThingsProvider.SmartThingsData> construct(SmartThingsProviderSettings settings, SmartThingsProvider.SmartThingsData data, boolean disabled) {
        return new SmartThingsProvider(settings, data, disabled);
    }

    @Override
    public JsonElement serializeSettings(SmartThingsProviderSettings settings) {
        return JsonNull.INSTANCE;
    }

    @Override
    public JsonElement serializeData(SmartThingsProvider.SmartThingsData data) {
        return new JsonObject();
    }

    @Override
    public SmartThingsProviderSettings deserializeSettings(JsonElement json) {
        return new SmartThingsProviderSettings();
    }

    @Override
    public SmartThingsProvider.SmartThingsData deserializeData(JsonElement json) {
        return new SmartThingsProvider.SmartThingsData();
    }
}
