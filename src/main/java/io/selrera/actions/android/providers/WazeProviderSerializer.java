/*
 * Persists WazeProvider data as Gson JSON and rebuilds providers of the WAZE type from stored
 * parts. Settings carry nothing: they serialize to JSON null, and any input deserializes to a new
 * default WazeProviderSettings. The installed flag round trips through the key waze_installed, so
 * false is written as {"waze_installed":false}.
 */
package io.selrera.actions.android.providers;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.selrera.core.java.providers.ProviderSerializerAdapter;
import io.selrera.core.java.services.Executor;
import io.selrera.settings.android.alarm.WazeProviderSettings;

public class WazeProviderSerializer extends ProviderSerializerAdapter<WazeProviderSettings, WazeProvider.WazeData> {

    @Override
    public Executor.Provider.ProviderType getType() {
        return WazeProvider.Type.WAZE;
    }

    @Override
    public Executor.Provider<WazeProviderSettings, WazeProvider.WazeData> construct(WazeProviderSettings settings, WazeProvider.WazeData data, boolean disabled) {
        return new WazeProvider(settings, data, disabled);
    }

    @Override
    public JsonElement serializeSettings(WazeProviderSettings settings) {
        return JsonNull.INSTANCE;
    }

    @Override
    public JsonElement serializeData(WazeProvider.WazeData data) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("waze_installed", data.wazeInstalled);
        return jsonObject;
    }

    @Override
    public WazeProviderSettings deserializeSettings(JsonElement jsonElement) {
        return new WazeProviderSettings();
    }

    @Override
    public WazeProvider.WazeData deserializeData(JsonElement jsonElement) {
        boolean wazeInstalled = false;
        // An absent key defaults the flag to false. The element itself must be a JSON object,
        // because getAsJsonObject throws IllegalStateException for anything else, JSON null
        // included.
        if (jsonElement.getAsJsonObject().has("waze_installed")) {
            wazeInstalled = jsonElement.getAsJsonObject().get("waze_installed").getAsBoolean();
        }
        return new WazeProvider.WazeData(wazeInstalled);
    }
}
