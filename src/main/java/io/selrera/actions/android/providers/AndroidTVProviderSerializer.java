/*
 * Converts Android TV provider data to and from JSON and builds AndroidTVProvider instances for
 * the ANDROID_TV type. Settings carry nothing: they are written as JSON null and read back as a
 * new default AndroidTVProviderSettings whatever the input. Data is written as an object whose
 * "devices" array holds id, name and uri for each TvInput. The boolean flag is not written, so
 * every device reads back with it false.
 */
package io.selrera.actions.android.providers;

import com.google.common.collect.ImmutableMap;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.selrera.core.java.providers.ProviderSerializerAdapter;
import io.selrera.core.java.services.Executor;
import io.selrera.settings.android.alarm.AndroidTVProviderSettings;

public class AndroidTVProviderSerializer extends ProviderSerializerAdapter<AndroidTVProviderSettings, AndroidTVProvider.TvData> {
    @Override
    public Executor.Provider.ProviderType getType() {
        return AndroidTVProvider.Type.ANDROID_TV;
    }

    @Override
    public Executor.Provider<AndroidTVProviderSettings, AndroidTVProvider.TvData> construct(AndroidTVProviderSettings settings, AndroidTVProvider.TvData data, boolean disabled) {
        return new AndroidTVProvider(settings, data, disabled);
    }

    @Override
    public JsonElement serializeSettings(AndroidTVProviderSettings emptyBindings) {
        return JsonNull.INSTANCE;
    }

    @Override
    public JsonElement serializeData(AndroidTVProvider.TvData data) {
        JsonObject jsonData = new JsonObject();
        JsonArray devices = new JsonArray();
        // Iterates the map's values; the map key is not written, and deserializeData rebuilds it
        // from each entry's id.
        for (AndroidTVProvider.TvInput tvInput : data.tvInputs.values()) {
            JsonObject json = new JsonObject();
            json.addProperty("id", tvInput.id);
            json.addProperty("name", tvInput.name);
            json.addProperty("uri", tvInput.uri);
            devices.add(json);
        }
        jsonData.add("devices", devices);
        return jsonData;
    }

    @Override
    public AndroidTVProviderSettings deserializeSettings(JsonElement jsonElement) {
        return new AndroidTVProviderSettings();
    }

    @Override
    public AndroidTVProvider.TvData deserializeData(JsonElement jsonElement) {
        ImmutableMap.Builder<String, AndroidTVProvider.TvInput> devices = new ImmutableMap.Builder<>();

        // getAsJsonObject throws if the element is not a JSON object, for example the null that
        // serializeSettings writes for settings.
        JsonObject json = jsonElement.getAsJsonObject();
        // A missing "devices" array or a missing field ends in an exception.
        // ImmutableMap.Builder.build throws IllegalArgumentException if two entries share an id.
        for (JsonElement deviceJson : json.getAsJsonArray("devices")) {
            JsonObject o = deviceJson.getAsJsonObject();
            // Every loaded device gets the flag false, since serializeData does not store it.
            AndroidTVProvider.TvInput tvInput = new AndroidTVProvider.TvInput(o.get("id").getAsString(), o.get("name").getAsString(), o.get("uri").getAsString(), false);
            devices.put(tvInput.id, tvInput);
        }
        return new AndroidTVProvider.TvData(devices.build());
    }

}
