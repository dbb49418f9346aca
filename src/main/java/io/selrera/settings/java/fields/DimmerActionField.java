/*
 * Select field over the dimmer actions UP, DOWN and SET; an action's validity check reads this
 * choice, where SET needs a level and a step and UP or DOWN only a step.
 */
package io.selrera.settings.java.fields;

import io.selrera.core.events.Equatable;

public class DimmerActionField extends EnumSelectField<DimmerActionField, DimmerActionField.DimmerAction> {

    public enum DimmerAction {UP, DOWN, SET}

    public DimmerActionField(SelectField.SelectFieldValue<Equatable.ScalarValue<DimmerAction>> value) {
        super(value, DimmerAction.class);
    }

    public DimmerActionField() {
        super(DimmerAction.class);
    }
}
