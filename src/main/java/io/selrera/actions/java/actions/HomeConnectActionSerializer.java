/*
 * Converts Home Connect action settings to and from JSON. Serialization writes a meta object with
 * version 0, then the appliance, action mode, program and setting fields under fixed keys.
 * Deserialization checks the version before reading those keys into a new
 * HomeConnectActionSettings. Data is Void and is stored as JSON null.
 */
package io.selrera.actions.java.actions;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.selrera.core.java.actions.ActionSerializerAdapter;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.actions.HomeConnectActionSettings;

public class HomeConnectActionSerializer extends ActionSerializerAdapter<HomeConnectActionSettings, Void> {

    @Override
    public Manager.Entity.Kind getType() {
        return HomeConnectAction.Type.HOME_CONNECT;
    }

    @Override
    public JsonElement serializeSettings(HomeConnectActionSettings settings) {
        JsonObject root = new JsonObject();
        JsonObject meta = new JsonObject();
        // deserializeSettings accepts only version 0, so this number and that check must change
        // together.
        meta.addProperty("version", Integer.valueOf(0));
        root.add("meta", meta);
        root.add("appliance_select_field", settings.getDevice().toJson());
        root.add("action_mode_field", settings.getAction().toJson());
        root.add("program_select_field", settings.getProgramTarget().toJson());
        root.add("setting_select_field", settings.getProgram().toJson());
        return root;
    }

    @Override
    public JsonElement serializeData(Void data) {
        return JsonNull.INSTANCE;
    }

    @Override
    public HomeConnectActionSettings deserializeSettings(JsonElement json) {
        HomeConnectActionSettings field = new HomeConnectActionSettings();
        // Input without a meta object is read as version 0, so an object holding only the four
        // field keys still loads. Input with {"meta": {"version": 1}} throws
        // IllegalArgumentException.
        int version = 0;
        if (json.getAsJsonObject().has("meta")) {
            version = json.getAsJsonObject().getAsJsonObject("meta").get("version").getAsInt();
        }
        if (version != 0) {
            throw new IllegalArgumentException("Unsupported version");
        }

        // The four keys mirror serializeSettings: program_select_field feeds programTarget and
        // setting_select_field feeds program.
        field.device.fromJson(json.getAsJsonObject().get("appliance_select_field"));
        field.action.fromJson(json.getAsJsonObject().get("action_mode_field"));
        field.programTarget.fromJson(json.getAsJsonObject().get("program_select_field"));
        field.program.fromJson(json.getAsJsonObject().get("setting_select_field"));
        return field;
    }

    @Override
    public Void deserializeData(JsonElement json) {
        return null;
    }

    @Override
    public Manager.Entity<HomeConnectActionSettings, Void> construct(String id, HomeConnectActionSettings settings, Manager.Duration duration, Void data) {
        return new HomeConnectAction(id, settings, duration, data);
    }
}
