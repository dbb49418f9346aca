/*
 * Converts LIFX LAN provider data to and from JSON and constructs the provider. Settings are not
 * persisted: serializeSettings gives JSON null and deserializeSettings a fresh default object.
 * Data is written as a "meta" object with version 1 plus a "lights" array with one object per
 * light. deserializeData reads the lights back into an immutable map keyed by MAC address.
 */
package io.selrera.actions.java.providers;

import com.google.common.collect.ImmutableMap;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.selrera.core.java.providers.ProviderSerializerAdapter;
import io.selrera.core.java.services.Executor;
import io.selrera.settings.java.providers.LifxLanProviderSettings;

public class LifxLanProviderSerializer extends ProviderSerializerAdapter<LifxLanProviderSettings, LifxLanProvider.LanData> {
    @Override
    public Executor.Provider.ProviderType getType() {
        return LifxLanProvider.Type.LIFX_LAN;
    }

    @Override
    public Executor.Provider<LifxLanProviderSettings, LifxLanProvider.LanData> construct(LifxLanProviderSettings settings, LifxLanProvider.LanData data, boolean disabled) {
        return new LifxLanProvider(settings, data, disabled);
    }

    @Override
    public JsonElement serializeSettings(LifxLanProviderSettings settings) {
        return JsonNull.INSTANCE;
    }

    @Override
    public JsonElement serializeData(LifxLanProvider.LanData data) {
        JsonObject o = new JsonObject();
        JsonObject meta = new JsonObject();
        meta.addProperty("version", Integer.valueOf(1));
        o.add("meta", meta);
        JsonArray lights = new JsonArray();
        // Entries are written in the map's iteration order. The map keys themselves are not
        // stored, since reading rebuilds them from "mac_address".
        for (LifxLanProvider.LanLight light : data.lights.values()) {
            JsonObject lightJson = new JsonObject();
            lightJson.addProperty("mac_address", light.macAddress);
            lightJson.addProperty("ip", light.ip);
            lightJson.addProperty("name", light.name);
            lightJson.addProperty("service", Integer.valueOf(light.service));
            lightJson.addProperty("port", Integer.valueOf(light.port));
            lights.add(lightJson);
        }
        o.add("lights", lights);
        return o;
    }

    @Override
    public LifxLanProviderSettings deserializeSettings(JsonElement settings) {
        return new LifxLanProviderSettings();
    }

    @Override
    public LifxLanProvider.LanData deserializeData(JsonElement data) {
        // A missing "meta" counts as version 0, which differs from the version 1 this class
        // writes. Input holding only a "lights" array and no meta therefore gives an empty map.
        int version;
        if (data.getAsJsonObject().has("meta")) {
            version = data.getAsJsonObject().getAsJsonObject("meta").get("version").getAsInt();
        } else {
            version = 0;
        }
        ImmutableMap.Builder<String, LifxLanProvider.LanLight> lights = new ImmutableMap.Builder<>();
        // other versions are not read and yield no lights
        if (version == 1) {
            for (JsonElement el : data.getAsJsonObject().getAsJsonArray("lights")) {
                JsonObject lightJson = el.getAsJsonObject();
                // Every field must be present and non-null, because get() on a missing key returns
                // null and the getAs call that follows then fails.
                LifxLanProvider.LanLight light = new LifxLanProvider.LanLight(
                        lightJson.get("mac_address").getAsString(),
                        lightJson.get("ip").getAsString(),
                        lightJson.get("name").getAsString(),
                        lightJson.get("service").getAsInt(),
                        lightJson.get("port").getAsInt()
                );
                // Duplicate MAC addresses make lights.build() throw, so the stored array needs one
                // entry per address.
                lights.put(light.macAddress, light);
            }
        }
        return new LifxLanProvider.LanData(lights.build());
    }
}
