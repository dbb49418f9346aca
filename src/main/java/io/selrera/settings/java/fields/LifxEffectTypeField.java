/*
 * Select field over three effect types, BREATHE, PULSE and STROBE; EnumSelectField manages the
 * choice given the LIFX_EFFECT_TYPE class, and only the first constructor seeds a value.
 */
package io.selrera.settings.java.fields;

import io.selrera.core.events.Equatable;

public class LifxEffectTypeField extends EnumSelectField<LifxEffectTypeField, LifxEffectTypeField.LIFX_EFFECT_TYPE> {

    public enum LIFX_EFFECT_TYPE {BREATHE, PULSE, STROBE}

    public LifxEffectTypeField(SelectField.SelectFieldValue<Equatable.ScalarValue<LIFX_EFFECT_TYPE>> value) {
        super(value, LIFX_EFFECT_TYPE.class);
    }

    public LifxEffectTypeField() {
        super(LIFX_EFFECT_TYPE.class);
    }
}
