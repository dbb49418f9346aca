/*
 * Converts send-Gmail settings to and from a JSON object and rebuilds the action from them. Each
 * settings field writes itself under a fixed key (receivers_field, subject_field, body_field), and
 * deserializeSettings reads the same keys back into a fresh SendGmailSettings, so the key names
 * must match in both methods. The action's runtime state holds nothing: it is written as JSON null
 * and read back as a new empty state, whatever the input.
 */
package io.selrera.actions.android.actions;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.selrera.core.java.actions.ActionSerializerAdapter;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.SendGmailSettings;

public class SendGmailActionSerializer extends ActionSerializerAdapter<SendGmailSettings, SendGmailAction.SendGmailActionState> {
    @Override
    public JsonElement serializeSettings(SendGmailSettings settings) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.add("receivers_field", settings.getReceiversField().toJson());
        jsonObject.add("subject_field", settings.getSubjectField().toJson());
        jsonObject.add("body_field", settings.getBodyField().toJson());
        return jsonObject;
    }

    @Override
    public JsonElement serializeData(SendGmailAction.SendGmailActionState data) {
        return JsonNull.INSTANCE;
    }

    @Override
    public SendGmailSettings deserializeSettings(JsonElement data) {
        SendGmailSettings settings = new SendGmailSettings();
        // getAsJsonObject throws if data is not a JSON object. A missing key gives null, which is
        // passed on to the field's fromJson.
        settings.getReceiversField().fromJson(data.getAsJsonObject().getAsJsonObject("receivers_field"));
        settings.getSubjectField().fromJson(data.getAsJsonObject().getAsJsonObject("subject_field"));
        settings.getBodyField().fromJson(data.getAsJsonObject().getAsJsonObject("body_field"));
        return settings;
    }

    @Override
    public SendGmailAction.SendGmailActionState deserializeData(JsonElement data) {
        return new SendGmailAction.SendGmailActionState();
    }

    @Override
    public Manager.Entity.Kind getType() {
        return SendGmailAction.Type.SEND_GMAIL;
    }

    @Override
    public Manager.Entity<SendGmailSettings, SendGmailAction.SendGmailActionState> construct(String uuid, SendGmailSettings settings, Manager.Duration duration, SendGmailAction.SendGmailActionState data) {
        // This is the last step after deserialization: it joins the uuid, settings, duration and
        // state into a SendGmailAction.
        return new SendGmailAction(uuid, settings, duration, data);
    }
}
