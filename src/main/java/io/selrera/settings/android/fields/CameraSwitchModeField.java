/*
 * A single-choice enum field for picking the FRONT or BACK camera. It can be built empty or around
 * an existing select value, and both constructors pass CAMERA_SWITCH_MODE.class to the base.
 */
package io.selrera.settings.android.fields;

import io.selrera.core.events.Equatable.ScalarValue;
import io.selrera.settings.java.fields.EnumSelectField;
import io.selrera.settings.java.fields.SelectField.SelectFieldValue;

public class CameraSwitchModeField extends EnumSelectField<CameraSwitchModeField, CameraSwitchModeField.CAMERA_SWITCH_MODE> {

    public CameraSwitchModeField() {
        super(CAMERA_SWITCH_MODE.class);
    }

    public CameraSwitchModeField(SelectFieldValue<ScalarValue<CAMERA_SWITCH_MODE>> value) {
        super(value, CAMERA_SWITCH_MODE.class);
    }

    public enum CAMERA_SWITCH_MODE {
        FRONT, BACK
    }
}
