/*
 * Converts ReadTextMessageSettings to and from Gson JSON and builds ReadTextMessageAction
 * instances from the restored parts. Settings become a JSON object that holds the rate and
 * language fields under fixed keys, and each field writes and reads its own value. The per-action
 * data carries nothing, so it is written as JSON null and ignored on read. getType returns
 * READ_TEXT_MESSAGE, the same kind the action reports.
 */
package io.selrera.actions.android.actions;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.selrera.core.java.actions.ActionSerializerAdapter;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.ReadTextMessageSettings;

public class ReadTextMessageActionSerializer extends ActionSerializerAdapter<ReadTextMessageSettings, ReadTextMessageAction.ReadTextMessageData> {
    @Override
    public JsonElement serializeSettings(ReadTextMessageSettings settings) {
        JsonObject result = new JsonObject();
        // These keys must match the ones read in deserializeSettings, or stored values would not
        // round-trip.
        result.add("rate_field", settings.rateField().toJson());
        result.add("language_field", settings.getLanguageField().toJson());
        return result;
    }

    @Override
    public JsonElement serializeData(ReadTextMessageAction.ReadTextMessageData data) {
        return JsonNull.INSTANCE;
    }

    @Override
    public ReadTextMessageSettings deserializeSettings(JsonElement json) {
        ReadTextMessageSettings settings = new ReadTextMessageSettings();
        settings.rateField().fromJson(json.getAsJsonObject().get("rate_field"));
        settings.getLanguageField().fromJson(json.getAsJsonObject().get("language_field"));
        return settings;
    }

    @Override
    public ReadTextMessageAction.ReadTextMessageData deserializeData(JsonElement json) {
        // The input is ignored because serializeData only ever writes JSON null.
        return new ReadTextMessageAction.ReadTextMessageData();
    }

    @Override
    public Manager.Entity.Kind getType() {
        return ReadTextMessageAction.Type.READ_TEXT_MESSAGE;
    }

    @Override
    public Manager.Entity<ReadTextMessageSettings, ReadTextMessageAction.ReadTextMessageData> construct(String id, ReadTextMessageSettings settings, Manager.Duration duration, ReadTextMessageAction.ReadTextMessageData data) {
        return new ReadTextMessageAction(id, settings, duration, data);
    }
}
