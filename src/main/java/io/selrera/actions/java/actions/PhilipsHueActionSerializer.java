/*
 * Converts Philips Hue action settings to and from JSON and builds action entities from them.
 * Settings are written with a meta.version of 4 and one JSON object per field. Reading starts from
 * the stored version, rewrites older layouts inside the given JSON object step by step, then loads
 * the fields and rescales old brightness values.
 */
package io.selrera.actions.java.actions;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.selrera.core.events.Equatable;
import io.selrera.core.java.actions.ActionSerializerAdapter;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.actions.PhilipsHueActionSettings;
import io.selrera.settings.java.fields.LightColorRandomModeField;
import io.selrera.settings.java.fields.MultiIntegerField;
import io.selrera.settings.java.fields.PhilipsHueTypeField;
import io.selrera.settings.java.fields.SelectField;
import io.selrera.settings.java.fields.ValueField;
import io.selrera.settings.java.fields.BridgeField;
import io.selrera.settings.java.fields.BridgeMacSceneField;

public class PhilipsHueActionSerializer extends ActionSerializerAdapter<PhilipsHueActionSettings, PhilipsHueAction.ToggleState> {
    @Override
    public Manager.Entity.Kind getType() {
        return PhilipsHueAction.Type.PHILIPS_HUE;
    }

    @Override
    public JsonElement serializeSettings(PhilipsHueActionSettings fields) {
        JsonObject object = new JsonObject();

        JsonObject meta = new JsonObject();
        // This version must match the newest one deserializeSettings handles. The keys below are
        // read back by the same names, and several differ from the field names: for example,
        // randomColor is stored as brightness_field and hueSceneB as philips_hue_old_scene_field.
        meta.addProperty("version", 4);
        object.add("meta", meta);

        object.add("philips_hue_type_field", fields.hueType.toJson());
        object.add("philips_hue_field", fields.hueLight.toJson());
        object.add("switch_field", fields.switchMode.toJson());
        object.add("light_color_mode_field", fields.colorMode.toJson());
        object.add("light_color_field", fields.chosenColor.toJson());
        object.add("brightness_field", fields.randomColor.toJson());
        object.add("philips_hue_hub_field", fields.hueScene.toJson());
        object.add("philips_hue_scene_field", fields.hueSceneA.toJson());
        object.add("philips_hue_old_scene_field", fields.hueSceneB.toJson());
        object.add("philips_hue_group_multi_select_field", fields.hueGroup.toJson());
        object.add("philips_hue_other_action_field", fields.hueOtherAction.toJson());

        return object;
    }

    /**
     * Toggle data is never persisted, so an action loaded from JSON starts without it.
     */
    @Override
    public JsonElement serializeData(PhilipsHueAction.ToggleState data) {
        return JsonNull.INSTANCE;
    }

