/*
 * Select field choosing PRESET or TIMER; both constructors pass the enum class to EnumSelectField,
 * and one also passes an existing selection value.
 */
package io.selrera.settings.java.fields;

import io.selrera.core.events.Equatable;

public class TimelyActionField extends EnumSelectField<TimelyActionField, TimelyActionField.TimelyAction> {

    public enum TimelyAction {PRESET, TIMER}

    public TimelyActionField() {
        super(TimelyAction.class);
    }

    public TimelyActionField(SelectField.SelectFieldValue<Equatable.ScalarValue<TimelyAction>> value) {
        super(value, TimelyAction.class);
    }
}
