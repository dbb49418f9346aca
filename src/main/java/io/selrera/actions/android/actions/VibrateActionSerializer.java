/*
 * Converts a vibrate action's settings to and from JSON, storing the duration value field under
 * "duration_field", and builds VibrateAction from them. The data carries nothing: it is written as
 * JSON null and read back as a new ActionData regardless of input.
 */
package io.selrera.actions.android.actions;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.selrera.core.java.actions.ActionSerializerAdapter;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.ValueAction;

public class VibrateActionSerializer extends ActionSerializerAdapter<ValueAction, VibrateAction.ActionData> {
    @Override
    public JsonElement serializeSettings(ValueAction settings) {
        JsonObject fieldObject = new JsonObject();
        fieldObject.add("duration_field", settings.getValueField().toJson());
        return fieldObject;
    }
    @Override
    public JsonElement serializeData(VibrateAction.ActionData data) {
        return JsonNull.INSTANCE;
    }
    @Override
    public ValueAction deserializeSettings(JsonElement json) {
        ValueAction settings = new ValueAction();
        // The key must hold a JSON object. Another kind throws ClassCastException, and a missing
        // key gives fromJson null.
        settings.getValueField().fromJson(json.getAsJsonObject().getAsJsonObject("duration_field"));
        return settings;
    }
    @Override
    public VibrateAction.ActionData deserializeData(JsonElement json) {
        return new VibrateAction.ActionData();
    }

    @Override
    public Manager.Entity<ValueAction, VibrateAction.ActionData> construct(String uid, ValueAction settings, Manager.Duration duration, VibrateAction.ActionData data) {
        return new VibrateAction(uid, settings, duration, data);
    }

    @Override
    public Manager.Entity.Kind getType() {
        return VibrateAction.Type.VIBRATE;
    }
}
