/*
 * A single-choice enum field with two switch actions, START_RESET and PLAY_PAUSE. It can be built
 * empty or around an existing select value, and both constructors pass POMODORO_SWITCH.class to
 * the base.
 */
package io.selrera.settings.android.fields;

import io.selrera.core.events.Equatable.ScalarValue;
import io.selrera.settings.java.fields.EnumSelectField;
import io.selrera.settings.java.fields.SelectField.SelectFieldValue;

public class PomodoroSwitchField extends EnumSelectField<PomodoroSwitchField, PomodoroSwitchField.POMODORO_SWITCH> {

    public PomodoroSwitchField() {
        super(POMODORO_SWITCH.class);
    }

    public PomodoroSwitchField(SelectFieldValue<ScalarValue<POMODORO_SWITCH>> value) {
        super(value, POMODORO_SWITCH.class);
    }

    public enum POMODORO_SWITCH {
        START_RESET, PLAY_PAUSE
    }
}
