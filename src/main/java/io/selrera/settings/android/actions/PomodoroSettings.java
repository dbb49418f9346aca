/*
 * Holds a control switch plus three integer fields for interval length, pause length and interval
 * count. The switch decides how much must be valid. A PLAY_PAUSE switch needs nothing else, while
 * any other switch value requires every child, the switch included, to be valid.
 */
package io.selrera.settings.android.actions;

import io.selrera.core.events.Bindable;
import io.selrera.core.events.Equatable;
import io.selrera.core.java.CompositeCondition;
import io.selrera.settings.android.fields.PomodoroSwitchField;
import io.selrera.settings.java.fields.MultiIntegerField;

public class PomodoroSettings extends CompositeCondition {
	private final MultiIntegerField durationIntervalField;
    private final MultiIntegerField durationPauseField;
    private final MultiIntegerField numberOfIntervalsField;
    private final PomodoroSwitchField pomodoroSwitchField;

	public PomodoroSettings() {
		durationIntervalField = new MultiIntegerField();
        durationPauseField = new MultiIntegerField();
        numberOfIntervalsField = new MultiIntegerField();
        pomodoroSwitchField = new PomodoroSwitchField();
        // The switch starts at START_RESET, so a freshly built instance needs valid durations and
        // a valid count until the switch is changed.
        pomodoroSwitchField.getValue().value = new Equatable.ScalarValue<>(PomodoroSwitchField.POMODORO_SWITCH.START_RESET);
	}

	public PomodoroSettings(MultiIntegerField durationIntervalField, MultiIntegerField durationPauseField,
                            MultiIntegerField numberOfIntervalsField, PomodoroSwitchField pomodoroSwitchField) {
		this.durationIntervalField = durationIntervalField;
		this.durationPauseField = durationPauseField;
        this.numberOfIntervalsField = numberOfIntervalsField;
        this.pomodoroSwitchField = pomodoroSwitchField;
	}

    @Override
    public boolean isValid() {
        // Reads the switch's scalar value directly, so the switch must already hold one. The
        // default constructor sets it; the field-taking constructor leaves that to the caller.
        if (pomodoroSwitchField.getValue().value.value == PomodoroSwitchField.POMODORO_SWITCH.PLAY_PAUSE) {
            return true;
        }
        // Checks the children in array order and stops at the first invalid one. For example,
        // START_RESET with an invalid pause field returns false.
        Bindable<?>[] children = getChildren();
        for (Bindable<?> child : children) {
            if (!child.isValid()) {
                return false;
            }
        }
        return true;
    }

    @Override
	public Bindable<?>[] getChildren() {
		return new Bindable[]{pomodoroSwitchField, durationIntervalField, durationPauseField, numberOfIntervalsField};
	}

    public MultiIntegerField getDurationIntervalField() {
        return durationIntervalField;
    }

    public MultiIntegerField getDurationPauseField() {
        return durationPauseField;
    }

    public MultiIntegerField getNumberOfIntervalsField() {
        return numberOfIntervalsField;
    }

    public PomodoroSwitchField getSwitchField() {
        return pomodoroSwitchField;
    }
}
