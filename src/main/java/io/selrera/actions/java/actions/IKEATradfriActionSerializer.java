/*
 * Converts light-action settings to and from a JSON object with one key per field, and builds the
 * action entity from them. Runtime data is not stored: it is written as JSON null and read back as
 * null.
 */
package io.selrera.actions.java.actions;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.selrera.core.java.actions.ActionSerializerAdapter;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.actions.IkeaLightAction;

public class IKEATradfriActionSerializer extends ActionSerializerAdapter<IkeaLightAction, IKEATradfriAction.IkeaTradfriState> {
    @Override
    public Manager.Entity.Kind getType() {
        return IKEATradfriAction.Type.IKEA_TRADFRI;
    }

    @Override
    public JsonElement serializeSettings(IkeaLightAction settings) {
        JsonObject object = new JsonObject();
        // These keys must match the ones read in deserializeSettings; renaming one here or there
        // stops that field from matching saved JSON.
        object.add("ikea_light_field", settings.getLight().toJson());
        object.add("switch_field", settings.getSwitch().toJson());
        object.add("light_color_mode_field", settings.getColorMode().toJson());
        object.add("ikea_light_color_field", settings.getIkeaColor().toJson());
        object.add("brightness_field", settings.getBrightnessField().toJson());
        return object;
    }

    @Override
    public JsonElement serializeData(IKEATradfriAction.IkeaTradfriState data) {
        return JsonNull.INSTANCE;
    }

    @Override
    public IkeaLightAction deserializeSettings(JsonElement json) {
        // Starts from a fresh IkeaLightAction and lets each field parse its own key; json must be
        // a JsonObject, since Gson's getAsJsonObject throws IllegalStateException otherwise.
        IkeaLightAction settings = new IkeaLightAction();
        settings.getLight().fromJson(json.getAsJsonObject().get("ikea_light_field"));
        settings.getSwitch().fromJson(json.getAsJsonObject().get("switch_field"));
        settings.getColorMode().fromJson(json.getAsJsonObject().get("light_color_mode_field"));
        settings.getIkeaColor().fromJson(json.getAsJsonObject().get("ikea_light_color_field"));
        settings.getBrightnessField().fromJson(json.getAsJsonObject().get("brightness_field"));
        return settings;
    }

    @Override
    public IKEATradfriAction.IkeaTradfriState deserializeData(JsonElement json) {
        // Mirrors serializeData: no data is kept, so this yields null whatever the input.
        return null;
    }

    @Override
    public Manager.Entity<IkeaLightAction, IKEATradfriAction.IkeaTradfriState> construct(String id, IkeaLightAction settings, Manager.Duration duration, IKEATradfriAction.IkeaTradfriState data) {
        return new IKEATradfriAction(id, settings, duration, data);
    }
}
