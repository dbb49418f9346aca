/*
 * Converts a webOS action's eight settings fields to and from a JSON object keyed per field, and
 * builds WebOSAction entities. Data is Void: it is written as JSON null and read back as null.
 */
package io.selrera.actions.java.actions;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.selrera.core.java.actions.ActionSerializerAdapter;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.actions.WebOSActionSettings;

public class WebOSActionSerializer extends ActionSerializerAdapter<WebOSActionSettings, Void> {

    @Override
    public Manager.Entity.Kind getType() {
        return WebOSAction.Type.WEB_OS;
    }

    @Override
    public JsonElement serializeSettings(WebOSActionSettings settings) {
        // Serialization reads the settings' public fields directly, while deserializeSettings
        // writes through the getters. Each key pairs one of each, for instance device and
        // getWebOsSelectField under web_os_select_field.
        final JsonObject r = new JsonObject();
        r.add("web_os_action_field", settings.action.toJson());
        r.add("channel_action_field", settings.channel.toJson());
        r.add("web_os_app_select_field", settings.app.toJson());
        r.add("web_os_input_select_field", settings.input.toJson());
        r.add("web_os_select_field", settings.device.toJson());
        r.add("music_navigate_field", settings.navigate.toJson());
        r.add("volume_action_field", settings.volumeAction.toJson());
        r.add("volume_field", settings.volumeLevel.toJson());
        return r;
    }

    @Override
    public Void deserializeData(JsonElement data) {
        return null;
    }

    @Override
    public JsonElement serializeData(Void data) {
        return JsonNull.INSTANCE;
    }

    @Override
    public WebOSActionSettings deserializeSettings(JsonElement settings) {
        WebOSActionSettings r = new WebOSActionSettings();
        // Uses get rather than getAsJsonObject, so fromJson receives whatever element sits under
        // the key, or null when the key is missing.
        r.getActionField().fromJson(settings.getAsJsonObject().get("web_os_action_field"));
        r.getChannelActionField().fromJson(settings.getAsJsonObject().get("channel_action_field"));
        r.getAppField().fromJson(settings.getAsJsonObject().get("web_os_app_select_field"));
        r.getInputField().fromJson(settings.getAsJsonObject().get("web_os_input_select_field"));
        r.getWebOsSelectField().fromJson(settings.getAsJsonObject().get("web_os_select_field"));
        r.getMusicNavigateField().fromJson(settings.getAsJsonObject().get("music_navigate_field"));
        r.getVolumeActionField().fromJson(settings.getAsJsonObject().get("volume_action_field"));
        r.getVolumeField().fromJson(settings.getAsJsonObject().get("volume_field"));
        return r;
    }

    @Override
    public Manager.Entity<WebOSActionSettings, Void> construct(String id, WebOSActionSettings settings, Manager.Duration duration, Void data) {
        return new WebOSAction(id, settings, duration, data);
    }
}
