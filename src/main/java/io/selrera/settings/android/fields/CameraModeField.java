/*
 * A single-choice enum field with the two camera modes INSTANT and PREVIEW. One constructor starts
 * empty and the other wraps an existing select value; each passes CAMERA_MODE.class to the base.
 */
package io.selrera.settings.android.fields;

import io.selrera.core.events.Equatable.ScalarValue;
import io.selrera.settings.java.fields.EnumSelectField;
import io.selrera.settings.java.fields.SelectField.SelectFieldValue;

public class CameraModeField extends EnumSelectField<CameraModeField, CameraModeField.CAMERA_MODE> {

    public CameraModeField() {
        super(CAMERA_MODE.class);
    }

    public CameraModeField(SelectFieldValue<ScalarValue<CAMERA_MODE>> value) {
        super(value, CAMERA_MODE.class);
    }

    public enum CAMERA_MODE {
        INSTANT, PREVIEW
    }
}
