package io.selrera.actions.java.providers;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.selrera.core.java.providers.ProviderSerializerAdapter;
import io.selrera.core.java.services.Executor;
import io.selrera.settings.java.providers.TrafiklabProviderSettings;

/**
 * The provider stores nothing: settings are written as JSON null and data as an empty object.
 */
public class TrafiklabProviderSerializer extends ProviderSerializerAdapter<TrafiklabProviderSettings, TrafiklabProvider.TrafiklabData> {
    @Override
    public Executor.Provider.ProviderType getType() {
        return TrafiklabProvider.Type.TRAFIKLAB;
    }

    @Override
    public Executor.Provider<TrafiklabProviderSettings, TrafiklabProvider.TrafiklabData> construct(TrafiklabProviderSettings settings, TrafiklabProvider.TrafiklabData data, boolean disabled) {
        return new TrafiklabProvider(settings, data, disabled);
    }

    @Override
    public JsonElement serializeSettings(TrafiklabProviderSettings settings) {
        return JsonNull.INSTANCE;
    }

    @Override
    public JsonElement serializeData(TrafiklabProvider.TrafiklabData data) {
        return new JsonObject();
    }

    @Override
    public TrafiklabProviderSettings deserializeSettings(JsonElement json) {
        return new TrafiklabProviderSettings();
    }

    @Override
    public TrafiklabProvider.TrafiklabData deserializeData(JsonElement json) {
        return new TrafiklabProvider.TrafiklabData();
    }
}
