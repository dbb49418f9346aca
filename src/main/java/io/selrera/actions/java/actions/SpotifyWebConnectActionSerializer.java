/*
 * Writes SpotifyWebConnectActionSettings as a JSON object made of a meta block and six field
 * entries. Each field's form is handled by its own toJson and fromJson. Writing stamps
 * meta.version as 0. construct builds a SpotifyWebConnectAction from name, settings and duration.
 */
package io.selrera.actions.java.actions;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.selrera.core.java.actions.ActionSerializerAdapter;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.actions.SpotifyWebConnectActionSettings;

/**
 * JSON form of SpotifyWebConnectActionSettings. There is no per-action data, so data is written as JSON
 * null and read back as null.
 */
public class SpotifyWebConnectActionSerializer extends ActionSerializerAdapter<SpotifyWebConnectActionSettings, Void> {
    @Override
    public JsonElement serializeSettings(SpotifyWebConnectActionSettings input) {
        JsonObject o = new JsonObject();
        {
            JsonObject meta = new JsonObject();
            meta.addProperty("version", 0);
            o.add("meta", meta);
        }
        // These keys must match exactly the ones read in deserializeSettings. Note that extraField
        // is stored as uri_field and chooseField as device_field.
        o.add("action_type_field", input.actionTypeField.toJson());
        o.add("music_navigate_field", input.navigateField.toJson());
        o.add("device_type_field", input.deviceTypeField.toJson());
        o.add("uri_type_field", input.uriTypeField.toJson());
        o.add("uri_field", input.extraField.toJson());
        o.add("device_field", input.chooseField.toJson());


        return o;
    }

    @Override
    public JsonElement serializeData(Void data) {
        return JsonNull.INSTANCE;
    }

    @Override
    public SpotifyWebConnectActionSettings deserializeSettings(JsonElement jsonElement) {
        SpotifyWebConnectActionSettings settings = new SpotifyWebConnectActionSettings();

        // Gson throws IllegalStateException here if the element is not a JSON object.
        JsonObject o = jsonElement.getAsJsonObject();

        if (o.has("meta")) {
            jsonElement.getAsJsonObject().getAsJsonObject("meta").get("version").getAsInt();
        }

        // get is used rather than getAsJsonObject, so each fromJson receives the raw JsonElement,
        // and receives null when the key is absent.
        settings.actionTypeField.fromJson(o.get("action_type_field"));
        settings.navigateField.fromJson(o.get("music_navigate_field"));
        settings.deviceTypeField.fromJson(o.get("device_type_field"));
        settings.uriTypeField.fromJson(o.get("uri_type_field"));
        settings.extraField.fromJson(o.get("uri_field"));
        settings.chooseField.fromJson(o.get("device_field"));

        return settings;
    }

    @Override
    public Void deserializeData(JsonElement jsonElement) {
        return null;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return SpotifyWebConnectAction.Type.SPOTIFY_WEB_CONNECT;
    }

    @Override
    public Manager.Entity<SpotifyWebConnectActionSettings, Void> construct(String name, SpotifyWebConnectActionSettings settings, Manager.Duration duration, Void data) {
        // The data argument is not passed on; the SpotifyWebConnectAction constructor supplies
        // null for it itself.
        return new SpotifyWebConnectAction(name, settings, duration);
    }

}
