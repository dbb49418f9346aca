/*
 * Converts a WeMo action's five settings fields to and from a JSON object with one key per field,
 * and builds WeMoAction entities from the parsed parts. Each field writes itself with toJson and
 * reads itself back with fromJson under the same key, so a key renamed on one side must be renamed
 * on the other. Action data is not persisted: serializeData writes JSON null and deserializeData
 * returns null.
 */
package io.selrera.actions.java.actions;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.selrera.core.java.actions.ActionSerializerAdapter;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.actions.WeMoActionSettings;

public class WeMoActionSerializer extends ActionSerializerAdapter<WeMoActionSettings, WeMoAction.WeMoActionData> {

    @Override
    public Manager.Entity.Kind getType() {
        return WeMoAction.Type.WEMO;
    }

    @Override
    public JsonElement serializeSettings(WeMoActionSettings settings) {
        final JsonObject r = new JsonObject();
        r.add("wemo_type_field", settings.getWeMoTypeField().toJson());
        r.add("wemo_light_field", settings.getWeMoLightField().toJson());
        r.add("wemo_switch_field", settings.getWeMoSwitchField().toJson());
        r.add("switch_field", settings.getSwitchField().toJson());
        r.add("brightness_field", settings.getBrightnessField().toJson());
        return r;
    }

    @Override
    public WeMoAction.WeMoActionData deserializeData(JsonElement data) {
        return null;
    }

    @Override
    public JsonElement serializeData(WeMoAction.WeMoActionData data) {
        return JsonNull.INSTANCE;
    }

    @Override
    public WeMoActionSettings deserializeSettings(JsonElement settings) {
        WeMoActionSettings r = new WeMoActionSettings();
        // Gson's getAsJsonObject expects each key to hold a JSON object. A missing key hands null
        // to fromJson, and a non-object value throws a ClassCastException.
        r.getWeMoTypeField().fromJson(settings.getAsJsonObject().getAsJsonObject("wemo_type_field"));
        r.getWeMoLightField().fromJson(settings.getAsJsonObject().getAsJsonObject("wemo_light_field"));
        r.getWeMoSwitchField().fromJson(settings.getAsJsonObject().getAsJsonObject("wemo_switch_field"));
        r.getSwitchField().fromJson(settings.getAsJsonObject().getAsJsonObject("switch_field"));
        r.getBrightnessField().fromJson(settings.getAsJsonObject().getAsJsonObject("brightness_field"));
        return r;
    }

    @Override
    public Manager.Entity<WeMoActionSettings, WeMoAction.WeMoActionData> construct(String id, WeMoActionSettings settings, Manager.Duration duration, WeMoAction.WeMoActionData data) {
        return new WeMoAction(id, settings, duration, data);
    }
}
