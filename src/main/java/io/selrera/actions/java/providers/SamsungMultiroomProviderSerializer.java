/*
 * Converts the speaker provider's data to and from JSON and builds provider instances for its
 * type. Settings carry nothing: they are written as JSON null and read back as a fresh settings
 * object whatever the input. Speaker data is written with meta version 1, and reading accepts
 * versions 0 and 1.
 */
package io.selrera.actions.java.providers;

import com.google.common.collect.ImmutableMap;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.selrera.core.java.providers.ProviderSerializerAdapter;
import io.selrera.core.java.services.Executor;
import io.selrera.settings.java.providers.SamsungMultiroomProviderSettings;

public class SamsungMultiroomProviderSerializer extends ProviderSerializerAdapter<SamsungMultiroomProviderSettings, SamsungMultiroomProvider.SamsungData> {
    @Override
    public Executor.Provider.ProviderType getType() {
        return SamsungMultiroomProvider.Type.SAMSUNG_MULTIROOM;
    }

    @Override
    public Executor.Provider<SamsungMultiroomProviderSettings, SamsungMultiroomProvider.SamsungData> construct(SamsungMultiroomProviderSettings settings, SamsungMultiroomProvider.SamsungData data, boolean disabled) {
        return new SamsungMultiroomProvider(settings, data, disabled);
    }

    @Override
    public JsonElement serializeSettings(SamsungMultiroomProviderSettings settings) {
        return JsonNull.INSTANCE;
    }

    @Override
    public JsonElement serializeData(SamsungMultiroomProvider.SamsungData data) {
        // The output has the shape {meta:{version:1}, devices:[{id, ip, name}, ...]} in map order.
        // The connected flag is left out, so it does not survive a save and load.
        JsonObject map = new JsonObject();
        JsonObject meta = new JsonObject();
        meta.addProperty("version", 1);
        map.add("meta", meta);
        JsonArray buttonArray = new JsonArray();
        for (SamsungMultiroomProvider.Speaker speaker : data.speakers.values()) {
            JsonObject speakerObj = new JsonObject();
            speakerObj.addProperty("id", speaker.id);
            speakerObj.addProperty("ip", speaker.ip);
            speakerObj.addProperty("name", speaker.name);
            buttonArray.add(speakerObj);
        }
        map.add("devices", buttonArray);
        return map;
    }

    @Override
    public SamsungMultiroomProviderSettings deserializeSettings(JsonElement element) {
        return new SamsungMultiroomProviderSettings();
    }

    @Override
    public SamsungMultiroomProvider.SamsungData deserializeData(JsonElement element) {
        // Data with no meta object counts as version 0, which shares version 1's layout; any other
        // version skips the loop and yields an empty map.
        int version = 0;
        if (element.getAsJsonObject().has("meta")) {
            version = element.getAsJsonObject().getAsJsonObject("meta").get("version").getAsInt();
        }
        ImmutableMap.Builder<String, SamsungMultiroomProvider.Speaker> builder = new ImmutableMap.Builder<>();
        if (version == 0 || version == 1) {
            for (JsonElement speaker : element.getAsJsonObject().getAsJsonArray("devices")) {
                // Every loaded speaker starts not connected until a ping or refresh sets it. A
                // missing field makes get return null, so getAsString fails. A repeated id makes
                // build throw.
                SamsungMultiroomProvider.Speaker speakerDeserialized = new SamsungMultiroomProvider.Speaker(
                        speaker.getAsJsonObject().get("id").getAsString(),
                        speaker.getAsJsonObject().get("ip").getAsString(),
                        speaker.getAsJsonObject().get("name").getAsString(),
                        false);
                builder.put(speakerDeserialized.id, speakerDeserialized);
            }
        }
        return new SamsungMultiroomProvider.SamsungData(builder.build());
    }
}
