/*
 * Single-choice select field over four playback actions; each constructor hands the Action class
 * to EnumSelectField, and only the first supplies a starting selection.
 */
package io.selrera.settings.java.fields;

import io.selrera.core.events.Equatable;

public class AppleTVActionField extends EnumSelectField<AppleTVActionField, AppleTVActionField.Action> {

    public enum Action {NEXT, PREVIOUS, SEEK, TOGGLE}

    public AppleTVActionField(SelectField.SelectFieldValue<Equatable.ScalarValue<Action>> value) {
        super(value, Action.class);
    }

    public AppleTVActionField() {
        super(Action.class);
    }
}
