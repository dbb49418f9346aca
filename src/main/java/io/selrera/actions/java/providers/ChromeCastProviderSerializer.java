/*
 * Turns ChromeCastDeviceData into {"devices":[{"address","name"},...]} and back, and builds
 * ChromeCastProvider instances for the CHROME_CAST type. Settings hold no stored state:
 * serializeSettings writes JSON null, and deserializeSettings ignores its input and returns a new
 * ChromeCastSettings.
 */
package io.selrera.actions.java.providers;

import com.google.common.collect.ImmutableMap;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.selrera.core.java.providers.ProviderSerializerAdapter;
import io.selrera.core.java.services.Executor;
import io.selrera.settings.java.providers.ChromeCastSettings;

public class ChromeCastProviderSerializer extends ProviderSerializerAdapter<ChromeCastSettings, ChromeCastProvider.ChromeCastDeviceData> {
    @Override
    public Executor.Provider.ProviderType getType() {
        return ChromeCastProvider.Type.CHROME_CAST;
    }

    @Override
    public Executor.Provider<ChromeCastSettings, ChromeCastProvider.ChromeCastDeviceData> construct(ChromeCastSettings settings, ChromeCastProvider.ChromeCastDeviceData data, boolean disabled) {
        return new ChromeCastProvider(settings, data, disabled);
    }

    @Override
    public JsonElement serializeSettings(ChromeCastSettings settings) {
        return JsonNull.INSTANCE;
    }

    @Override
    public JsonElement serializeData(ChromeCastProvider.ChromeCastDeviceData data) {
        JsonObject res = new JsonObject();

        JsonArray devices = new JsonArray();
        // The map keys are not written. deserializeData rebuilds them from each device's address,
        // so data keyed any other way comes back keyed by address.
        for (ChromeCastProvider.ChromeCastDevice device : data.devices.values()) {
            JsonObject obj = new JsonObject();

            obj.addProperty("address", device.address);
            // Gson writes a null name as JSON null, which matches the isJsonNull check on load.
            obj.addProperty("name", device.name);

            devices.add(obj);
        }
        res.add("devices", devices);

        return res;
    }

    @Override
    public ChromeCastSettings deserializeSettings(JsonElement elem) {
        return new ChromeCastSettings();
    }

    @Override
    public ChromeCastProvider.ChromeCastDeviceData deserializeData(JsonElement elem) {
        ImmutableMap.Builder<String, ChromeCastProvider.ChromeCastDevice> builder = new ImmutableMap.Builder<>();

        // Expects an object with a "devices" array. A missing address field makes get return null,
        // and getAsString then throws a NullPointerException.
        for (JsonElement deviceElem : elem.getAsJsonObject().getAsJsonArray("devices")) {
            ChromeCastProvider.ChromeCastDevice device = new ChromeCastProvider.ChromeCastDevice(
                    deviceElem.getAsJsonObject().get("address").getAsString(),
                    deviceElem.getAsJsonObject().get("name").isJsonNull()? null : deviceElem.getAsJsonObject().get("name").getAsString()
            );
            // Keyed by address: two entries with the same address make build throw
            // IllegalArgumentException.
            builder.put(device.address, device);
        }

        return new ChromeCastProvider.ChromeCastDeviceData(builder.build());
    }
}
