/*
 * Converts LifxProvider data to and from a JSON tree and builds LifxProvider instances for the
 * LIFX type. serializeData and deserializeData mirror each other: tokens go into one object, and
 * each light and group is written through Gson reflection and later read back into immutable maps.
 * Settings round-trip to a default LifxProviderSettings whatever JSON is given.
 */
package io.selrera.actions.java.providers;

import com.google.common.collect.ImmutableMap;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.selrera.core.java.providers.ProviderSerializerAdapter;
import io.selrera.core.java.services.Executor;
import io.selrera.settings.java.providers.LifxProviderSettings;

/**
 * Writes the tokens under "auth" and the lights and groups as the arrays "lights" and "groups".
 * Lights are keyed by id and groups by uuid on reading. Settings are not persisted.
 */
public class LifxProviderSerializer extends ProviderSerializerAdapter<LifxProviderSettings, LifxProvider.LifxData> {
    /**
     * One shared Gson instance turns LifxLight and LifxGroup objects into JSON trees and back,
     * field by field.
     */
    private static final Gson gson = new Gson();

    @Override
    public Executor.Provider.ProviderType getType() {
        return LifxProvider.Type.LIFX;
    }

    @Override
    public Executor.Provider<LifxProviderSettings, LifxProvider.LifxData> construct(LifxProviderSettings settings, LifxProvider.LifxData data, boolean disabled) {
        return new LifxProvider(settings, data, disabled);
    }

    @Override
    public JsonElement serializeSettings(LifxProviderSettings settings) {
        return JsonNull.INSTANCE;
    }

    @Override
    public JsonElement serializeData(LifxProvider.LifxData data) {
        JsonObject auth = new JsonObject();
        auth.addProperty("client_id", data.clientId);
        auth.addProperty("client_secret", data.clientSecret);
        auth.addProperty("access_token", data.token);
        auth.addProperty("refresh_token", data.refreshToken);
        JsonArray lights = new JsonArray();
        // Only the map values are written. The keys are not stored and are rebuilt from each
        // object's id or uuid on reading.
        for (LifxProvider.LifxLight light : data.lights.values()) {
            lights.add(gson.toJsonTree(light));
        }
        JsonArray groups = new JsonArray();
        for (LifxProvider.LifxGroup group : data.groups.values()) {
            groups.add(gson.toJsonTree(group));
        }
        JsonObject root = new JsonObject();
        root.add("auth", auth);
        root.add("lights", lights);
        root.add("groups", groups);
        return root;
    }

    @Override
    public LifxProviderSettings deserializeSettings(JsonElement json) {
        return new LifxProviderSettings();
    }

    @Override
    public LifxProvider.LifxData deserializeData(JsonElement json) {
        // Expects the shape serializeData writes: Gson's getAsJsonObject and getAsJsonArray return
        // null for an absent member, and iterating a null array throws.
        JsonObject auth = json.getAsJsonObject().getAsJsonObject("auth");
        ImmutableMap.Builder<String, LifxProvider.LifxLight> lights = new ImmutableMap.Builder<>();
        for (JsonElement element : json.getAsJsonObject().getAsJsonArray("lights")) {
            LifxProvider.LifxLight light = gson.fromJson(element, LifxProvider.LifxLight.class);
            // A repeated light id would make build throw, since ImmutableMap.Builder rejects
            // duplicate keys. The same holds for group uuids.
            lights.put(light.id, light);
        }
        ImmutableMap.Builder<String, LifxProvider.LifxGroup> groups = new ImmutableMap.Builder<>();
        for (JsonElement element : json.getAsJsonObject().getAsJsonArray("groups")) {
            LifxProvider.LifxGroup group = gson.fromJson(element, LifxProvider.LifxGroup.class);
            groups.put(group.uuid, group);
        }
        // The four token strings are read back under the keys serializeData wrote, in constructor
        // order.
        return new LifxProvider.LifxData(HomeConnectProviderSerializer.string(auth, "client_id"), HomeConnectProviderSerializer.string(auth, "client_secret"),
                HomeConnectProviderSerializer.string(auth, "access_token"), HomeConnectProviderSerializer.string(auth, "refresh_token"), lights.build(), groups.build());
    }
}
