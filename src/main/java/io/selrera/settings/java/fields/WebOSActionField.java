/*
 * Select field choosing among NAVIGATE, LAUNCH_APP, CHANNEL, SET_INPUT and TURN_OFF; constructors
 * pass the enum class, plus an optional existing selection value, to EnumSelectField.
 */
package io.selrera.settings.java.fields;

import io.selrera.core.events.Equatable;

public class WebOSActionField extends EnumSelectField<WebOSActionField, WebOSActionField.Action> {
    public enum Action {
        NAVIGATE, LAUNCH_APP, CHANNEL, SET_INPUT, TURN_OFF
    }

    public WebOSActionField(SelectField.SelectFieldValue<Equatable.ScalarValue<Action>> value) {
        super(value, Action.class);
    }

    public WebOSActionField() {
        super(Action.class);
    }
}
