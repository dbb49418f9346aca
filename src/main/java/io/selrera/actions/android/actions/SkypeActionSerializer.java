/*
 * Converts Skype action settings to and from a JSON object with the keys "usernames_field" and
 * "type_field", and each field encodes itself through its own toJson and fromJson. The data type
 * is empty, so it writes as JSON null and reads back as a fresh instance. construct then builds a
 * SkypeAction from the decoded id, settings, duration and data.
 */
package io.selrera.actions.android.actions;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.selrera.core.java.actions.ActionSerializerAdapter;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.SkypeSettings;

public class SkypeActionSerializer extends ActionSerializerAdapter<SkypeSettings, SkypeAction.SkypeData> {
    @Override
    public JsonElement serializeSettings(SkypeSettings entity) {
        JsonObject ret = new JsonObject();
        // These keys must match the ones read in deserializeSettings, or saved settings will not
        // load back.
        ret.add("usernames_field", entity.getUsernamesField().toJson());
        ret.add("type_field", entity.getCallType().toJson());
        return ret;
    }

    @Override
    public JsonElement serializeData(SkypeAction.SkypeData data) {
        return JsonNull.INSTANCE;
    }

    @Override
    public SkypeSettings deserializeSettings(JsonElement element) {
        SkypeSettings ret = new SkypeSettings();
        // Gson's getAsJsonObject throws IllegalStateException when the element is not a JSON
        // object, so a null or array payload fails here before either field is filled.
        ret.getUsernamesField().fromJson(element.getAsJsonObject().getAsJsonObject("usernames_field"));
        ret.getCallType().fromJson(element.getAsJsonObject().getAsJsonObject("type_field"));
        return ret;
    }

    @Override
    public SkypeAction.SkypeData deserializeData(JsonElement element) {
        return new SkypeAction.SkypeData();
    }

    @Override
    public Manager.Entity.Kind getType() {
        return SkypeAction.Type.SKYPE;
    }

    @Override
    public Manager.Entity<SkypeSettings, SkypeAction.SkypeData> construct(String id, SkypeSettings settings, Manager.Duration duration, SkypeAction.SkypeData data) {
        return new SkypeAction(id, settings, duration, data);
    }
}
