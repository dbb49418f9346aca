/*
 * Converts WeMo provider data to and from Gson JSON trees, while settings carry no content: they
 * are written as JSON null and read back as a new WeMoSettings whatever the input. serializeData
 * writes a meta object with version 1, then arrays for switches, bridges and light switches, each
 * entry holding the device fields and, for bridges, a nested lights array. deserializeData reads
 * that format back into id-keyed immutable maps. It also accepts version 0, where devices had no
 * name field; any other version yields empty maps.
 */
package io.selrera.actions.java.providers;

import com.google.common.collect.ImmutableMap;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.selrera.core.java.providers.ProviderSerializerAdapter;
import io.selrera.core.java.services.Executor;
import io.selrera.settings.java.providers.WeMoSettings;

import java.util.Iterator;

public class WeMoProviderSerializer extends ProviderSerializerAdapter<WeMoSettings, WeMoProvider.Data> {
    @Override
    public Executor.Provider.ProviderType getType() {
        return WeMoProvider.Type.WEMO;
    }

    @Override
    public Executor.Provider<WeMoSettings, WeMoProvider.Data> construct(WeMoSettings settings, WeMoProvider.Data data, boolean disabled) {
        return new WeMoProvider(settings, data, disabled);
    }

    @Override
    public JsonElement serializeSettings(WeMoSettings settings) {
        return JsonNull.INSTANCE;
    }

    @Override
    public JsonElement serializeData(WeMoProvider.Data data) {
        JsonObject root = new JsonObject();
        JsonObject meta = new JsonObject();
        // Version 1 tells deserializeData that switches and bridges carry a name field; without
        // meta the reader falls back to the version 0 layout.
        meta.addProperty("version", 1);
        root.add("meta", meta);
        JsonArray aSwitches = new JsonArray();
        // The raw Iterator returns Object, hence the casts; iteration follows the map's insertion
        // order, so the array order matches the order the map was built in.
        for (Iterator iter = data.switches.values().iterator(); iter.hasNext();) {
            WeMoProvider.Switch aSwitch = (WeMoProvider.Switch) iter.next();
            JsonObject jsonSwitch = new JsonObject();
            jsonSwitch.addProperty("id", aSwitch.id);
            jsonSwitch.addProperty("name", aSwitch.name);
            jsonSwitch.addProperty("ip", aSwitch.ip);
            jsonSwitch.addProperty("port", aSwitch.port);
            aSwitches.add(jsonSwitch);
        }
        JsonArray jsonLightSwitches = new JsonArray();
        for (Iterator iter = data.lightSwitches.values().iterator(); iter.hasNext();) {
            WeMoProvider.LightSwitch aSwitch = (WeMoProvider.LightSwitch) iter.next();
            JsonObject jsonSwitch = new JsonObject();
            jsonSwitch.addProperty("id", aSwitch.id);
            jsonSwitch.addProperty("name", aSwitch.name);
            jsonSwitch.addProperty("ip", aSwitch.ip);
            jsonSwitch.addProperty("port", aSwitch.port);
            jsonLightSwitches.add(jsonSwitch);
        }
        JsonArray bridges = new JsonArray();
        for (Iterator iter = data.bridges.values().iterator(); iter.hasNext();) {
            WeMoProvider.Bridge bridge = (WeMoProvider.Bridge) iter.next();

            JsonArray lights = new JsonArray();
            for (Iterator iter2 = bridge.lights.values().iterator(); iter2.hasNext();) {
                WeMoProvider.Light light = (WeMoProvider.Light) iter2.next();
                JsonObject jsonLight = new JsonObject();
                jsonLight.addProperty("id", light.id);
                jsonLight.addProperty("name", light.name);
                lights.add(jsonLight);
            }

            JsonObject jsonBridge = new JsonObject();
            jsonBridge.addProperty("id", bridge.id);
            jsonBridge.addProperty("name", bridge.name);
            jsonBridge.addProperty("ip", bridge.ip);
            jsonBridge.addProperty("port", bridge.port);
            jsonBridge.add("lights", lights);
            bridges.add(jsonBridge);
        }
        // Gson keeps properties in insertion order, so the output lists meta, switches, bridges
        // and light_switches in that order, even though light switches were built before bridges.
        root.add("switches", aSwitches);
        root.add("bridges", bridges);
        root.add("light_switches", jsonLightSwitches);
        return root;
    }

