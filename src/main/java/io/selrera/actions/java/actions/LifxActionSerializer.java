package io.selrera.actions.java.actions;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.selrera.core.java.actions.ActionSerializerAdapter;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.actions.LifxActionSettings;

/**
 * Stores the LIFX cloud action's fields as JSON; the action holds no data.
 */
public class LifxActionSerializer extends ActionSerializerAdapter<LifxActionSettings, Void> {
    @Override
    public Manager.Entity.Kind getType() {
        return LifxAction.Type.LIFX;
    }

    @Override
    public JsonElement serializeSettings(LifxActionSettings settings) {
        JsonObject object = new JsonObject();
        object.add("lifx_type_field", settings.getLifxType().toJson());
        object.add("lifx_light_field", settings.getLightTarget().toJson());
        object.add("switch_field", settings.getSwitchMode().toJson());
        object.add("light_color_mode_field", settings.getColorMode().toJson());
        object.add("light_color_field", settings.getChosenColor().toJson());
        object.add("brightness_field", settings.getRandomColor().toJson());
        object.add("lifx_scene_field", settings.getSceneSelection().toJson());
        object.add("lifx_effect_type_field", settings.getEffectType().toJson());
        object.add("lifx_effect_color_b_field", settings.getEffectColorB().toJson());
        object.add("lifx_effect_color_a_field", settings.getEffectColorA().toJson());
        object.add("lifx_effect_cycle_field", settings.getEffectCycle().toJson());
        object.add("lifx_effect_value_field", settings.getEffectValue().toJson());
        return object;
    }

    @Override
    public JsonElement serializeData(Void data) {
        return JsonNull.INSTANCE;
    }

    @Override
    public LifxActionSettings deserializeSettings(JsonElement json) {
        LifxActionSettings settings = new LifxActionSettings();
        settings.getLifxType().fromJson(json.getAsJsonObject().get("lifx_type_field"));
        settings.getLightTarget().fromJson(json.getAsJsonObject().get("lifx_light_field"));
        settings.getSwitchMode().fromJson(json.getAsJsonObject().get("switch_field"));
        settings.getColorMode().fromJson(json.getAsJsonObject().get("light_color_mode_field"));
        settings.getChosenColor().fromJson(json.getAsJsonObject().get("light_color_field"));
        settings.getRandomColor().fromJson(json.getAsJsonObject().get("brightness_field"));
        settings.getSceneSelection().fromJson(json.getAsJsonObject().get("lifx_scene_field"));
        settings.getEffectType().fromJson(json.getAsJsonObject().get("lifx_effect_type_field"));
        settings.getEffectColorB().fromJson(json.getAsJsonObject().get("lifx_effect_color_b_field"));
        settings.getEffectColorA().fromJson(json.getAsJsonObject().get("lifx_effect_color_a_field"));
        settings.getEffectCycle().fromJson(json.getAsJsonObject().get("lifx_effect_cycle_field"));
        settings.getEffectValue().fromJson(json.getAsJsonObject().get("lifx_effect_value_field"));
        return settings;
    }

    @Override
    public Void deserializeData(JsonElement json) {
        return null;
    }

    @Override
    public Manager.Entity<LifxActionSettings, Void> construct(String name, LifxActionSettings settings, Manager.Duration timeout, Void data) {
        return new LifxAction(name, settings, timeout, data);
    }
}
