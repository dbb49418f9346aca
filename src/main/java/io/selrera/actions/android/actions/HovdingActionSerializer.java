/*
 * Maps HovdingAction settings to a JSON object with four keys, one per NameRequirement field, and
 * reads them back into a new NameRequirement. The action carries no data, so data serializes to
 * JSON null and deserializes to null. construct wraps the parts in a HovdingAction.
 */
package io.selrera.actions.android.actions;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.selrera.core.java.actions.ActionSerializerAdapter;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.NameRequirement;

public class HovdingActionSerializer extends ActionSerializerAdapter<NameRequirement, Void> {
    @Override
    public JsonElement serializeSettings(NameRequirement requirement) {
        // Each key is named after the field's role in the executer rather than after its getter:
        // the enabled field is send_email_field, the default-on field is beep_sound_field, and the
        // option field is beep_tweet_field.
        JsonObject cont = new JsonObject();
        cont.add("name_field", requirement.getNameField().toJson());
        cont.add("send_email_field", requirement.getEnabledField().toJson());
        cont.add("beep_sound_field", requirement.getDefaultOnField().toJson());
        cont.add("beep_tweet_field", requirement.getOptionField().toJson());
        return cont;
    }

    @Override
    public JsonElement serializeData(Void data) {
        return JsonNull.INSTANCE;
    }

    @Override
    public NameRequirement deserializeSettings(JsonElement json) {
        NameRequirement requirement = new NameRequirement();
        // All four keys are read from the same object; if the settings element is not a JSON
        // object, getAsJsonObject throws.
        requirement.getNameField().fromJson(json.getAsJsonObject().get("name_field"));
        requirement.getEnabledField().fromJson(json.getAsJsonObject().get("send_email_field"));
        requirement.getDefaultOnField().fromJson(json.getAsJsonObject().get("beep_sound_field"));
        requirement.getOptionField().fromJson(json.getAsJsonObject().get("beep_tweet_field"));
        return requirement;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return HovdingAction.Type.HOVDING;
    }

    @Override
    public Manager.Entity<NameRequirement, Void> construct(String id, NameRequirement settings, Manager.Duration duration, Void data) {
        return new HovdingAction(id, settings, duration, data);
    }

    @Override
    public Void deserializeData(JsonElement data) {
        return null;
    }
}
