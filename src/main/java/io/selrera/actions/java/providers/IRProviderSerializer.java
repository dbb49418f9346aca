/*
 * Converts IR provider data to and from JSON with a version marker, and constructs the IR
 * provider. Settings are not stored: they are written as JSON null and read back as a new default
 * object. serializeData writes a "meta" object with version 0 and a "recordings" array, each entry
 * holding id, name and data as an int array. deserializeData reads that layout back into an
 * immutable map keyed by id.
 */
package io.selrera.actions.java.providers;

import com.google.common.collect.ImmutableMap;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.selrera.core.java.providers.ProviderSerializerAdapter;
import io.selrera.core.java.services.Executor;
import io.selrera.settings.java.providers.IRProviderSettings;

public class IRProviderSerializer extends ProviderSerializerAdapter<IRProviderSettings, IRProvider.IrData> {
    @Override
    public Executor.Provider.ProviderType getType() {
        return IRProvider.Type.IR;
    }

    @Override
    public Executor.Provider<IRProviderSettings, IRProvider.IrData> construct(IRProviderSettings settings, IRProvider.IrData data, boolean disabled) {
        return new IRProvider(settings, data, disabled);
    }

    @Override
    public JsonElement serializeSettings(IRProviderSettings settings) {
        return JsonNull.INSTANCE;
    }

    @Override
    public JsonElement serializeData(IRProvider.IrData data) {
        JsonObject o = new JsonObject();
        JsonObject meta = new JsonObject();
        meta.addProperty("version", Integer.valueOf(0));
        o.add("meta", meta);
        JsonArray recordings = new JsonArray();
        for (IRProvider.IrRecording r : data.recordings.values()) {
            JsonArray irData = new JsonArray();
            for (int i : r.data)
                irData.add(i);
            JsonObject recording = new JsonObject();
            recording.addProperty("id", r.id);
            recording.addProperty("name", r.name);
            recording.add("data", irData);
            recordings.add(recording);
        }
        o.add("recordings", recordings);
        return o;
    }

    @Override
    public IRProviderSettings deserializeSettings(JsonElement settings) {
        return new IRProviderSettings();
    }

    @Override
    public IRProvider.IrData deserializeData(JsonElement data) {
        // A missing "meta" object is treated as version 0, the same version serializeData writes,
        // so data saved without the marker still loads.
        int version;
        if (data.getAsJsonObject().has("meta")) {
            version = data.getAsJsonObject().getAsJsonObject("meta").get("version").getAsInt();
        } else {
            version = 0;
        }
        ImmutableMap.Builder<String, IRProvider.IrRecording> recordings = new ImmutableMap.Builder<>();
        // other versions are not read and yield no recordings
        if (version == 0) {
            for (JsonElement el : data.getAsJsonObject().getAsJsonArray("recordings")) {
                JsonObject recordingJson = el.getAsJsonObject();
                String id = recordingJson.get("id").getAsString();
                String name = recordingJson.get("name").getAsString();
                // The array is sized from the length of the JSON "data" array and then filled in
                // order. For [10, 20, 30] this gives an irData of length 3 holding 10, 20 and 30.
                int[] irData = new int[recordingJson.get("data").getAsJsonArray().size()];
                int i = 0;
                for (JsonElement b : recordingJson.get("data").getAsJsonArray()) {
                    irData[i++] = b.getAsInt();
                }
                IRProvider.IrRecording recording = new IRProvider.IrRecording(id, name, irData);
                // A repeated id makes recordings.build() throw, so ids must be unique in the
                // stored array.
                recordings.put(recording.id, recording);
            }
        }
        return new IRProvider.IrData(recordings.build());
    }
}
