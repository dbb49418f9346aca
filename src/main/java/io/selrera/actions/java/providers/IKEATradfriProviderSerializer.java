/*
 * Converts IKEA Tradfri provider data to and from JSON and builds the provider from settings and
 * data. Settings carry nothing here: they serialize to JSON null and deserialize to a fresh
 * default settings object. Data becomes a JSON array with one object per gateway. Each gateway
 * object holds its connection fields and a nested "lights" array. deserializeData reads that same
 * shape back into immutable maps keyed by gateway "mac" value and by item id.
 */
package io.selrera.actions.java.providers;

import com.google.common.collect.ImmutableMap;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.selrera.core.java.providers.ProviderSerializerAdapter;
import io.selrera.core.java.services.Executor;
import io.selrera.settings.java.providers.IKEATradfriSettings;

public class IKEATradfriProviderSerializer extends ProviderSerializerAdapter<IKEATradfriSettings, IKEATradfriProvider.ProviderData> {
    @Override
    public Executor.Provider.ProviderType getType() {
        return IKEATradfriProvider.Type.IKEA_TRADFRI;
    }

    @Override
    public JsonElement serializeSettings(IKEATradfriSettings settings) {
        return JsonNull.INSTANCE;
    }

    @Override
    public Executor.Provider<IKEATradfriSettings, IKEATradfriProvider.ProviderData> construct(IKEATradfriSettings settings, IKEATradfriProvider.ProviderData data, boolean disabled) {
        return new IKEATradfriProvider(settings, data, disabled);
    }

    @Override
    public JsonElement serializeData(IKEATradfriProvider.ProviderData providerData) {
        JsonArray array = new JsonArray();
        for (IKEATradfriProvider.Gateway gw : providerData.gateways.values()) {
            JsonObject o = new JsonObject();
            o.addProperty("mac", gw.deviceId);
            o.addProperty("ip", gw.ip);
            o.addProperty("name", gw.name);
            o.addProperty("port", Integer.valueOf(gw.port));
            o.addProperty("uuid", gw.uuid);
            o.addProperty("psk", gw.secret);
            o.addProperty("securitycode", gw.firmware);
            JsonArray lights = new JsonArray();
            for (IKEATradfriProvider.Item item : gw.items.values()) {
                JsonObject light = new JsonObject();
                light.addProperty("id", item.id);
                light.addProperty("name", item.name);
                if (item instanceof IKEATradfriProvider.SimpleItem) {
                    light.addProperty("type", "smartplug");
                } else {
                    light.addProperty("type", "light");
                }
                lights.add(light);
            }
            o.add("lights", lights);
            array.add(o);
        }
        return array;
    }

    @Override
    public IKEATradfriSettings deserializeSettings(JsonElement settings) {
        return new IKEATradfriSettings();
    }

    @Override
    public IKEATradfriProvider.ProviderData deserializeData(JsonElement dataJson) {
        ImmutableMap.Builder<String, IKEATradfriProvider.Gateway> dir = new ImmutableMap.Builder<>();
        for (JsonElement gatewayElement : dataJson.getAsJsonArray()) {
            JsonObject o = gatewayElement.getAsJsonObject();
            ImmutableMap.Builder<String, IKEATradfriProvider.Item> items = new ImmutableMap.Builder<>();
            for (JsonElement lightElement : o.getAsJsonArray("lights")) {
                JsonObject light = lightElement.getAsJsonObject();
                IKEATradfriProvider.Item item;
                // A missing "type" counts as a light, so entries without the tag load as a plain
                // Item.
                if (light.has("type") && light.get("type").getAsString().equals("smartplug")) {
                    item = new IKEATradfriProvider.SimpleItem(
                            light.get("id").getAsString(),
                            light.get("name").getAsString()
                    );
                } else {
                    item = new IKEATradfriProvider.Item(
                            light.get("id").getAsString(),
                            light.get("name").getAsString()
                    );
                }
                // Guava's builder rejects duplicate keys when build() is called, so two lights
                // with the same id under one gateway make loading fail.
                items.put(item.id, item);
            }
            // "uuid" and "psk" must be present but may be JSON null, which gives null.
            // "securitycode" may also be absent altogether, which likewise gives null.
            IKEATradfriProvider.Gateway gw = new IKEATradfriProvider.Gateway(
                    o.get("mac").getAsString(),
                    o.get("ip").getAsString(),
                    o.get("port").getAsInt(),
                    o.get("name").getAsString(),
                    o.get("uuid").isJsonNull() ? null : o.get("uuid").getAsString(),
                    o.get("psk").isJsonNull() ? null : o.get("psk").getAsString(),
                    (!o.has("securitycode") || o.get("securitycode").isJsonNull()) ? null : o.get("securitycode").getAsString(),
                    items.build()
            );
            // Gateways are keyed by their "mac" value, and a repeated value makes dir.build()
            // throw.
            dir.put(gw.deviceId, gw);
        }
        return new IKEATradfriProvider.ProviderData(dir.build());
    }
}
