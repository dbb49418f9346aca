/*
 * Converts AppleTVDeviceData to and from JSON of the form
 * {"devices":[{"id","address","name"},...]} and builds AppleTVProvider instances for the APPLE_TV
 * type. Settings carry no stored state: they are written as JSON null and read back as a new
 * AppleTVSettings whatever the input.
 */
package io.selrera.actions.java.providers;

import com.google.common.collect.ImmutableMap;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.selrera.core.java.providers.ProviderSerializerAdapter;
import io.selrera.core.java.services.Executor;
import io.selrera.settings.java.providers.AppleTVSettings;

public class AppleTVProviderSerializer extends ProviderSerializerAdapter<AppleTVSettings, AppleTVProvider.AppleTVDeviceData> {
    @Override
    public Executor.Provider.ProviderType getType() {
        return AppleTVProvider.Type.APPLE_TV;
    }

    @Override
    public Executor.Provider<AppleTVSettings, AppleTVProvider.AppleTVDeviceData> construct(AppleTVSettings settings, AppleTVProvider.AppleTVDeviceData data, boolean disabled) {
        return new AppleTVProvider(settings, data, disabled);
    }

    @Override
    public JsonElement serializeSettings(AppleTVSettings settings) {
        return JsonNull.INSTANCE;
    }

    @Override
    public JsonElement serializeData(AppleTVProvider.AppleTVDeviceData data) {
        JsonObject res = new JsonObject();

        JsonArray devices = new JsonArray();
        // Devices are written in the map's iteration order; the map keys themselves are not
        // written. A null name becomes JSON null through Gson's addProperty, which the isJsonNull
        // check in deserializeData turns back into null.
        for (AppleTVProvider.AppleTVDevice device : data.devices.values()) {
            JsonObject obj = new JsonObject();

            obj.addProperty("id", device.id);
            obj.addProperty("address", device.address);
            obj.addProperty("name", device.name);

            devices.add(obj);
        }
        res.add("devices", devices);

        return res;
    }

    @Override
    public AppleTVSettings deserializeSettings(JsonElement elem) {
        return new AppleTVSettings();
    }

    @Override
    public AppleTVProvider.AppleTVDeviceData deserializeData(JsonElement elem) {
        ImmutableMap.Builder<String, AppleTVProvider.AppleTVDevice> builder = new ImmutableMap.Builder<>();

        // Requires an object with a "devices" array. A missing id or address field makes get
        // return null, and the following getAsString throws a NullPointerException that aborts the
        // load.
        for (JsonElement deviceElem : elem.getAsJsonObject().getAsJsonArray("devices")) {
            AppleTVProvider.AppleTVDevice device = new AppleTVProvider.AppleTVDevice(
                    deviceElem.getAsJsonObject().get("id").getAsString(),
                    deviceElem.getAsJsonObject().get("address").getAsString(),
                    deviceElem.getAsJsonObject().get("name").isJsonNull()? null : deviceElem.getAsJsonObject().get("name").getAsString()
            );
            // Entries are keyed by id. Two devices with the same id make
            // ImmutableMap.Builder.build throw IllegalArgumentException, which fails the whole
            // load.
            builder.put(device.id, device);
        }

        return new AppleTVProvider.AppleTVDeviceData(builder.build());
    }
}
