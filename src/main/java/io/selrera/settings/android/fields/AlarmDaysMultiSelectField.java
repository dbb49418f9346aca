/*
 * A multi-select field over the seven weekdays, built on the enum multi-select base class. One
 * constructor wraps an existing selection value, and the other passes only the enum class. Both
 * constructors hand Day.class to the base.
 */
package io.selrera.settings.android.fields;

import io.selrera.core.events.Equatable.ObjectValue;
import io.selrera.settings.java.fields.EnumMultiSelectField;
import io.selrera.settings.java.fields.GenericMultiSelectField.MultiSelectFieldValue;

public class AlarmDaysMultiSelectField extends EnumMultiSelectField<AlarmDaysMultiSelectField, AlarmDaysMultiSelectField.Day> {

    public AlarmDaysMultiSelectField(MultiSelectFieldValue<ObjectValue<Day>> value) {
        super(value, Day.class);
    }

    public AlarmDaysMultiSelectField() {
        super(Day.class);
    }

    /**
     * The constants are declared in order from Monday to Sunday, and the set is fixed at seven.
     */
    public static enum Day {
        MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY, SATURDAY, SUNDAY
    }
}
