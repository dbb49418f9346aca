/*
 * Converts FindMyPhoneRequirement settings to and from JSON and builds FindMyPhoneAction instances
 * of kind FIND_MY_PHONE. Written settings carry a meta object with version 1. On reading, a
 * missing meta counts as version 0, and the sound choice is then taken from the older on/off sound
 * field instead of the stored pick.
 */
package io.selrera.actions.android.actions;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.selrera.core.events.Equatable;
import io.selrera.core.java.actions.ActionSerializerAdapter;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.FindMyPhoneRequirement;
import io.selrera.settings.java.fields.FindMyPhoneSoundField;
import io.selrera.settings.java.fields.SelectField;

public class FindMyPhoneActionSerializer extends ActionSerializerAdapter<FindMyPhoneRequirement, Void> {

    @Override
    public JsonElement serializeSettings(FindMyPhoneRequirement requirement) {
        JsonObject result = new JsonObject();
        JsonObject meta = new JsonObject();
        // Version 1 marks settings whose sound_pick_field holds the chosen sound;
        // deserializeSettings uses it to skip the version 0 conversion.
        meta.addProperty("version", 1);
        result.add("meta", meta);
        result.add("flash_light_field", requirement.getCameraField().toJson());
        result.add("sound_field", requirement.getSecondaryField().toJson());
        result.add("sound_pick_field", requirement.getFindMyPhoneSoundField().toJson());
        return result;
    }

    @Override
    public JsonElement serializeData(Void data) {
        return JsonNull.INSTANCE;
    }

    @Override
    public FindMyPhoneRequirement deserializeSettings(JsonElement jsonElement) {
        FindMyPhoneRequirement requirement = new FindMyPhoneRequirement();
        // The on/off sound field is read before the version is known, because the version 0 branch
        // below needs its value.
        requirement.getSecondaryField().fromJson(jsonElement.getAsJsonObject().getAsJsonObject("sound_field"));
        int version;
        if (jsonElement.getAsJsonObject().has("meta")) {
            JsonObject meta = jsonElement.getAsJsonObject().getAsJsonObject("meta");
            version = meta.get("version").getAsInt();
        } else {
            version = 0;
        }
        // A version other than 0 or 1 skips both fields and leaves them as the new requirement
        // built them, so only sound_field is read.
        if (version == 0 || version == 1) {
            requirement.getCameraField().fromJson(jsonElement.getAsJsonObject().getAsJsonObject("flash_light_field"));
            requirement.getFindMyPhoneSoundField().fromJson(jsonElement.getAsJsonObject().getAsJsonObject("sound_pick_field"));
        }
        // Settings without a version pick the sound from the old on/off sound field
        if (version == 0) {
            // For example, stored settings with no meta and a true sound_field end with SIREN
            // picked, whatever sound_pick_field held; a false sound_field gives NONE.
            if (requirement.getSecondaryField().getValue().value) {
                ((SelectField.SelectFieldValue) requirement.getFindMyPhoneSoundField().getValue()).value = new Equatable.ScalarValue<>(FindMyPhoneSoundField.FIND_MY_PHONE_SOUND.SIREN);
            } else {
                ((SelectField.SelectFieldValue) requirement.getFindMyPhoneSoundField().getValue()).value = new Equatable.ScalarValue<>(FindMyPhoneSoundField.FIND_MY_PHONE_SOUND.NONE);
            }
        }
        return requirement;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return FindMyPhoneAction.Type.FIND_MY_PHONE;
    }

    @Override
    public Manager.Entity<FindMyPhoneRequirement, Void> construct(String id, FindMyPhoneRequirement settings, Manager.Duration duration, Void data) {
        return new FindMyPhoneAction(id, settings, duration, data);
    }

    @Override
    public Void deserializeData(JsonElement jsonElement) {
        return null;
    }
}
