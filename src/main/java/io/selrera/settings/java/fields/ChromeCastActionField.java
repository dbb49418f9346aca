/*
 * Single-choice select field between NAVIGATE and YOUTUBE actions; both constructors pass the
 * Action enum class to EnumSelectField, and only one takes a value.
 */
package io.selrera.settings.java.fields;

import io.selrera.core.events.Equatable;

public class ChromeCastActionField extends EnumSelectField<ChromeCastActionField, ChromeCastActionField.Action> {

    public enum Action {NAVIGATE, YOUTUBE}

    public ChromeCastActionField(SelectField.SelectFieldValue<Equatable.ScalarValue<Action>> value) {
        super(value, Action.class);
    }

    public ChromeCastActionField() {
        super(Action.class);
    }
}
