/*
 * Select field with UP, DOWN and SET dimmer actions, an enum separate from DimmerActionField's
 * though it has the same constants, backed by EnumSelectField.
 */
package io.selrera.settings.java.fields;

import io.selrera.core.events.Equatable;

public class EonDimmerActionField extends EnumSelectField<EonDimmerActionField, EonDimmerActionField.EON_DIMMER_ACTION> {

    public enum EON_DIMMER_ACTION {UP, DOWN, SET}

    public EonDimmerActionField(SelectField.SelectFieldValue<Equatable.ScalarValue<EON_DIMMER_ACTION>> value) {
        super(value, EON_DIMMER_ACTION.class);
    }

    public EonDimmerActionField() {
        super(EON_DIMMER_ACTION.class);
    }
}
