/*
 * Converts phone-call settings to and from JSON and constructs PhoneCallAction instances for the
 * PHONE_CALL kind. The contact field is written under "phone_contact_field" and read back from the
 * same key into a new PhoneCallSettings, so the two keys must match. The action carries no data:
 * deserializeData returns null and serializeData writes JSON null.
 */
package io.selrera.actions.android.actions;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.selrera.core.java.actions.ActionSerializerAdapter;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.PhoneCallSettings;

public class PhoneCallActionSerializer extends ActionSerializerAdapter<PhoneCallSettings, Void> {
    @Override
    public Manager.Entity.Kind getType() {
        return PhoneCallAction.Type.PHONE_CALL;
    }

    @Override
    public Manager.Entity<PhoneCallSettings, Void> construct(String id, PhoneCallSettings settings, Manager.Duration duration, Void data) {
        return new PhoneCallAction(id, settings, duration, data);
    }

    @Override
    public JsonElement serializeSettings(PhoneCallSettings settings) {
        JsonObject json = new JsonObject();
        json.add("phone_contact_field", settings.getPhoneContactField().toJson());
        return json;
    }

    @Override
    public PhoneCallSettings deserializeSettings(JsonElement json) {
        PhoneCallSettings settings = new PhoneCallSettings();
        // The raw element is handed to the field, so the field's own fromJson decides which JSON
        // shapes it accepts.
        settings.getPhoneContactField().fromJson(json.getAsJsonObject().get("phone_contact_field"));
        return settings;
    }

    @Override
    public Void deserializeData(JsonElement json) {
        return null;
    }

    @Override
    public JsonElement serializeData(Void data) {
        return JsonNull.INSTANCE;
    }

}
