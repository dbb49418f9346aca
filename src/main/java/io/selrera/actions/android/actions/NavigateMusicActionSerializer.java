/*
 * Converts music control settings to and from JSON and builds the action. The command is stored
 * under "music_navigate_field", the target app under "music_application_field" and the
 * launch-if-not-running switch under "launch_application_field". deserializeSettings reads them
 * back into a new MusicNavigateRequirement. The first two keys are read unconditionally, while the
 * third is optional. Data is always null in both directions.
 */
package io.selrera.actions.android.actions;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.selrera.core.java.actions.ActionSerializerAdapter;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.MusicNavigateRequirement;

public class NavigateMusicActionSerializer extends ActionSerializerAdapter<MusicNavigateRequirement, Void> {
    @Override
    public JsonElement serializeSettings(MusicNavigateRequirement settings) {
        JsonObject obj = new JsonObject();
        obj.add("music_navigate_field", settings.getMusicNavigateField().toJson());
        obj.add("music_application_field", settings.getTargetField().toJson());
        obj.add("launch_application_field", settings.getEnabledField().toJson());
        return obj;
    }

    @Override
    public JsonElement serializeData(Void data) {
        return JsonNull.INSTANCE;
    }

    @Override
    public MusicNavigateRequirement deserializeSettings(JsonElement json) {
        MusicNavigateRequirement ret = new MusicNavigateRequirement();
        ret.getMusicNavigateField().fromJson(json.getAsJsonObject().get("music_navigate_field"));
        ret.getTargetField().fromJson(json.getAsJsonObject().get("music_application_field"));
        // Without this key the enabled field keeps the value a new MusicNavigateRequirement gives
        // it, so settings JSON lacking the key still loads.
        if (json.getAsJsonObject().has("launch_application_field")) {
            ret.getEnabledField().fromJson(json.getAsJsonObject().get("launch_application_field"));
        }
        return ret;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return NavigateMusicAction.Type.NAVIGATE_MUSIC;
    }

    @Override
    public Manager.Entity<MusicNavigateRequirement, Void> construct(String id, MusicNavigateRequirement settings, Manager.Duration delay, Void data) {
        return new NavigateMusicAction(id, settings, delay, data);
    }

    @Override
    public Void deserializeData(JsonElement json) {
        return null;
    }
}
