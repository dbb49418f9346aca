/*
 * Persists Philips Hue provider data as JSON and reads it back, accepting two stored layouts.
 * serializeData always writes the newer layout: a "meta" object with version 1, and a "bridges"
 * array whose entries hold id, ip, username and arrays of lights, groups and scenes.
 * deserializeData reads the version from "meta", or uses 0 when it is absent, rebuilds each
 * Bridge, and keys bridges, lights, groups and scenes by their ids. Connection state is never
 * written, so every restored Bridge and Light starts disconnected. Settings are not stored: they
 * serialize to JSON null and deserialize to a default PhilipsHueProviderSettings.
 */
package io.selrera.actions.java.providers;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.selrera.core.java.providers.ProviderSerializerAdapter;
import io.selrera.core.java.services.Executor;
import io.selrera.settings.java.providers.PhilipsHueProviderSettings;

public class PhilipsHueProviderSerializer
        extends ProviderSerializerAdapter<PhilipsHueProviderSettings, PhilipsHueProvider.HueData> {

    @Override
    public Executor.Provider.ProviderType getType() {
        return PhilipsHueProvider.Type.PHILIPS_HUE;
    }

    @Override
    public Executor.Provider<PhilipsHueProviderSettings, PhilipsHueProvider.HueData> construct(PhilipsHueProviderSettings settings,
                                                                        PhilipsHueProvider.HueData data, boolean disabled) {
        return new PhilipsHueProvider(settings, data, disabled);
    }

    @Override
    public JsonElement serializeSettings(PhilipsHueProviderSettings settings) {
        return JsonNull.INSTANCE;
    }

    @Override
    public JsonElement serializeData(PhilipsHueProvider.HueData data) {
        JsonObject rootJson = new JsonObject();
        {
            JsonObject metaJson = new JsonObject();
            // Marks the output as the id-based layout, so deserializeData takes the version 1
            // branch when it reads this back.
            metaJson.addProperty("version", 1);
            rootJson.add("meta", metaJson);
        }
        {
            JsonArray bridgesJson = new JsonArray();

            for(PhilipsHueProvider.Bridge bridge : data.bridges.values()) {
                JsonObject bridgeJson = new JsonObject();
                bridgeJson.addProperty("id", bridge.id);
                bridgeJson.addProperty("ip", bridge.ip);
                // A null username is stored as JSON null. The "username" key is therefore always
                // present, which deserializeData relies on.
                bridgeJson.addProperty("username", bridge.username);
                {
                    JsonArray lightsJson = new JsonArray();
                    // Only id and name are written for each light; the connected flag is dropped
                    // and comes back as false.
                    for(PhilipsHueProvider.Light light : bridge.lights.values()) {
                        JsonObject lightJson = new JsonObject();
                        lightJson.addProperty("id", light.id);
                        lightJson.addProperty("name", light.name);
                        lightsJson.add(lightJson);
                    }
                    bridgeJson.add("lights", lightsJson);
                }
                {
                    JsonArray groupsJson = new JsonArray();
                    for(PhilipsHueProvider.Group group : bridge.groups.values()) {
                        JsonObject groupJson = new JsonObject();
                        groupJson.addProperty("id", group.id);
                        groupJson.addProperty("name", group.name);
                        {
                            JsonArray lightsJson = new JsonArray();
                            // Light ids are written in list order, which matters because Group and
                            // Scene equality compare these lists in order.
                            for(String lightId : group.lightIds) {
                                lightsJson.add(lightId);
                            }
                            groupJson.add("lights", lightsJson);
                        }
                        groupsJson.add(groupJson);
                    }
                    bridgeJson.add("groups", groupsJson);
                }
                {
                    JsonArray scenesJson = new JsonArray();
                    for(PhilipsHueProvider.Scene scene : bridge.scenes.values()) {
                        JsonObject sceneJson = new JsonObject();
                        sceneJson.addProperty("id", scene.id);
                        sceneJson.addProperty("name", scene.name);
                        // Always written, so data produced here never needs the default version
                        // that deserializeData applies to scenes without one.
                        sceneJson.addProperty("version", scene.version);
                        {
                            JsonArray lightsJson = new JsonArray();
                            for(String lightId : scene.lightIds) {
                                lightsJson.add(lightId);
                            }
                            sceneJson.add("lights", lightsJson);
                        }
                        scenesJson.add(sceneJson);
                    }
                    bridgeJson.add("scenes", scenesJson);
                }
                bridgesJson.add(bridgeJson);
            }
            rootJson.add("bridges", bridgesJson);
        }
        return rootJson;
    }

    @Override
    public PhilipsHueProviderSettings deserializeSettings(JsonElement json) {
        // Ignores the JSON, matching serializeSettings, which writes nothing but null.
        return new PhilipsHueProviderSettings();
    }

    @Override
    public PhilipsHueProvider.HueData deserializeData(JsonElement json) {
        // Version 0 (no "meta") stored each bridge's mac address, version 1 stores the bridge id.
        int version;
        // When "meta" exists it must contain a numeric "version", or this line throws.
        if(json.getAsJsonObject().has("meta")) version = json.getAsJsonObject().getAsJsonObject("meta").get("version").getAsInt();
        else version = 0;

        ImmutableMap.Builder<String, PhilipsHueProvider.Bridge> bridgesBuilder =
                new ImmutableMap.Builder<>();
        // Any other version falls through and yields a HueData with no bridges rather than an
        // error.
        if (version == 0 || version == 1) {
            for (JsonElement bridgeJsonElement : json.getAsJsonObject().getAsJsonArray("bridges")) {
                JsonObject bridgeJson = bridgeJsonElement.getAsJsonObject();

                ImmutableMap.Builder<String, PhilipsHueProvider.Light> lightsBuilder =
                        new ImmutableMap.Builder<>();
                ImmutableMap.Builder<String, PhilipsHueProvider.Group> groupsBuilder =
                        new ImmutableMap.Builder<>();
                ImmutableMap.Builder<String, PhilipsHueProvider.Scene> scenesBuilder =
                        new ImmutableMap.Builder<>();
                String ip;
                String id = null;
                String username = null;

                if(version == 0) {
                    // The mac must have at least nine characters for the substring below. For
                    // example, "aa:bb:cc:dd:ee:ff" splits into "aa:bb:cc:" and "dd:ee:ff", becomes
                    // "aa:bb:cc:ff:fedd:ee:ff", then "aabbccfffeddeeff", and finally
                    // "AABBCCFFFEDDEEFF".
                    String mac = bridgeJson.get("mac").getAsString();

                    // bridge id is the mac address with "ff:fe" inserted after the third octet, without colons, upper case
                    id = (mac.substring(0, 9) + "ff:fe" + mac.substring(9)).replaceAll(":", "").toUpperCase();

                    ip = bridgeJson.get("ip").getAsString();
                    // get returns null for a missing key, so "username" must be present in every
                    // stored bridge, even if only as JSON null. JSON null leaves username null.
                    if(!bridgeJson.get("username").isJsonNull()) {
                        username = bridgeJson.get("username").getAsString();
                    }
                } else {
                    // Version 1 stores the id directly, so no conversion is needed; ip and
                    // username follow the same rules as in version 0.
                    id = bridgeJson.get("id").getAsString();
                    ip = bridgeJson.get("ip").getAsString();
                    if(!bridgeJson.get("username").isJsonNull()) {
                        username = bridgeJson.get("username").getAsString();
                    }
                }

                // Every light is restored as disconnected, since connection state is not stored.
                for(JsonElement lightJsonElement : bridgeJson.getAsJsonArray("lights")) {
                    JsonObject lightJson = lightJsonElement.getAsJsonObject();
                    PhilipsHueProvider.Light light =
                            new PhilipsHueProvider.Light(lightJson.get("id").getAsString(), lightJson.get("name").getAsString(),
                                    false);
                    lightsBuilder.put(light.id, light);
                }
                // The "groups" array is optional, and an absent one leaves the bridge with no
                // groups. The "lights" and "scenes" arrays, by contrast, must be present.
                if(bridgeJson.has("groups")) {
                    for (JsonElement groupJsonElement : bridgeJson.getAsJsonArray("groups")) {
                        JsonObject groupJson = groupJsonElement.getAsJsonObject();
                        ImmutableList.Builder<String> groupLightIdBuilder = new ImmutableList.Builder<>();
                        for (JsonElement lightId : groupJson.getAsJsonArray("lights")) {
                            groupLightIdBuilder.add(lightId.getAsString());
                        }
                        PhilipsHueProvider.Group group = new PhilipsHueProvider.Group(groupJson.get("id").getAsString(),
                                groupJson.get("name").getAsString(), groupLightIdBuilder.build());
                        groupsBuilder.put(group.id, group);
                    }
                }
                for(JsonElement sceneJsonElement : bridgeJson.getAsJsonArray("scenes")) {
                    JsonObject sceneJson = sceneJsonElement.getAsJsonObject();
                    ImmutableList.Builder<String> sceneLightIdBuilder = new ImmutableList.Builder<>();
                    // A scene without "lights" gets an empty light list.
                    if (sceneJson.has("lights")) {
                        for (JsonElement lightId : sceneJson.getAsJsonArray("lights")) {
                            sceneLightIdBuilder.add(lightId.getAsString());
                        }
                    }
                    // Scenes stored without a "version" default to 2. For example,
                    // {"id":"s1","name":"Evening"} becomes a Scene with version 2 and no lights.
                    PhilipsHueProvider.Scene scene = new PhilipsHueProvider.Scene(sceneJson.get("id").getAsString(),
                            sceneJson.get("name").getAsString(), (sceneJson.has("version") ? sceneJson.get("version").getAsInt() : 2),
                            sceneLightIdBuilder.build());
                    scenesBuilder.put(scene.id, scene);
                }
                PhilipsHueProvider.Bridge bridge = new PhilipsHueProvider.Bridge(id, ip, false,
                        lightsBuilder.build(), groupsBuilder.build(), scenesBuilder.build(), username);
                // Bridges are keyed by the derived or stored id. Duplicate ids among bridges, or
                // among one bridge's lights, groups or scenes, make the corresponding build()
                // throw.
                bridgesBuilder.put(bridge.id, bridge);
            }
        }
        return new PhilipsHueProvider.HueData(bridgesBuilder.build());
    }
}