    @Override
    public WeMoSettings deserializeSettings(JsonElement e) {
        // The input element is never read, so any element, even null, gives the same empty
        // settings.
        return new WeMoSettings();
    }

    @Override
    public WeMoProvider.Data deserializeData(JsonElement e) {
        ImmutableMap.Builder<String, WeMoProvider.Switch> switchesBuilder = new ImmutableMap.Builder<>();
        ImmutableMap.Builder<String, WeMoProvider.Bridge> bridgesBuilder = new ImmutableMap.Builder<>();
        ImmutableMap.Builder<String, WeMoProvider.LightSwitch> lightSwitchesBuilder = new ImmutableMap.Builder<>();
        // A root without meta counts as version 0. A meta object lacking version makes get return
        // null and fails with a NullPointerException, and a root that is not a JSON object fails
        // in getAsJsonObject.
        int version = e.getAsJsonObject().has("meta") ? e.getAsJsonObject().getAsJsonObject("meta").get("version").getAsInt() : 0;
        // Any other version, such as 2, skips all parsing and returns Data with three empty maps.
        if ((version == 0) || (version == 1)) {
            // The switches array is required: if it is absent, getAsJsonArray returns null and the
            // loop throws.
            for (JsonElement ee : e.getAsJsonObject().getAsJsonArray("switches")) {
                JsonObject o = ee.getAsJsonObject();
                WeMoProvider.Switch aSwitch;
                // Version 0 stored no name, so the IP address stands in for it
                if (version == 0)
                    aSwitch = new WeMoProvider.Switch(o.get("id").getAsString(), o.get("ip").getAsString(), o.get("ip").getAsString(), o.get("port").getAsInt());
                else
                    aSwitch = new WeMoProvider.Switch(o.get("id").getAsString(), o.get("name").getAsString(), o.get("ip").getAsString(), o.get("port").getAsInt());
                // Keys come from the id field; two entries with the same id make build throw
                // IllegalArgumentException at the end rather than keeping either one.
                switchesBuilder.put(aSwitch.id, aSwitch);
            }
            // Light switches are optional, so a document without this array loads with an empty
            // light-switch map; their name is read in both versions.
            if (e.getAsJsonObject().has("light_switches")) {
                for (JsonElement ee : e.getAsJsonObject().getAsJsonArray("light_switches")) {
                    JsonObject o = ee.getAsJsonObject();
                    WeMoProvider.LightSwitch aSwitch = new WeMoProvider.LightSwitch(o.getAsJsonObject().get("id").getAsString(), o.getAsJsonObject().get("name").getAsString(), o.getAsJsonObject().get("ip").getAsString(), o.getAsJsonObject().get("port").getAsInt());
                    lightSwitchesBuilder.put(aSwitch.id, aSwitch);
                }
            }
            for (JsonElement ee : e.getAsJsonObject().getAsJsonArray("bridges")) {
                JsonArray jsonLights = ee.getAsJsonObject().getAsJsonArray("lights");
                ImmutableMap.Builder<String, WeMoProvider.Light> lightBuilder = new ImmutableMap.Builder<>();
                // Lights always carry a name, in version 0 as well; a duplicate light id within
                // one bridge makes lightBuilder.build throw.
                for (JsonElement jsonLight : jsonLights) {
                    WeMoProvider.Light light = new WeMoProvider.Light(jsonLight.getAsJsonObject().get("id").getAsString(), jsonLight.getAsJsonObject().get("name").getAsString());
                    lightBuilder.put(light.id, light);
                }
                WeMoProvider.Bridge bridge;
                if (version == 0)
                    bridge = new WeMoProvider.Bridge(ee.getAsJsonObject().get("id").getAsString(), ee.getAsJsonObject().get("ip").getAsString(), ee.getAsJsonObject().get("ip").getAsString(), ee.getAsJsonObject().get("port").getAsInt(), lightBuilder.build());
                else
                    bridge = new WeMoProvider.Bridge(ee.getAsJsonObject().get("id").getAsString(), ee.getAsJsonObject().get("name").getAsString(), ee.getAsJsonObject().get("ip").getAsString(), ee.getAsJsonObject().get("port").getAsInt(), lightBuilder.build());
                bridgesBuilder.put(bridge.id, bridge);
            }
        }
        // Each map keeps the order of its JSON array, so serializing and reading back preserves
        // entry order.
        return new WeMoProvider.Data(switchesBuilder.build(), bridgesBuilder.build(), lightSwitchesBuilder.build());
    }
}
