/*
 * Converts the Eon provider's stored data to and from JSON. serializeData writes the client id,
 * secret, both tokens and a devices array. deserializeData rebuilds Credentials with an immutable
 * device map keyed by id. It also accepts a second input shape in which the tokens sit under an
 * "auth" object. Settings carry nothing: serializeSettings emits JSON null, and
 * deserializeSettings ignores its input and returns default settings. construct turns a settings
 * and data pair into an EonProvider.
 */
package io.selrera.actions.java.providers;

import com.google.common.collect.ImmutableMap;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.selrera.core.java.providers.ProviderSerializerAdapter;
import io.selrera.core.java.services.Executor;
import io.selrera.settings.java.providers.EonProviderSettings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EonProviderSerializer extends ProviderSerializerAdapter<EonProviderSettings,
        EonProvider.Credentials> {
    @Override
    public Executor.Provider.ProviderType getType() {
        return EonProvider.Type.EON;
    }

    @Override
    public Executor.Provider<EonProviderSettings, EonProvider.Credentials> construct(EonProviderSettings settings, EonProvider.Credentials data, boolean disabled) {
        return new EonProvider(settings, data, disabled);
    }

    @Override
    public JsonElement serializeSettings(EonProviderSettings settings) {
        return JsonNull.INSTANCE;
    }

    /**
     * The key names here must match those read in deserializeData's non-auth branch ("client_id",
     * "client_secret", "access_token", "refresh_token", "devices"), or a saved provider will not
     * load back. Gson writes a null field as JSON null, and the reader turns that back into null.
     */
    @Override
    public JsonElement serializeData(EonProvider.Credentials data) {
        JsonObject object = new JsonObject();
        object.addProperty("client_id", data.clientId);
        object.addProperty("client_secret", data.clientSecret);
        object.addProperty("access_token", data.token);
        object.addProperty("refresh_token", data.refreshToken);
        JsonArray deviceArray = new JsonArray();
        // Devices are written in the map's iteration order. The reader re-keys them by id, so the
        // order only affects the order of the rebuilt map.
        Iterator iterator = data.devices.values().iterator();
        while (iterator.hasNext()) {
            io.selrera.actions.java.providers.EonProvider.Device d = (io.selrera.actions.java.providers.EonProvider.Device) iterator.next();
            JsonObject deviceObject = new JsonObject();
            deviceObject.addProperty("id", d.id);
            JsonArray featuresArray = new JsonArray();
            for (io.selrera.actions.java.providers.EonProvider.Feature f : d.features) {
                JsonObject featureObject = new JsonObject();
                featureObject.addProperty("id", f.id);
                // The type is stored as its string form and read back with Type.valueOf. The two
                // only round-trip while toString yields the constant's name.
                featureObject.addProperty("type", f.type.toString());
                featuresArray.add(featureObject);
            }
            deviceObject.add("features", featuresArray);
            JsonObject modelObject = new JsonObject();
            modelObject.addProperty("id", d.model.id);
            // The model's code goes under "device_id", and below it the brand's id and name go
            // under location.id and location.street. deserializeData reads these same keys back
            // into Model and Brand, so renaming one side alone breaks loading.
            modelObject.addProperty("device_id", d.model.code);
            modelObject.addProperty("category", d.model.category);
            modelObject.addProperty("name", d.model.name);
            JsonObject locationObject = new JsonObject();
            locationObject.addProperty("id", d.model.brand.id);
            locationObject.addProperty("street", d.model.brand.name);
            modelObject.add("location", locationObject);
            deviceObject.add("product", modelObject);
            deviceArray.add(deviceObject);
        }
        object.add("devices", deviceArray);
        return object;
    }

    @Override
    public EonProviderSettings deserializeSettings(JsonElement element) {
        return new EonProviderSettings();
    }

    @Override
    public EonProvider.Credentials deserializeData(JsonElement element) {
        String clientId, clientSecret, token, refreshToken;
        // In the "auth" shape only the two tokens are read, and both must be non-null strings. In
        // the other shape all four top-level keys must be present, each either a string or JSON
        // null.
        if (element.getAsJsonObject().has("auth")) {
            // Tokens nested under "auth" are paired with the built-in client credentials
            JsonObject auth = element.getAsJsonObject().getAsJsonObject("auth");
            clientId = "YOUR_EON_CLIENT_ID";
            clientSecret = "YOUR_EON_CLIENT_SECRET";
            token = auth.get("access_token").getAsString();
            refreshToken = auth.get("refresh_token").getAsString();
        } else {
            clientId = element.getAsJsonObject().get("client_id").isJsonNull() ? null : element.getAsJsonObject().get("client_id").getAsString();
            clientSecret = element.getAsJsonObject().get("client_secret").isJsonNull() ? null : element.getAsJsonObject().get("client_secret").getAsString();
            token = element.getAsJsonObject().get("access_token").isJsonNull() ? null : element.getAsJsonObject().get("access_token").getAsString();
            refreshToken = element.getAsJsonObject().get("refresh_token").isJsonNull() ? null : element.getAsJsonObject().get("refresh_token").getAsString();
        }
        ImmutableMap.Builder<String, io.selrera.actions.java.providers.EonProvider.Device> deviceBuilder = new ImmutableMap.Builder<>();
        // The devices array is required in both shapes. An empty array yields an empty device map.
        for (JsonElement d : element.getAsJsonObject().getAsJsonArray("devices")) {
            JsonObject deviceObject = d.getAsJsonObject();
            String deviceId = deviceObject.get("id").getAsString();
            JsonObject modelObject = deviceObject.getAsJsonObject("product");
            JsonObject locationObject = modelObject.getAsJsonObject("location");
            // Only "street" may be JSON null. Every other model and location field must be a
            // string.
            io.selrera.actions.java.providers.EonProvider.Brand brand = new io.selrera.actions.java.providers.EonProvider.Brand(locationObject.get("id").getAsString(), locationObject.get("street").isJsonNull() ? null : locationObject.get("street").getAsString());
            io.selrera.actions.java.providers.EonProvider.Model model = new io.selrera.actions.java.providers.EonProvider.Model(modelObject.get("id").getAsString(), modelObject.get("name").getAsString(), modelObject.get("category").getAsString(), modelObject.get("device_id").getAsString(), brand);
            List<io.selrera.actions.java.providers.EonProvider.Feature> features = new ArrayList<>();
            // The Device is created before its features because each Feature constructor takes its
            // owning device. The list passed to the constructor is filled afterwards.
            io.selrera.actions.java.providers.EonProvider.Device device = new io.selrera.actions.java.providers.EonProvider.Device(deviceId, features, model);
            for (JsonElement f : deviceObject.getAsJsonArray("features")) {
                JsonObject featureObject = f.getAsJsonObject();
                String featureId = featureObject.get("id").getAsString();
                // valueOf throws IllegalArgumentException for a name that matches no constant,
                // which fails the whole load.
                io.selrera.actions.java.providers.EonProvider.Feature.Type type = io.selrera.actions.java.providers.EonProvider.Feature.Type.valueOf(featureObject.get("type").getAsString());
                io.selrera.actions.java.providers.EonProvider.Feature feature = new io.selrera.actions.java.providers.EonProvider.Feature(featureId, type, device);
                features.add(feature);
            }
            // ImmutableMap.Builder.build() throws if two devices share an id, so duplicate ids in
            // the stored JSON make deserialization fail.
            deviceBuilder.put(device.id, device);
        }
        return new EonProvider.Credentials(clientId, clientSecret, token, refreshToken, deviceBuilder.build());
    }
}
