/*
 * Converts a WebOS provider's device set to and from JSON and builds WebOSProvider instances for
 * the WEB_OS type. Settings carry nothing: they serialize to JSON null and deserialize to a fresh
 * WebOSSettings whatever the input. Device data is written as an object with a "devices" array
 * holding one object per device, and deserializeData rebuilds from that array the id-keyed map
 * that serializeData walks.
 */
package io.selrera.actions.java.providers;

import com.google.common.collect.ImmutableMap;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.selrera.core.java.providers.ProviderSerializerAdapter;
import io.selrera.core.java.services.Executor;
import io.selrera.settings.java.providers.WebOSSettings;

public class WebOSProviderSerializer extends ProviderSerializerAdapter<WebOSSettings, WebOSProvider.DeviceSet> {

    @Override
    public Executor.Provider.ProviderType getType() {
        return WebOSProvider.Type.WEB_OS;
    }

    @Override
    public Executor.Provider<WebOSSettings, WebOSProvider.DeviceSet> construct(WebOSSettings settings, WebOSProvider.DeviceSet data, boolean disabled) {
        return new WebOSProvider(settings, data, disabled);
    }

    @Override
    public JsonElement serializeSettings(WebOSSettings settings) {
        return JsonNull.INSTANCE;
    }

    /**
     * Writes only the map's values, because the key is recovered on load from each device's own
     * id.
     */
    @Override
    public JsonElement serializeData(WebOSProvider.DeviceSet data) {
        JsonObject result = new JsonObject();
        JsonArray devices = new JsonArray();
        for (WebOSProvider.Device device : data.devices.values()) {
            JsonObject deviceObject = new JsonObject();
            deviceObject.addProperty("id", device.id);
            deviceObject.addProperty("ip", device.ip);
            // Boxing the short selects Gson's addProperty(String, Number), so the port is stored
            // as a JSON number that getAsShort can read back.
            deviceObject.addProperty("port", Short.valueOf(device.port));
            // The client_key property is filled from the device's mac field, and deserializeData
            // passes it back as the fourth Device constructor argument.
            deviceObject.addProperty("client_key", device.mac);
            devices.add(deviceObject);
        }
        result.add("devices", devices);
        return result;
    }

    @Override
    public WebOSSettings deserializeSettings(JsonElement json) {
        return new WebOSSettings();
    }

    @Override
    public WebOSProvider.DeviceSet deserializeData(JsonElement json) {
        ImmutableMap.Builder<String, WebOSProvider.Device> devices = new ImmutableMap.Builder<>();
        // If the root has no "devices" member, getAsJsonArray returns null and the loop throws a
        // NullPointerException; a root that is not an object throws IllegalStateException.
        for (JsonElement deviceElement : json.getAsJsonObject().getAsJsonArray("devices")) {
            JsonObject device = deviceElement.getAsJsonObject();
            // A JSON null client_key becomes a null field, but a missing client_key makes
            // device.get return null and the isJsonNull call throws; the fifth argument is always
            // true on load.
            WebOSProvider.Device webOSDevice = new WebOSProvider.Device(
                    device.get("id").getAsString(),
                    device.get("ip").getAsString(),
                    device.get("port").getAsShort(),
                    device.get("client_key").isJsonNull() ? null : device.get("client_key").getAsString(),
                    true);
            // ImmutableMap.Builder.build rejects duplicate keys, so two stored devices with the
            // same id make the whole load fail with IllegalArgumentException.
            devices.put(webOSDevice.id, webOSDevice);
        }
        return new WebOSProvider.DeviceSet(devices.build());
    }
}
