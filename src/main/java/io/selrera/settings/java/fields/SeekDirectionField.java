/*
 * Select field choosing BACKWARDS or FORWARDS; constructors give EnumSelectField the enum class,
 * and optionally an existing selection value.
 */
package io.selrera.settings.java.fields;

import io.selrera.core.events.Equatable;

public class SeekDirectionField extends EnumSelectField<SeekDirectionField, SeekDirectionField.Direction> {
    public enum Direction {BACKWARDS, FORWARDS}

    public SeekDirectionField() {
        super(Direction.class);
    }

    public SeekDirectionField(SelectField.SelectFieldValue<Equatable.ScalarValue<Direction>> value) {
        super(value, Direction.class);
    }
}
