/*
 * Converts BrirotoAction settings to and from a JSON object and builds BrirotoAction instances for
 * the BRIROTO kind. The action carries no data, so data is written as JSON null and read back as
 * null.
 */
package io.selrera.actions.android.actions;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.selrera.core.java.actions.ActionSerializerAdapter;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.BrirotoRequirement;

/**
 * Stores seven requirement fields under fixed JSON keys. The keys are the stored format and differ
 * from the getter names; for example, getEmailInvitesField goes under "email_receivers_field".
 */
public class BrirotoActionSerializer extends ActionSerializerAdapter<BrirotoRequirement, Void> {

    @Override
    public JsonElement serializeSettings(BrirotoRequirement requirement) {
        // Each field writes its own JSON through toJson. Every key written here must match, one
        // for one, the key read back in deserializeSettings.
        JsonObject result = new JsonObject();
        result.add("briroto_action_field", requirement.getBrirotoActionField().toJson());
        result.add("name_field", requirement.getNameField().toJson());
        result.add("email_receivers_field", requirement.getEmailInvitesField().toJson());
        result.add("sms_receivers_field", requirement.getSmsInvitesField().toJson());
        result.add("briroto_repeat_action_field", requirement.getRepeatActionField().toJson());
        result.add("message_field", requirement.getMessageField().toJson());
        result.add("duration_field", requirement.getDurationField().toJson());
        return result;
    }

    @Override
    public JsonElement serializeData(Void data) {
        // No data is stored, so the data slot is always JSON null.
        return JsonNull.INSTANCE;
    }

    @Override
    public BrirotoRequirement deserializeSettings(JsonElement jsonElement) {
        // Starts from a fresh requirement and lets each field overwrite itself from its matching
        // key. getAsJsonObject throws if the input is not a JSON object. A missing key makes get
        // return null, and that null is passed on to the field's fromJson.
        BrirotoRequirement requirement = new BrirotoRequirement();
        requirement.getBrirotoActionField().fromJson(jsonElement.getAsJsonObject().get("briroto_action_field"));
        requirement.getNameField().fromJson(jsonElement.getAsJsonObject().get("name_field"));
        requirement.getEmailInvitesField().fromJson(jsonElement.getAsJsonObject().get("email_receivers_field"));
        requirement.getSmsInvitesField().fromJson(jsonElement.getAsJsonObject().get("sms_receivers_field"));
        requirement.getRepeatActionField().fromJson(jsonElement.getAsJsonObject().get("briroto_repeat_action_field"));
        requirement.getMessageField().fromJson(jsonElement.getAsJsonObject().get("message_field"));
        requirement.getDurationField().fromJson(jsonElement.getAsJsonObject().get("duration_field"));
        return requirement;
    }

    @Override
    public Manager.Entity.Kind getType() {
        // This is the same BRIROTO constant that the action and the executer report, which is what
        // ties the three classes together.
        return BrirotoAction.Type.BRIROTO;
    }

    @Override
    public Manager.Entity<BrirotoRequirement, Void> construct(String id, BrirotoRequirement settings, Manager.Duration duration, Void data) {
        // Passes its arguments straight to the BrirotoAction constructor.
        return new BrirotoAction(id, settings, duration, data);
    }

    @Override
    public Void deserializeData(JsonElement jsonElement) {
        return null;
    }
}
