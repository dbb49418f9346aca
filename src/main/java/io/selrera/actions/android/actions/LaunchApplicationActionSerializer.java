/*
 * Converts launch-application settings to and from JSON and builds the matching action.
 * serializeSettings writes the app list field under "app_field" and the list mode field under
 * "list_app_mode_field", and deserializeSettings reads the same two keys into a fresh
 * ListAppRequirement, so the key names must match on both sides. The action carries no data, so
 * data is written as JSON null and read back as null.
 */
package io.selrera.actions.android.actions;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.selrera.core.java.actions.ActionSerializerAdapter;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.ListAppRequirement;

public class LaunchApplicationActionSerializer extends ActionSerializerAdapter<ListAppRequirement, Void> {
    @Override
    public JsonElement serializeSettings(ListAppRequirement settings) {
        JsonObject obj = new JsonObject();
        obj.add("app_field", settings.getAppListField().toJson());
        obj.add("list_app_mode_field", settings.getListAppModeField().toJson());
        return obj;
    }

    @Override
    public JsonElement serializeData(Void data) {
        return JsonNull.INSTANCE;
    }

    @Override
    public ListAppRequirement deserializeSettings(JsonElement json) {
        ListAppRequirement ret = new ListAppRequirement();
        // A key missing from the JSON makes get return null, and that null is what fromJson
        // receives.
        ret.getAppListField().fromJson(json.getAsJsonObject().get("app_field"));
        ret.getListAppModeField().fromJson(json.getAsJsonObject().get("list_app_mode_field"));
        return ret;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return LaunchApplicationAction.Type.LAUNCH_APPLICATION;
    }

    @Override
    public Manager.Entity<ListAppRequirement, Void> construct(String id, ListAppRequirement settings, Manager.Duration delay, Void data) {
        return new LaunchApplicationAction(id, settings, delay, data);
    }

    @Override
    public Void deserializeData(JsonElement json) {
        return null;
    }
}
