/*
 * Select field choosing whether to alter the CLIMATE or the FAN setting; it relies on
 * EnumSelectField and passes the EcobeeAlterAction class from each constructor.
 */
package io.selrera.settings.java.fields;

import io.selrera.core.events.Equatable;

public class EcobeeAlterActionField extends EnumSelectField<EcobeeAlterActionField, EcobeeAlterActionField.EcobeeAlterAction> {

    public enum EcobeeAlterAction {CLIMATE, FAN}

    public EcobeeAlterActionField(SelectField.SelectFieldValue<Equatable.ScalarValue<EcobeeAlterAction>> value) {
        super(value, EcobeeAlterAction.class);
    }

    public EcobeeAlterActionField() {
        super(EcobeeAlterAction.class);
    }
}
