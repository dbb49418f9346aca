/*
 * Converts Sonos provider state to and from JSON and builds the provider from the decoded parts.
 * Settings carry nothing: they serialize to JSON null and deserialize to a new default settings
 * object whatever the input is. Speaker data is written as a "meta" object holding version 1 plus
 * a "devices" array. Reading accepts that form and an older form without "meta", which counts as
 * version 0. Any failure while reading is logged with the full input JSON and then rethrown.
 */
package io.selrera.actions.java.providers;

import com.google.common.collect.ImmutableMap;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.selrera.core.java.providers.ProviderSerializerAdapter;
import io.selrera.core.java.services.Executor;
import io.selrera.settings.java.providers.SonosProviderSettings;

import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SonosProviderSerializer extends ProviderSerializerAdapter<SonosProviderSettings, SonosProvider.Speakers> {
    private static final Logger logger = LoggerFactory.getLogger(SonosProviderSerializer.class);

    @Override
    public Executor.Provider.ProviderType getType() {
        return SonosProvider.Type.SONOS;
    }

    @Override
    public Executor.Provider<SonosProviderSettings, SonosProvider.Speakers> construct(SonosProviderSettings settings,
                                                                             SonosProvider.Speakers data, boolean disabled) {
        return new SonosProvider(settings, data, disabled);
    }

    @Override
    public JsonElement serializeSettings(SonosProviderSettings settings) {
        return JsonNull.INSTANCE;
    }

    @Override
    public JsonElement serializeData(SonosProvider.Speakers data) {
        JsonObject obj = new JsonObject();

        JsonObject meta = new JsonObject();
        meta.addProperty("version", 1);
        obj.add("meta", meta);

        JsonArray devices = new JsonArray();
        for (Iterator iter = data.speakersById.values().iterator(); iter.hasNext();) {
            SonosProvider.Speaker speaker = (SonosProvider.Speaker) iter.next();
            JsonObject speakerObj = new JsonObject();
            speakerObj.addProperty("id", speaker.id);
            speakerObj.addProperty("ip", speaker.ip);
            speakerObj.addProperty("name", speaker.name);
            // The speaker's available flag is stored under the "spotify_installed" key, which
            // deserializeData reads back for version 1.
            speakerObj.addProperty("spotify_installed", speaker.available);
            devices.add(speakerObj);
        }
        obj.add("devices", devices);

        return obj;
    }

    @Override
    public SonosProviderSettings deserializeSettings(JsonElement obj) {
        return new SonosProviderSettings();
    }

    @Override
    public SonosProvider.Speakers deserializeData(JsonElement obj) {
        try {
            // A "meta" object without "version" makes get return null, so getAsInt throws and
            // control lands in the catch below.
            int version = 0;
            if (obj.getAsJsonObject().has("meta")) {
                JsonObject meta = obj.getAsJsonObject().getAsJsonObject("meta");
                version = meta.get("version").getAsInt();
            }
            ImmutableMap.Builder<String, SonosProvider.Speaker> builder = new ImmutableMap.Builder<>();
            // Versions other than 0 and 1 match no case, so the result is an empty Speakers map
            // rather than an error.
            switch(version) {
                case 0:
                case 1:
                    JsonArray devices = obj.getAsJsonObject().getAsJsonArray("devices");
                    for (JsonElement deviceObj : devices) {
                        JsonObject jsonDevice = deviceObj.getAsJsonObject();
                        SonosProvider.Speaker device;
                        if (version == 0) {
                            // version 0 kept the ip and the name together in the "name" field
                            String id, deviceName, ip, name;
                            id = jsonDevice.get("id").getAsString();
                            deviceName = jsonDevice.get("name").getAsString();
                            ip = deviceName.substring(0, deviceName.indexOf(' '));
                            name = deviceName.substring(ip.length() + 3);
                            device = new SonosProvider.Speaker(id, ip, name, false, false);
                        } else {
                            device = new SonosProvider.Speaker(jsonDevice.get("id").getAsString(), jsonDevice.get("ip").getAsString(), jsonDevice.get("name").getAsString(), false, jsonDevice.get("spotify_installed").getAsBoolean());
                        }
                        // Guava's builder rejects duplicate keys when build() is called, so two
                        // devices with the same id fail the whole read.
                        builder.put(device.id, device);
                    }
            }
            return new SonosProvider.Speakers(builder.build());
        } catch (Exception e) {
            // The wrapper only carries the input JSON into the log; the caller receives the
            // original exception.
            logger.error("", new UnsupportedOperationException("Invalid SONOS json: " + obj.toString(), e));
            throw e;
        }
    }
}
