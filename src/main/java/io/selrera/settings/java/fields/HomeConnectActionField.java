package io.selrera.settings.java.fields;

import io.selrera.core.events.Equatable;

public class HomeConnectActionField extends EnumSelectField<HomeConnectActionField, HomeConnectActionField.ACITON_MODE> {

    public enum ACITON_MODE {GET_STATUS, START_PROGRAM, STOP_PROGRAM}

    public HomeConnectActionField(SelectField.SelectFieldValue<Equatable.ScalarValue<ACITON_MODE>> value) {
        super(value, ACITON_MODE.class);
    }

    public HomeConnectActionField() {
        super(ACITON_MODE.class);
    }
}
