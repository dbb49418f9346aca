/*
 * A single-choice enum field over three actions: NAVIGATE, VOICE and POWER. It can be built either
 * empty or around an existing select value, and both constructors pass Action.class to the base.
 */
package io.selrera.settings.android.fields;

import io.selrera.core.events.Equatable.ScalarValue;
import io.selrera.settings.java.fields.EnumSelectField;
import io.selrera.settings.java.fields.SelectField.SelectFieldValue;

public class AndroidTVActionField extends EnumSelectField<AndroidTVActionField, AndroidTVActionField.Action> {

    public AndroidTVActionField() {
        super(Action.class);
    }

    public AndroidTVActionField(SelectFieldValue<ScalarValue<Action>> value) {
        super(value, Action.class);
    }

    public enum Action {
        NAVIGATE, VOICE, POWER
    }

}
