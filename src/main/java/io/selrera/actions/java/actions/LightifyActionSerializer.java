package io.selrera.actions.java.actions;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.selrera.core.java.actions.ActionSerializerAdapter;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.actions.LightifyActionSettings;

/**
 * Stores the Lightify action's fields as JSON; the action holds no data.
 */
public class LightifyActionSerializer extends ActionSerializerAdapter<LightifyActionSettings, Void> {
    @Override
    public Manager.Entity.Kind getType() {
        return LightifyAction.Type.LIGHTIFY;
    }

    @Override
    public JsonElement serializeSettings(LightifyActionSettings settings) {
        JsonObject object = new JsonObject();
        object.add("lightify_light_field", settings.getLightOn().toJson());
        object.add("switch_field", settings.getSwitchMode().toJson());
        object.add("light_color_mode_field", settings.getColorMode().toJson());
        object.add("light_color_field", settings.getChosenColor().toJson());
        object.add("light_color_random_mode_field", settings.getRandomMode().toJson());
        object.add("brightness_field", settings.getRandomColor().toJson());
        return object;
    }

    @Override
    public JsonElement serializeData(Void data) {
        return JsonNull.INSTANCE;
    }

    @Override
    public LightifyActionSettings deserializeSettings(JsonElement json) {
        LightifyActionSettings settings = new LightifyActionSettings();
        settings.getLightOn().fromJson(json.getAsJsonObject().get("lightify_light_field"));
        settings.getSwitchMode().fromJson(json.getAsJsonObject().get("switch_field"));
        settings.getColorMode().fromJson(json.getAsJsonObject().get("light_color_mode_field"));
        settings.getChosenColor().fromJson(json.getAsJsonObject().get("light_color_field"));
        settings.getRandomMode().fromJson(json.getAsJsonObject().get("light_color_random_mode_field"));
        settings.getRandomColor().fromJson(json.getAsJsonObject().get("brightness_field"));
        return settings;
    }

    @Override
    public Void deserializeData(JsonElement json) {
        return null;
    }

    @Override
    public Manager.Entity<LightifyActionSettings, Void> construct(String name, LightifyActionSettings settings, Manager.Duration timeout, Void data) {
        return new LightifyAction(name, settings, timeout, data);
    }
}
