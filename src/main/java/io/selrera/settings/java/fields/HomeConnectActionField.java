/*
 * Select field with three modes: get status, start a program or stop one; both constructors hand
 * the ACTION_MODE class to EnumSelectField.
 */
package io.selrera.settings.java.fields;

import io.selrera.core.events.Equatable;

public class HomeConnectActionField extends EnumSelectField<HomeConnectActionField, HomeConnectActionField.ACTION_MODE> {

    public enum ACTION_MODE {GET_STATUS, START_PROGRAM, STOP_PROGRAM}

    public HomeConnectActionField(SelectField.SelectFieldValue<Equatable.ScalarValue<ACTION_MODE>> value) {
        super(value, ACTION_MODE.class);
    }

    public HomeConnectActionField() {
        super(ACTION_MODE.class);
    }
}
