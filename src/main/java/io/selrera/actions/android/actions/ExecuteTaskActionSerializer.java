/*
 * Converts EXECUTE_TASK settings to and from JSON. The device-setting field is written under
 * "task_field" and read back from that key into a new settings object. Data is Void, so it is
 * written as JSON null and read as null, and construct wraps the parts in an ExecuteTaskAction.
 */
package io.selrera.actions.android.actions;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.selrera.core.java.actions.ActionSerializerAdapter;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.DeviceSettingAction;

public class ExecuteTaskActionSerializer extends ActionSerializerAdapter<DeviceSettingAction, Void> {
    @Override
    public JsonElement serializeSettings(DeviceSettingAction settings) {
        JsonObject o = new JsonObject();
        o.add("task_field", settings.getDeviceSetting().toJson());
        return o;
    }

    @Override
    public JsonElement serializeData(Void data) {
        return JsonNull.INSTANCE;
    }

    @Override
    public DeviceSettingAction deserializeSettings(JsonElement settings) {
        DeviceSettingAction deviceSetting = new DeviceSettingAction();
        // This uses get rather than getAsJsonObject, so the stored entry may be any JSON element
        // that the field's fromJson accepts.
        deviceSetting.getDeviceSetting().fromJson(settings.getAsJsonObject().get("task_field"));
        return deviceSetting;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return ExecuteTaskAction.Type.EXECUTE_TASK;
    }

    @Override
    public Manager.Entity<DeviceSettingAction, Void> construct(String id, DeviceSettingAction settings, Manager.Duration duration, Void data) {
        return new ExecuteTaskAction(id, settings, duration, data);
    }

    @Override
    public Void deserializeData(JsonElement jsonData) {
        return null;
    }
}
