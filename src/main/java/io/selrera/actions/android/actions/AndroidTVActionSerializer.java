/*
 * Converts Android TV action settings to and from a JSON object and builds AndroidTVAction
 * instances for the ANDROID_TV kind. Settings are stored as five named members, one per field.
 * Each member is written by that field's toJson and read back by fromJson into a fresh
 * AndroidTVSettings. The key strings in serializeSettings and deserializeSettings must match pair
 * by pair. Data is written as JSON null and read back as null.
 */
package io.selrera.actions.android.actions;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.selrera.core.java.actions.ActionSerializerAdapter;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.AndroidTVSettings;

public class AndroidTVActionSerializer extends ActionSerializerAdapter<AndroidTVSettings, Void> {

    @Override
    public Manager.Entity.Kind getType() {
        return AndroidTVAction.Type.ANDROID_TV;
    }

    @Override
    public Manager.Entity<AndroidTVSettings, Void> construct(String identifier, AndroidTVSettings settings, Manager.Duration actionDelay, Void data) {
        return new AndroidTVAction(identifier, settings, actionDelay, data);
    }

    @Override
    public JsonElement serializeSettings(AndroidTVSettings settings) {
        JsonObject object = new JsonObject();
        object.add("android_tv_action_field", settings.getAction().toJson());
        object.add("android_tv_field", settings.getAndroidTvField().toJson());
        object.add("music_navigate_field", settings.getMusicNavigateField().toJson());
        object.add("volume_action_field", settings.getVolumeActionField().toJson());
        object.add("volume_field", settings.getVolumeField().toJson());
        return object;
    }

    @Override
    public JsonElement serializeData(Void data) {
        return JsonNull.INSTANCE;
    }

    @Override
    public AndroidTVSettings deserializeSettings(JsonElement json) {
        AndroidTVSettings settings = new AndroidTVSettings();
        // A key missing from the object reaches fromJson as null, because JsonObject.get returns
        // null for absent members; input that is not an object makes getAsJsonObject throw.
        settings.getAction().fromJson(json.getAsJsonObject().get("android_tv_action_field"));
        settings.getAndroidTvField().fromJson(json.getAsJsonObject().get("android_tv_field"));
        settings.getMusicNavigateField().fromJson(json.getAsJsonObject().get("music_navigate_field"));
        settings.getVolumeActionField().fromJson(json.getAsJsonObject().get("volume_action_field"));
        settings.getVolumeField().fromJson(json.getAsJsonObject().get("volume_field"));
        return settings;
    }

    @Override
    public Void deserializeData(JsonElement json) {
        return null;
    }
}
