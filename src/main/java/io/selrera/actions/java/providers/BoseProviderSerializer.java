/*
 * Converts BoseProvider.SpeakerData to JSON of the form
 * {"speakers":[{"id","ip","port","name","presets":[{"id","name","xml"}]}]} and back, and builds
 * BoseProvider instances for the BOSE type. serializeData and deserializeData mirror each other
 * field for field. The exception is the connected flag, which is not written and is restored as
 * false.
 */
package io.selrera.actions.java.providers;

import com.google.common.collect.ImmutableMap;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.selrera.core.java.providers.ProviderSerializerAdapter;
import io.selrera.core.java.services.Executor;
import io.selrera.settings.java.providers.BoseProviderSettings;

/**
 * Settings are not persisted: written as JSON null and rebuilt as a fresh BoseProviderSettings on load.
 */
public class BoseProviderSerializer extends ProviderSerializerAdapter<BoseProviderSettings, BoseProvider.SpeakerData> {
    @Override
    public Executor.Provider.ProviderType getType() {
        return BoseProvider.Type.BOSE;
    }

    @Override
    public Executor.Provider<BoseProviderSettings, BoseProvider.SpeakerData> construct(BoseProviderSettings settings, BoseProvider.SpeakerData data, boolean disabled) {
        return new BoseProvider(settings, data, disabled);
    }

    @Override
    public JsonElement serializeSettings(BoseProviderSettings settings) {
        return JsonNull.INSTANCE;
    }

    @Override
    public JsonElement serializeData(BoseProvider.SpeakerData data) {
        JsonObject res = new JsonObject();

        JsonArray speakers = new JsonArray();
        for (BoseProvider.Speaker speaker : data.speakers.values()) {
            JsonObject obj = new JsonObject();

            obj.addProperty("id", speaker.id);
            obj.addProperty("ip", speaker.ip);
            // The short port is stored as a JSON number and read back with getAsShort, so the
            // value round-trips unchanged.
            obj.addProperty("port", speaker.port);
            obj.addProperty("name", speaker.name);

            JsonArray presets = new JsonArray();
            // Presets are written as an array, not a map. Their map keys are dropped and rebuilt
            // on load from each preset's own id.
            for (BoseProvider.Preset preset : speaker.presets.values()) {
                JsonObject jsonPreset = new JsonObject();
                jsonPreset.addProperty("id", preset.id);
                jsonPreset.addProperty("name", preset.name);
                jsonPreset.addProperty("xml", preset.xml);
                presets.add(jsonPreset);
            }
            obj.add("presets", presets);

            speakers.add(obj);
        }
        res.add("speakers", speakers);

        return res;
    }

    @Override
    public BoseProviderSettings deserializeSettings(JsonElement elem) {
        return new BoseProviderSettings();
    }

    @Override
    public BoseProvider.SpeakerData deserializeData(JsonElement elem) {
        // Requires an object with a "speakers" array, and every entry in it needs its own
        // "presets" array. A missing field makes get or getAsJsonArray return null, and the next
        // call throws and aborts the load.
        ImmutableMap.Builder<String, BoseProvider.Speaker> builder = new ImmutableMap.Builder<>();

        for (JsonElement speakerElem : elem.getAsJsonObject().getAsJsonArray("speakers")) {
            JsonObject speakerObj = speakerElem.getAsJsonObject();
            ImmutableMap.Builder<Integer, BoseProvider.Preset> presetBuilder = new ImmutableMap.Builder<Integer, BoseProvider.Preset>();
            for (JsonElement presetElem : speakerObj.getAsJsonArray("presets")) {
                JsonObject presetObj = presetElem.getAsJsonObject();
                BoseProvider.Preset preset = new BoseProvider.Preset(
                        presetObj.get("id").getAsInt(),
                        presetObj.get("name").getAsString(),
                        presetObj.get("xml").getAsString()
                );
                // Presets are keyed by their id field. A repeated id within one speaker makes
                // presetBuilder.build throw IllegalArgumentException.
                presetBuilder.put(preset.id, preset);
            }
            BoseProvider.Speaker speaker = new BoseProvider.Speaker(
                    speakerObj.get("id").getAsString(),
                    speakerObj.get("ip").getAsString(),
                    speakerObj.get("port").getAsShort(),
                    speakerObj.get("name").getAsString(),
                    false, presetBuilder.build()
            );
            // Speakers are keyed by id. A duplicate id makes the final build throw, so one bad
            // entry fails the whole SpeakerData.
            builder.put(speaker.id, speaker);
        }

        return new BoseProvider.SpeakerData(builder.build());
    }
}
