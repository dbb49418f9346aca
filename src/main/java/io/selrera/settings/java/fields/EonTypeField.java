/*
 * Two-option select field that tells a SWITCH from a DIMMER, built on EnumSelectField with the
 * EON_TYPE enum class.
 */
package io.selrera.settings.java.fields;

import io.selrera.core.events.Equatable;

public class EonTypeField extends EnumSelectField<EonTypeField, EonTypeField.EON_TYPE> {

    public enum EON_TYPE {SWITCH, DIMMER}

    public EonTypeField(SelectField.SelectFieldValue<Equatable.ScalarValue<EON_TYPE>> value) {
        super(value, EON_TYPE.class);
    }

    public EonTypeField() {
        super(EON_TYPE.class);
    }
}
