/*
 * Select field offering seven preset message modes, CUSTOM among them; both constructors pass the
 * enum class to EnumSelectField, and one also passes an existing selection value.
 */
package io.selrera.settings.java.fields;

import io.selrera.core.events.Equatable;

public class PresetMessageModeField extends EnumSelectField<PresetMessageModeField, PresetMessageModeField.PRESET_MESSAGE> {

    public enum PRESET_MESSAGE {HOME, OFFICE, FLIC, MEETING, ON_MY_WAY, CAR, CUSTOM}

    public PresetMessageModeField(SelectField.SelectFieldValue<Equatable.ScalarValue<PRESET_MESSAGE>> value) {
        super(value, PRESET_MESSAGE.class);
    }

    public PresetMessageModeField() {
        super(PRESET_MESSAGE.class);
    }
}