    @Override
    public PhilipsHueActionSettings deserializeSettings(JsonElement element) {
        PhilipsHueActionSettings fields = new PhilipsHueActionSettings();
        // Settings without a meta object are treated as version 0.
        int version = 0;
        if (element.getAsJsonObject().has("meta")) {
            version = element.getAsJsonObject().getAsJsonObject("meta").get("version").getAsInt();
        }
        // Migrate settings stored by older versions
        if (version == 0) {
            // Version 0 kept brightness and the random mode inside light_color_field.field. Both
            // are copied into standalone brightness_field and light_color_random_mode_field
            // entries, which modifies the input JSON object itself.
            JsonObject object = element.getAsJsonObject();
            MultiIntegerField field = new MultiIntegerField();
            int brightness = object.getAsJsonObject("light_color_field").getAsJsonObject("field").get("brightness").getAsInt();
            ((ValueField.ValueFieldValue) field.getValue()).value = new Equatable.ValueBox<>(Integer.valueOf(brightness));
            object.add("brightness_field", field.toJson());
            LightColorRandomModeField.RANDOM_MODE mode = LightColorRandomModeField.RANDOM_MODE.valueOf(object.getAsJsonObject("light_color_field").getAsJsonObject("field").get("random_state").getAsString());
            LightColorRandomModeField randomModeField = new LightColorRandomModeField();
            ((SelectField.SelectFieldValue) randomModeField.getValue()).value = new Equatable.ScalarValue<>(mode);
            object.add("light_color_random_mode_field", randomModeField.toJson());
        }
        // Migrations are cumulative, so a version 0 document also gets this step. The type is set
        // to LIGHT, and empty hub and scene fields are added so that the reads below find them.
        if (version == 0 || version == 1) {
            JsonObject object = element.getAsJsonObject();
            PhilipsHueTypeField field = new PhilipsHueTypeField();
            ((SelectField.SelectFieldValue) field.getValue()).value = new Equatable.ScalarValue<>(PhilipsHueTypeField.PHILIPS_HUE_TYPE.LIGHT);
            object.add("philips_hue_type_field", field.toJson());
            BridgeField bridgeField = new BridgeField();
            object.add("philips_hue_hub_field", bridgeField.toJson());
            BridgeMacSceneField sceneField = new BridgeMacSceneField();
            object.add("philips_hue_scene_field", sceneField.toJson());
        }
        // A version outside 0 to 4 skips every read and returns the default settings. The old
        // scene field is optional and is read only when present.
        if (version == 0 || version == 1 || version == 2 || version == 3 || version == 4) {
            fields.hueType.fromJson(element.getAsJsonObject().getAsJsonObject("philips_hue_type_field"));
            fields.hueLight.fromJson(element.getAsJsonObject().getAsJsonObject("philips_hue_field"));
            fields.switchMode.fromJson(element.getAsJsonObject().getAsJsonObject("switch_field"));
            fields.colorMode.fromJson(element.getAsJsonObject().getAsJsonObject("light_color_mode_field"));
            fields.chosenColor.fromJson(element.getAsJsonObject().getAsJsonObject("light_color_field"));
            fields.randomColor.fromJson(element.getAsJsonObject().get("brightness_field"));
            fields.hueScene.fromJson(element.getAsJsonObject().getAsJsonObject("philips_hue_hub_field"));
            fields.hueSceneA.fromJson(element.getAsJsonObject().getAsJsonObject("philips_hue_scene_field"));
            if (element.getAsJsonObject().has("philips_hue_old_scene_field")) {
                fields.hueSceneB.fromJson(element.getAsJsonObject().getAsJsonObject("philips_hue_old_scene_field"));
            }
        }
        // Group and other-action fields are read only for version 4 and keep their defaults for
        // older settings.
        if (version == 4) {
            fields.hueGroup.fromJson(element.getAsJsonObject().getAsJsonObject("philips_hue_group_multi_select_field"));
            fields.hueOtherAction.fromJson(element.getAsJsonObject().getAsJsonObject("philips_hue_other_action_field"));
        }
        // Rescale brightness stored by versions 0-2 from 0-254 to 0-1
        if ((version == 0 || version == 1 || version == 2) && ((ValueField.ValueFieldValue) fields.randomColor.getValue()).value != null) {
            Equatable.ValueBox box = (Equatable.ValueBox) ((ValueField.ValueFieldValue) fields.randomColor.getValue()).value;
            box.value = (Double) box.value / 254.0;
            fields.chosenColor.getValue().brightness = ((Double) ((Equatable.ValueBox) ((ValueField.ValueFieldValue) fields.randomColor.getValue()).value).value).floatValue();
        }
        return fields;
    }

    @Override
    public Manager.Entity<PhilipsHueActionSettings, PhilipsHueAction.ToggleState> construct(String name, PhilipsHueActionSettings fields, Manager.Duration multiMode, PhilipsHueAction.ToggleState data) {
        // The data argument is ignored, and null is always passed, consistent with serializeData
        // writing nothing.
        return new PhilipsHueAction(name, fields, multiMode, null);
    }

    @Override
    public PhilipsHueAction.ToggleState deserializeData(JsonElement element) {
        return null;
    }
}
