package io.selrera.settings.android.actions;

import io.selrera.core.events.Bindable;
import io.selrera.core.events.Equatable;
import io.selrera.core.java.CompositeCondition;
import io.selrera.settings.android.fields.PomodoroSwitchField;
import io.selrera.settings.java.fields.MultiIntegerField;

public class PomodoroSettings extends CompositeCondition {
	private final MultiIntegerField multiIntegerField1;
    private final MultiIntegerField multiIntegerField2;
    private final MultiIntegerField multiIntegerField3;
    private final PomodoroSwitchField pomodoroSwitchField;

	public PomodoroSettings() {
		multiIntegerField1 = new MultiIntegerField();
        multiIntegerField2 = new MultiIntegerField();
        multiIntegerField3 = new MultiIntegerField();
        pomodoroSwitchField = new PomodoroSwitchField();
        // Defaults the switch to START_RESET, so the integer fields are validated until the switch
        // is changed to PLAY_PAUSE.
        pomodoroSwitchField.getValue().value = new Equatable.ScalarValue<>(PomodoroSwitchField.POMODORO_SWITCH.START_RESET);
	}

	public PomodoroSettings(MultiIntegerField multiIntegerField1, MultiIntegerField multiIntegerField2,
                            MultiIntegerField multiIntegerField3, PomodoroSwitchField pomodoroSwitchField) {
		this.multiIntegerField1 = multiIntegerField1;
		this.multiIntegerField2 = multiIntegerField2;
        this.multiIntegerField3 = multiIntegerField3;
        this.pomodoroSwitchField = pomodoroSwitchField;
	}

    @Override
    public boolean isComposite() {
        // PLAY_PAUSE needs no configuration, so every field is accepted even if invalid. The
        // switch field must hold a value, because a null scalar makes this dereference throw.
        if (pomodoroSwitchField.getValue().value.value == PomodoroSwitchField.POMODORO_SWITCH.PLAY_PAUSE) {
            return true;
        }
        // For any other switch value, every child must be valid, including the switch field itself
        // and all three integer fields.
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
		return new Bindable[]{pomodoroSwitchField, multiIntegerField1, multiIntegerField2, multiIntegerField3};
	}

    public MultiIntegerField getDurationIntervalField() {
        return multiIntegerField1;
    }

    public MultiIntegerField getDurationPauseField() {
        return multiIntegerField2;
    }

    public MultiIntegerField getNumberOfIntervalsField() {
        return multiIntegerField3;
    }

    public PomodoroSwitchField getSwitchField() {
        return pomodoroSwitchField;
    }
}
