/*
 * Single-choice select field whose options are the two WAKE_UP_ACTIVATE constants; both
 * constructors pass the enum class to EnumSelectField, and the first also passes an initial value.
 */
package io.selrera.settings.java.fields;

import io.selrera.core.events.Equatable;

public class ActivateTypeField extends EnumSelectField<ActivateTypeField, ActivateTypeField.WAKE_UP_ACTIVATE> {

    public enum WAKE_UP_ACTIVATE {IN, TIME}

    public ActivateTypeField(SelectField.SelectFieldValue<Equatable.ScalarValue<WAKE_UP_ACTIVATE>> value) {
        super(value, WAKE_UP_ACTIVATE.class);
    }

    public ActivateTypeField() {
        super(WAKE_UP_ACTIVATE.class);
    }
}
