/*
 * A single-choice enum field for PHOTO or VIDEO usage. Unlike CameraField, it has public
 * constructors, including one that wraps an existing select value; both pass
 * CAMERA_USAGE_MODE.class to the base.
 */
package io.selrera.settings.android.fields;

import io.selrera.core.events.Equatable.ScalarValue;
import io.selrera.settings.java.fields.EnumSelectField;
import io.selrera.settings.java.fields.SelectField.SelectFieldValue;

public class CameraUsageModeField extends EnumSelectField<CameraUsageModeField, CameraUsageModeField.CAMERA_USAGE_MODE> {

    public CameraUsageModeField() {
        super(CAMERA_USAGE_MODE.class);
    }

    public CameraUsageModeField(SelectFieldValue<ScalarValue<CAMERA_USAGE_MODE>> value) {
        super(value, CAMERA_USAGE_MODE.class);
    }

    public enum CAMERA_USAGE_MODE {
        PHOTO, VIDEO
    }
}
