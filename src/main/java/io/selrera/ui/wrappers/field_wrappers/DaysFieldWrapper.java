/*
 * Builds the alarm-day multi-select by passing the parent one option per Day constant, each
 * labelled through java.time.
 */
package io.selrera.ui.wrappers.field_wrappers;

import com.google.common.base.Function;

import io.selrera.settings.android.fields.AlarmDaysMultiSelectField;
import io.selrera.ui.utils.Notice;

import java.time.DayOfWeek;
import java.time.format.TextStyle;
import java.util.Locale;

/**
 * Multi-select of the weekdays an alarm repeats on, each named in the device's language.
 */
public class DaysFieldWrapper extends MultiSelectEnumFieldWrapper<AlarmDaysMultiSelectField, AlarmDaysMultiSelectField.Day> {
    public DaysFieldWrapper(AlarmDaysMultiSelectField field, String label, Notice notice) {
        // Each Day is mapped to DayOfWeek by constant name, so every Day name must equal a
        // DayOfWeek name or valueOf throws.
        super(field, label, notice, createOptions(AlarmDaysMultiSelectField.Day.class, new Function<AlarmDaysMultiSelectField.Day, String>() {
            @Override
            public String apply(AlarmDaysMultiSelectField.Day day) {
                // The label uses the default locale at construction time; for example, MONDAY
                // gives "Monday" under an English locale.
                return DayOfWeek.valueOf(day.name()).getDisplayName(TextStyle.FULL, Locale.getDefault());
            }
        }));
    }
}
