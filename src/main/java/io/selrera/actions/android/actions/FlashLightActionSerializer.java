/*
 * Converts CameraRequirement settings to and from JSON for FLASH_LIGHT actions and builds
 * FlashLightAction instances. Only the mode field is stored, under the key duration_field, and the
 * action carries no data.
 */
package io.selrera.actions.android.actions;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.selrera.core.java.actions.ActionSerializerAdapter;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.CameraRequirement;

public class FlashLightActionSerializer extends ActionSerializerAdapter<CameraRequirement, Void> {

    @Override
    public JsonElement serializeSettings(CameraRequirement requirement) {
        JsonObject result = new JsonObject();
        // This key must match the one read in deserializeSettings. The executer reads this field's
        // value as a number of seconds.
        result.add("duration_field", requirement.getModeField().toJson());
        return result;
    }

    @Override
    public JsonElement serializeData(Void data) {
        return JsonNull.INSTANCE;
    }

    @Override
    public CameraRequirement deserializeSettings(JsonElement jsonElement) {
        CameraRequirement requirement = new CameraRequirement();
        // getAsJsonObject returns null when the key is absent and throws ClassCastException when
        // the key holds something other than an object.
        requirement.getModeField().fromJson(jsonElement.getAsJsonObject().getAsJsonObject("duration_field"));
        return requirement;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return FlashLightAction.Type.FLASH_LIGHT;
    }

    @Override
    public Manager.Entity<CameraRequirement, Void> construct(String id, CameraRequirement settings, Manager.Duration duration, Void data) {
        return new FlashLightAction(id, settings, duration, data);
    }

    @Override
    public Void deserializeData(JsonElement jsonElement) {
        return null;
    }
}
