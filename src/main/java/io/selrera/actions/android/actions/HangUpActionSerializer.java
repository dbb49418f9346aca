/*
 * Converts PhoneStateRequirement settings to and from JSON for HANG_UP actions and builds
 * HangUpAction instances. Two fields are stored: the required flag under activate_sms_field and
 * the text under body_field. Data is JSON null.
 */
package io.selrera.actions.android.actions;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.selrera.core.java.actions.ActionSerializerAdapter;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.PhoneStateRequirement;

public class HangUpActionSerializer extends ActionSerializerAdapter<PhoneStateRequirement, Void> {

    @Override
    public JsonElement serializeSettings(PhoneStateRequirement requirement) {
        JsonObject result = new JsonObject();
        // These keys must match the ones read in deserializeSettings. The executer reads the flag
        // stored under activate_sms_field.
        result.add("activate_sms_field", requirement.getRequiredField().toJson());
        result.add("body_field", requirement.getTextField().toJson());
        return result;
    }

    @Override
    public JsonElement serializeData(Void data) {
        return JsonNull.INSTANCE;
    }

    @Override
    public PhoneStateRequirement deserializeSettings(JsonElement jsonElement) {
        PhoneStateRequirement requirement = new PhoneStateRequirement();
        // Each key must hold a JSON object: getAsJsonObject returns null when the key is absent
        // and throws ClassCastException for any other element type.
        requirement.getRequiredField().fromJson(jsonElement.getAsJsonObject().getAsJsonObject("activate_sms_field"));
        requirement.getTextField().fromJson(jsonElement.getAsJsonObject().getAsJsonObject("body_field"));
        return requirement;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return HangUpAction.Type.HANG_UP;
    }

    @Override
    public Manager.Entity<PhoneStateRequirement, Void> construct(String id, PhoneStateRequirement settings, Manager.Duration duration, Void data) {
        return new HangUpAction(id, settings, duration, data);
    }

    @Override
    public Void deserializeData(JsonElement jsonElement) {
        return null;
    }
}
