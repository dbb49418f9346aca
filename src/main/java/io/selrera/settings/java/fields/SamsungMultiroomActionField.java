package io.selrera.settings.java.fields;

import io.selrera.core.events.Equatable;

/**
 * Select field whose value is one Action, such as PLAY_PAUSE, NEXT or MUTE.
 */
public class SamsungMultiroomActionField extends EnumSelectField<SamsungMultiroomActionField, SamsungMultiroomActionField.Action> {
    public enum Action {PLAY_PAUSE, NEXT, PREVIOUS, VOLUME_UP, VOLUME_DOWN, MUTE}

    public SamsungMultiroomActionField() {
        super(Action.class);
    }

    public SamsungMultiroomActionField(SelectField.SelectFieldValue<Equatable.ScalarValue<Action>> value) {
        super(value, Action.class);
    }
}
