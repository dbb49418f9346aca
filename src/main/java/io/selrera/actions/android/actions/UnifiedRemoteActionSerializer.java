/*
 * Converts the device-plus-enabled settings of a Unified Remote action to and from JSON and builds
 * UnifiedRemoteAction from them. The device field is written under "unified_remote_action_field"
 * and the enabled field under "uri_field", and deserializeSettings reads the same keys. The data
 * is empty: it is written as JSON null and rebuilt as a new ActionData.
 */
package io.selrera.actions.android.actions;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.selrera.core.java.actions.ActionSerializerAdapter;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.DeviceEnabledAction;

public class UnifiedRemoteActionSerializer extends ActionSerializerAdapter<DeviceEnabledAction, UnifiedRemoteAction.ActionData> {
    @Override
    public JsonElement serializeSettings(DeviceEnabledAction settings) {
        JsonObject fieldObject = new JsonObject();
        fieldObject.add("unified_remote_action_field", settings.getDeviceField().toJson());
        fieldObject.add("uri_field", settings.getEnabledField().toJson());
        return fieldObject;
    }
    @Override
    public JsonElement serializeData(UnifiedRemoteAction.ActionData data) {
        return JsonNull.INSTANCE;
    }
    @Override
    public DeviceEnabledAction deserializeSettings(JsonElement json) {
        DeviceEnabledAction settings = new DeviceEnabledAction();
        // getAsJsonObject casts the member to a JSON object, so each key must hold an object. A
        // value of another kind throws ClassCastException, and a missing key passes null to
        // fromJson.
        settings.getDeviceField().fromJson(json.getAsJsonObject().getAsJsonObject("unified_remote_action_field"));
        settings.getEnabledField().fromJson(json.getAsJsonObject().getAsJsonObject("uri_field"));
        return settings;
    }
    @Override
    public UnifiedRemoteAction.ActionData deserializeData(JsonElement json) {
        // The json argument is ignored, matching serializeData, which writes null.
        return new UnifiedRemoteAction.ActionData();
    }

    @Override
    public Manager.Entity<DeviceEnabledAction, UnifiedRemoteAction.ActionData> construct(String uid, DeviceEnabledAction settings, Manager.Duration duration, UnifiedRemoteAction.ActionData data) {
        return new UnifiedRemoteAction(uid, settings, duration, data);
    }

    @Override
    public Manager.Entity.Kind getType() {
        return UnifiedRemoteAction.Type.UNIFIED_REMOTE;
    }
}
