/*
 * Converts the saved host list to and from JSON. serializeData writes each HostConfig as an object
 * with host, port and password inside a "remotes" array, and deserializeData reads that array back
 * into an ImmutableMap keyed "host:port", the same key form the executer uses. Settings carry no
 * state: they are written as JSON null and read back as a fresh VLCProviderSettings.
 */
package io.selrera.actions.java.providers;

import com.google.common.collect.ImmutableMap;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.selrera.core.java.providers.ProviderSerializerAdapter;
import io.selrera.core.java.services.Executor;
import io.selrera.settings.java.providers.VLCProviderSettings;

public class VLCProviderSerializer extends ProviderSerializerAdapter<VLCProviderSettings, VLCProvider.HostsData> {

    @Override
    public Executor.Provider.ProviderType getType() {
        return VLCProvider.Type.VLC;
    }

    @Override
    public Executor.Provider<VLCProviderSettings, VLCProvider.HostsData> construct(VLCProviderSettings settings, VLCProvider.HostsData data, boolean disabled) {
        return new VLCProvider(settings, data, disabled);
    }

    @Override
    public JsonElement serializeSettings(VLCProviderSettings settings) {
        return JsonNull.INSTANCE;
    }

    @Override
    public JsonElement serializeData(VLCProvider.HostsData data) {
        JsonObject result = new JsonObject();
        JsonArray remotes = new JsonArray();
        for (VLCProvider.HostConfig config : data.hosts.values()) {
            JsonObject remote = new JsonObject();
            remote.addProperty("host", config.host);
            remote.addProperty("port", config.port);
            remote.addProperty("password", config.password);
            remotes.add(remote);
        }
        result.add("remotes", remotes);
        return result;
    }

    @Override
    public VLCProviderSettings deserializeSettings(JsonElement data) {
        return new VLCProviderSettings();
    }

    @Override
    public VLCProvider.HostsData deserializeData(JsonElement data) {
        ImmutableMap.Builder<String, VLCProvider.HostConfig> builder = new ImmutableMap.Builder<>();
        for (JsonElement element : data.getAsJsonObject().getAsJsonArray("remotes")) {
            JsonObject o = element.getAsJsonObject();
            VLCProvider.HostConfig config = new VLCProvider.HostConfig(o.get("host").getAsString(), o.get("port").getAsShort(), o.get("password").isJsonNull() ? null : o.get("password").getAsString());
            // Two entries with the same host and port make build throw, because ImmutableMap
            // rejects duplicate keys.
            builder.put(config.host + ":" + config.port, config);
        }
        return new VLCProvider.HostsData(builder.build());
    }
}
