/*
 * Two-option select field, SET or RESUME, built on EnumSelectField; both constructors pass the
 * EcobeeAction class, and the first also seeds the selected value.
 */
package io.selrera.settings.java.fields;

import io.selrera.core.events.Equatable;

public class EcobeeActionField extends EnumSelectField<EcobeeActionField, EcobeeActionField.EcobeeAction> {

    public enum EcobeeAction {SET, RESUME}

    public EcobeeActionField(SelectField.SelectFieldValue<Equatable.ScalarValue<EcobeeAction>> value) {
        super(value, EcobeeAction.class);
    }

    public EcobeeActionField() {
        super(EcobeeAction.class);
    }
}
