/*
 * Converts wake-up settings to and from a JSON object with one key per settings field, and builds
 * WakeUpAction entities from the parts. The action's state carries nothing, so it is written as
 * JSON null and read back as a new empty object whatever the input holds.
 */
package io.selrera.actions.android.actions;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.selrera.core.java.actions.ActionSerializerAdapter;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.WakeUpSettings;

public class WakeUpActionSerializer extends ActionSerializerAdapter<WakeUpSettings, WakeUpAction.WakeUpState> {

    @Override
    public JsonElement serializeSettings(WakeUpSettings actionSettings) {
        JsonObject jsonObject = new JsonObject();
        // The JSON keys do not follow the getter names: time_field holds the alarm field and
        // alarm_select_field holds the time field. deserializeSettings reads the same pairing, so
        // a key renamed here must also be renamed there.
        jsonObject.add("time_field", actionSettings.getAlarmField().toJson());
        jsonObject.add("alarm_select_field", actionSettings.getTimeField().toJson());
        jsonObject.add("delay_field_hour", actionSettings.getPrimaryValue().toJson());
        jsonObject.add("delay_field_minute", actionSettings.getSecondaryValue().toJson());
        jsonObject.add("wake_up_type", actionSettings.getWakeUpType().toJson());
        jsonObject.add("activate_type", actionSettings.getActivateType().toJson());
        jsonObject.add("snooze_time", actionSettings.getSnoozeValue().toJson());
        return jsonObject;
    }

    @Override
    public JsonElement serializeData(WakeUpAction.WakeUpState data) {
        return JsonNull.INSTANCE;
    }

    @Override
    public WakeUpSettings deserializeSettings(JsonElement jsonElement) {
        WakeUpSettings actionSettings = new WakeUpSettings();
        // Each field is read from a nested object under its key. getAsJsonObject throws if the
        // input is not an object, and a missing key hands null to fromJson. Reading order differs
        // from writing order, which does not matter since lookup is by key.
        actionSettings.getAlarmField().fromJson(jsonElement.getAsJsonObject().getAsJsonObject("time_field"));
        actionSettings.getPrimaryValue().fromJson(jsonElement.getAsJsonObject().getAsJsonObject("delay_field_hour"));
        actionSettings.getSecondaryValue().fromJson(jsonElement.getAsJsonObject().getAsJsonObject("delay_field_minute"));
        actionSettings.getTimeField().fromJson(jsonElement.getAsJsonObject().getAsJsonObject("alarm_select_field"));
        actionSettings.getWakeUpType().fromJson(jsonElement.getAsJsonObject().getAsJsonObject("wake_up_type"));
        actionSettings.getActivateType().fromJson(jsonElement.getAsJsonObject().getAsJsonObject("activate_type"));
        actionSettings.getSnoozeValue().fromJson(jsonElement.getAsJsonObject().getAsJsonObject("snooze_time"));
        return actionSettings;
    }

    @Override
    public WakeUpAction.WakeUpState deserializeData(JsonElement jsonElement) {
        return new WakeUpAction.WakeUpState();
    }

    @Override
    public Manager.Entity.Kind getType() {
        return WakeUpAction.Type.WAKE_UP;
    }

    @Override
    public Manager.Entity<WakeUpSettings, WakeUpAction.WakeUpState> construct(String deviceId, WakeUpSettings settings, Manager.Duration duration, WakeUpAction.WakeUpState data) {
        return new WakeUpAction(deviceId, settings, duration, data);
    }
}
