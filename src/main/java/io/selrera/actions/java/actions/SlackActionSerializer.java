/*
 * Converts Slack action settings to and from JSON and builds SlackAction instances. Six fields are
 * written under fixed keys and read back in a set order. The channel entry is parsed with a custom
 * decoder that also accepts an object holding both a channel id and a group id. Runtime data is
 * Void, written as JSON null and read as null.
 */
package io.selrera.actions.java.actions;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.selrera.core.events.Converter;
import io.selrera.core.events.Equatable;
import io.selrera.core.java.actions.ActionSerializerAdapter;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.actions.SlackActionSettings;
import io.selrera.settings.java.fields.SelectField;

public class SlackActionSerializer extends ActionSerializerAdapter<SlackActionSettings, Void> {

    @Override
    public Manager.Entity.Kind getType() {
        return SlackAction.Type.SLACK;
    }

    @Override
    public JsonElement serializeSettings(SlackActionSettings service) {
        JsonObject obj = new JsonObject();
        // Every field is written, including slack_group_field, so output from this method takes
        // the plain read path for the group when it is loaded again.
        obj.add("slack_type_field", service.getSlackType().toJson());
        obj.add("slack_channel_field", service.getSlackChannel().toJson());
        obj.add("slack_group_field", service.getSlackGroup().toJson());
        obj.add("slack_user_field", service.getSlackUser().toJson());
        obj.add("slack_bot_field", service.getSlackFlag().toJson());
        obj.add("message_field", service.getSlackExtra().toJson());
        return obj;
    }

    @Override
    public JsonElement serializeData(Void data) {
        return JsonNull.INSTANCE;
    }

    @Override
    public SlackActionSettings deserializeSettings(JsonElement data) {
        // Final so that the anonymous decoder can reach the group field of this same settings
        // object.
        final SlackActionSettings service = new SlackActionSettings();
        service.getSlackType().fromJson(data.getAsJsonObject().get("slack_type_field"));
        // The channel is parsed before the group, so an explicit slack_group_field read afterwards
        // replaces any group id taken from the channel object.
        service.getSlackChannel().parseWith(data.getAsJsonObject().get("slack_channel_field"), new SelectField.SelectFieldDecoder() {
            @Override
            public Object decode(JsonElement element, Converter defaultDecoder) {
                return parseChannel(element, defaultDecoder);
            }

            // A stored object may also carry a group id, which is moved into the group field
            public Equatable.ScalarValue<String> parseChannel(JsonElement element, Converter<JsonElement, Equatable.ScalarValue<String>> defaultDecoder) {
                // Example: {"channel_id":"C1","group_id":"G1"} sets the group to G1 and returns
                // C1. A null or absent group_id leaves the group as it was, and a null channel_id
                // yields a scalar holding null.
                if (element.isJsonObject()) {
                    JsonObject obj = element.getAsJsonObject();
                    if (obj.has("group_id") && !obj.get("group_id").isJsonNull()) {
                        SelectField.SelectFieldValue groupValue = (SelectField.SelectFieldValue) service.getSlackGroup().getValue();
                        groupValue.value = new Equatable.ScalarValue<>(obj.get("group_id").getAsString());
                        // The group's value object is changed in place, so the field is told
                        // explicitly that it was updated.
                        service.getSlackGroup().notifyUpdated();
                    }
                    return new Equatable.ScalarValue<>(obj.get("channel_id").isJsonNull() ? null : obj.get("channel_id").getAsString());
                } else {
                    // Any element that is not an object, such as a plain id, goes to the field's
                    // default decoder.
                    return defaultDecoder.decode(element);
                }
            }
        });
        // The group key is optional; without it the group keeps whatever the channel decoder set,
        // or its default.
        if (data.getAsJsonObject().has("slack_group_field")) {
            service.getSlackGroup().fromJson(data.getAsJsonObject().get("slack_group_field"));
        }
        service.getSlackUser().fromJson(data.getAsJsonObject().get("slack_user_field"));
        service.getSlackFlag().fromJson(data.getAsJsonObject().get("slack_bot_field"));
        service.getSlackExtra().fromJson(data.getAsJsonObject().get("message_field"));
        return service;
    }

    @Override
    public Manager.Entity<SlackActionSettings, Void> construct(String name, SlackActionSettings service, Manager.Duration duration, Void data) {
        return new SlackAction(name, service, duration);
    }

    @Override
    public Void deserializeData(JsonElement data) {
        return null;
    }
}
