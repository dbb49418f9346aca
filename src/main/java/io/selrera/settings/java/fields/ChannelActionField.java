/*
 * Two-option select field for stepping a channel UP or DOWN, built on EnumSelectField with the
 * Action enum class; only the first constructor takes an initial value.
 */
package io.selrera.settings.java.fields;

import io.selrera.core.events.Equatable;

public class ChannelActionField extends EnumSelectField<ChannelActionField, ChannelActionField.Action> {

    public enum Action {UP, DOWN}

    public ChannelActionField(SelectField.SelectFieldValue<Equatable.ScalarValue<Action>> value) {
        super(value, Action.class);
    }

    public ChannelActionField() {
        super(Action.class);
    }
}
