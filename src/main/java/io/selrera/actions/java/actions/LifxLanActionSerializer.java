package io.selrera.actions.java.actions;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.selrera.core.java.actions.ActionSerializerAdapter;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.actions.LightColorAction;

/**
 * Stores the LIFX local-network action's fields as JSON; the action holds no data.
 */
public class LifxLanActionSerializer extends ActionSerializerAdapter<LightColorAction, Void> {
    @Override
    public Manager.Entity.Kind getType() {
        return LifxLanAction.Type.LIFX_LAN;
    }

    @Override
    public JsonElement serializeSettings(LightColorAction settings) {
        JsonObject object = new JsonObject();
        object.add("lifx_lan_light_field", settings.getTarget().toJson());
        object.add("switch_field", settings.getSwitch().toJson());
        object.add("light_color_mode_field", settings.getColorMode().toJson());
        object.add("light_color_field", settings.getColor().toJson());
        object.add("brightness_field", settings.getBrightness().toJson());
        return object;
    }

    @Override
    public JsonElement serializeData(Void data) {
        return JsonNull.INSTANCE;
    }

    @Override
    public LightColorAction deserializeSettings(JsonElement json) {
        LightColorAction settings = new LightColorAction();
        settings.getTarget().fromJson(json.getAsJsonObject().get("lifx_lan_light_field"));
        settings.getSwitch().fromJson(json.getAsJsonObject().get("switch_field"));
        settings.getColorMode().fromJson(json.getAsJsonObject().get("light_color_mode_field"));
        settings.getColor().fromJson(json.getAsJsonObject().get("light_color_field"));
        settings.getBrightness().fromJson(json.getAsJsonObject().get("brightness_field"));
        return settings;
    }

    @Override
    public Void deserializeData(JsonElement json) {
        return null;
    }

    @Override
    public Manager.Entity<LightColorAction, Void> construct(String id, LightColorAction settings, Manager.Duration duration, Void data) {
        return new LifxLanAction(id, settings, duration, data);
    }
}
