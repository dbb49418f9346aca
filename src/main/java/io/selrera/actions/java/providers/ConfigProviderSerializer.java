/*
 * Converts ConfigProvider.ConfigData to {"configs":[{"id","name","config"}]} and back, and builds
 * ConfigProvider instances for the CONFIG type. The button configuration itself is handed to
 * ButtonConfigJson in both directions. Settings are not stored: JSON null is written, and a new
 * ConfigSettings is returned on load.
 */
package io.selrera.actions.java.providers;

import com.google.common.collect.ImmutableMap;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.selrera.core.java.providers.ProviderSerializerAdapter;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Manager;
import io.selrera.services.java.ButtonConfigJson;
import io.selrera.settings.java.providers.ConfigSettings;

public class ConfigProviderSerializer extends ProviderSerializerAdapter<ConfigSettings, ConfigProvider.ConfigData> {
    @Override
    public Executor.Provider.ProviderType getType() {
        return ConfigProvider.Type.CONFIG;
    }

    @Override
    public Executor.Provider<ConfigSettings, ConfigProvider.ConfigData> construct(ConfigSettings settings, ConfigProvider.ConfigData data, boolean disabled) {
        return new ConfigProvider(settings, data, disabled);
    }

    @Override
    public JsonElement serializeSettings(ConfigSettings settings) {
        return JsonNull.INSTANCE;
    }

    @Override
    public JsonElement serializeData(ConfigProvider.ConfigData data) {
        JsonArray configs = new JsonArray();
        for (ConfigProvider.Config2 c : data.configs.values()) {
            JsonObject obj = new JsonObject();

            obj.addProperty("id", c.getId());
            obj.addProperty("name", c.getName());
            // Written as the nested JSON element produced by ButtonConfigJson, not as a string, so
            // records saved here take the non-primitive branch on load.
            obj.add("config", ButtonConfigJson.serializeButtons(c.getConfig()));

            configs.add(obj);
        }
        JsonObject res = new JsonObject();
        res.add("configs", configs);
        return res;
    }

    @Override
    public ConfigSettings deserializeSettings(JsonElement elem) {
        return new ConfigSettings();
    }

    @Override
    public ConfigProvider.ConfigData deserializeData(JsonElement elem) {
        ImmutableMap.Builder<String, ConfigProvider.Config2> builder = new ImmutableMap.Builder<>();

        // Requires an object with a "configs" array. A missing id, name or config field leads to a
        // NullPointerException that aborts the whole load.
        for (JsonElement obj : elem.getAsJsonObject().getAsJsonArray("configs")) {
            JsonElement configElem = obj.getAsJsonObject().get("config");
            // the config may be stored as a JSON-encoded string
            if (configElem.isJsonPrimitive()) {
                // A primitive that is not valid JSON text makes JsonParser throw, which fails the
                // load.
                configElem = new JsonParser().parse(configElem.getAsString());
            }
            Manager.Properties buttonConfig = ButtonConfigJson.deserializeButtons(configElem);
            ConfigProvider.Config2 config2 = new ConfigProvider.Config2(
                    obj.getAsJsonObject().get("id").getAsString(),
                    obj.getAsJsonObject().get("name").getAsString(),
                    buttonConfig
            );
            // Keyed by the stored id; a repeated id makes build throw IllegalArgumentException.
            builder.put(config2.getId(), config2);
        }

        return new ConfigProvider.ConfigData(builder.build());
    }
}
