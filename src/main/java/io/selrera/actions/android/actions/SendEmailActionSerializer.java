/*
 * Converts SendEmailSettings to and from a JSON object with three members, recipients, subject and
 * body, each written and read by its field's own toJson and fromJson. Data carries nothing: it is
 * written as JSON null and ignored on read. getType and construct tie the serializer to SEND_EMAIL
 * and rebuild the action from its parts.
 */
package io.selrera.actions.android.actions;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.selrera.core.java.actions.ActionSerializerAdapter;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.SendEmailSettings;

/**
 * receiversField holds the recipient addresses. Its key must stay "integer_input_field" for
 * stored settings to load.
 */
public class SendEmailActionSerializer extends ActionSerializerAdapter<SendEmailSettings, SendEmailAction.SendEmailData> {
    @Override
    public JsonElement serializeSettings(SendEmailSettings settings) {
        JsonObject result = new JsonObject();
        result.add("integer_input_field", settings.receiversField().toJson());
        // The subject_field and body_field keys must match the ones read in deserializeSettings.
        result.add("subject_field", settings.subjectField().toJson());
        result.add("body_field", settings.bodyField().toJson());
        return result;
    }

    @Override
    public JsonElement serializeData(SendEmailAction.SendEmailData data) {
        return JsonNull.INSTANCE;
    }

    @Override
    public SendEmailSettings deserializeSettings(JsonElement json) {
        SendEmailSettings settings = new SendEmailSettings();
        // Each getAsJsonObject(key) yields null for a missing member and throws ClassCastException
        // for a non-object one. The outer json must be a JSON object.
        settings.receiversField().fromJson(json.getAsJsonObject().getAsJsonObject("integer_input_field"));
        settings.subjectField().fromJson(json.getAsJsonObject().getAsJsonObject("subject_field"));
        settings.bodyField().fromJson(json.getAsJsonObject().getAsJsonObject("body_field"));
        return settings;
    }

    @Override
    public SendEmailAction.SendEmailData deserializeData(JsonElement json) {
        // Input is ignored because serializeData writes only null.
        return new SendEmailAction.SendEmailData();
    }

    @Override
    public Manager.Entity.Kind getType() {
        return SendEmailAction.Type.SEND_EMAIL;
    }

    @Override
    public Manager.Entity<SendEmailSettings, SendEmailAction.SendEmailData> construct(String id, SendEmailSettings settings, Manager.Duration duration, SendEmailAction.SendEmailData data) {
        return new SendEmailAction(id, settings, duration, data);
    }
}
