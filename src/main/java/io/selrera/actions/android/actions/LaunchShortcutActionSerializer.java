/*
 * Converts launch-shortcut settings to and from JSON and builds the action. The shortcut is the
 * AppSelectRequirement's app field, and both serializeSettings and deserializeSettings store it
 * under the key "shortcut_field". Data is always null: it is written as JSON null and never read.
 */
package io.selrera.actions.android.actions;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.selrera.core.java.actions.ActionSerializerAdapter;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.AppSelectRequirement;

public class LaunchShortcutActionSerializer extends ActionSerializerAdapter<AppSelectRequirement, Void> {
    @Override
    public JsonElement serializeSettings(AppSelectRequirement settings) {
        JsonObject obj = new JsonObject();
        obj.add("shortcut_field", settings.getAppField().toJson());
        return obj;
    }

    @Override
    public JsonElement serializeData(Void data) {
        return JsonNull.INSTANCE;
    }

    @Override
    public AppSelectRequirement deserializeSettings(JsonElement json) {
        AppSelectRequirement ret = new AppSelectRequirement();
        // json must be a JSON object or getAsJsonObject throws; an absent key passes null to
        // fromJson.
        ret.getAppField().fromJson(json.getAsJsonObject().get("shortcut_field"));
        return ret;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return LaunchShortcutAction.Type.LAUNCH_SHORTCUT;
    }

    @Override
    public Manager.Entity<AppSelectRequirement, Void> construct(String id, AppSelectRequirement settings, Manager.Duration delay, Void data) {
        return new LaunchShortcutAction(id, settings, delay, data);
    }

    @Override
    public Void deserializeData(JsonElement json) {
        return null;
    }
}
