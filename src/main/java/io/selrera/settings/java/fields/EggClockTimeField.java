/*
 * Select field over four preset cooking times plus CUSTOM; EnumSelectField handles the selection
 * and receives the EGG_CLOCK_TIME class from each constructor, the first with an initial value.
 */
package io.selrera.settings.java.fields;

import io.selrera.core.events.Equatable;

public class EggClockTimeField extends EnumSelectField<EggClockTimeField, EggClockTimeField.EGG_CLOCK_TIME> {

    public enum EGG_CLOCK_TIME {SOFT_BOILED_EGG, MEDIUM_BOILED_EGG, HARD_BOILED_EGG, POTATOES, CUSTOM}

    public EggClockTimeField(SelectField.SelectFieldValue<Equatable.ScalarValue<EGG_CLOCK_TIME>> value) {
        super(value, EGG_CLOCK_TIME.class);
    }

    public EggClockTimeField() {
        super(EGG_CLOCK_TIME.class);
    }
}
