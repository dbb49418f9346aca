/*
 * Writes SonosActionSettings as a JSON object made of a meta block plus one entry per settings
 * field. Each entry is produced by that field's own toJson and read back by its fromJson. Writing
 * always stamps meta.version as 1, while reading treats a missing meta block as version 0 and then
 * forces the action choice to NAVIGATE. construct wraps name, settings, duration and data into a
 * SonosAction.
 */
package io.selrera.actions.java.actions;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.selrera.core.events.Equatable;
import io.selrera.core.java.actions.ActionSerializerAdapter;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.actions.SonosActionSettings;
import io.selrera.settings.java.fields.SelectField;
import io.selrera.settings.java.fields.SonosActionField;

/**
 * Reads and writes SonosActionSettings settings as a JSON object with one key per field. There is no
 * per-action data, so data is written as JSON null and read back as null.
 */
public class SonosActionSerializer extends ActionSerializerAdapter<SonosActionSettings, Void> {
    @Override
    public JsonElement serializeSettings(SonosActionSettings settings) {
        JsonObject o = new JsonObject();
        {
            JsonObject meta = new JsonObject();
            // Version 1 marks objects written by this serializer. Its presence on load is what
            // lets the stored action choice survive.
            meta.addProperty("version", 1);
            o.add("meta", meta);
        }
        // These keys must match exactly the ones read in deserializeSettings; renaming a key on
        // only one side breaks the round trip for that field.
        o.add("sonos_action_field", settings.getSonosAction().toJson());
        o.add("sonos_device_field", settings.getSonosRoom().toJson());
        o.add("music_navigate_field", settings.getMusicNavigate().toJson());
        o.add("volume_action_field", settings.getVolumeAction().toJson());
        o.add("volume_field", settings.getVolumeLevel().toJson());
        o.add("sonos_spotify_type_field", settings.getSpotifyType().toJson());
        o.add("spotify_playlist_field", settings.getSpotifyOther().toJson());
        o.add("spotify_track_field", settings.getSpotifyTrack().toJson());
        return o;
    }

    @Override
    public JsonElement serializeData(Void data) {
        return JsonNull.INSTANCE;
    }

    @Override
    public SonosActionSettings deserializeSettings(JsonElement jsonElement) {
        // Starts at 0, so an object without a meta block counts as the oldest format.
        int version = 0;
        if (jsonElement.getAsJsonObject().has("meta")) {
            // Only the version number is taken from meta; it is used solely by the check after the
            // fields are loaded.
            version = jsonElement.getAsJsonObject().getAsJsonObject("meta").get("version").getAsInt();
        }
        SonosActionSettings settings = new SonosActionSettings();
        // getAsJsonObject is used for every key, so each stored field entry is expected to be a
        // JSON object.
        settings.getSonosAction().fromJson(jsonElement.getAsJsonObject().getAsJsonObject("sonos_action_field"));
        settings.getSonosRoom().fromJson(jsonElement.getAsJsonObject().getAsJsonObject("sonos_device_field"));
        settings.getMusicNavigate().fromJson(jsonElement.getAsJsonObject().getAsJsonObject("music_navigate_field"));
        settings.getVolumeAction().fromJson(jsonElement.getAsJsonObject().getAsJsonObject("volume_action_field"));
        settings.getVolumeLevel().fromJson(jsonElement.getAsJsonObject().getAsJsonObject("volume_field"));
        settings.getSpotifyType().fromJson(jsonElement.getAsJsonObject().getAsJsonObject("sonos_spotify_type_field"));
        settings.getSpotifyOther().fromJson(jsonElement.getAsJsonObject().getAsJsonObject("spotify_playlist_field"));
        settings.getSpotifyTrack().fromJson(jsonElement.getAsJsonObject().getAsJsonObject("spotify_track_field"));
        // Must run after the fromJson calls, or the loaded field would replace the forced value.
        // For example, an object with no meta always comes back with NAVIGATE, whatever
        // sonos_action_field held.
        if (version == 0) {
            ((SelectField.SelectFieldValue) settings.getSonosAction().getValue()).value = new Equatable.ScalarValue<>(SonosActionField.SONOS_ACTION.NAVIGATE);
        }
        return settings;
    }

    @Override
    public Manager.Entity<SonosActionSettings, Void> construct(String name, SonosActionSettings settings, Manager.Duration duration, Void data) {
        // The data argument is passed through unchanged; for Void it is null.
        return new SonosAction(name, settings, duration, data);
    }

    @Override
    public Void deserializeData(JsonElement jsonElement) {
        return null;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return SonosAction.Type.SONOS;
    }
}
