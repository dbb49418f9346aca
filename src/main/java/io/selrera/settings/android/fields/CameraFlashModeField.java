package io.selrera.settings.android.fields;

import io.selrera.core.events.Equatable.ScalarValue;
import io.selrera.settings.java.fields.EnumSelectField;
import io.selrera.settings.java.fields.SelectField.SelectFieldValue;

/**
 * A single-choice enum field over three flash modes: ON, OFF and AUTO. It can be built empty or
 * around an existing select value, and both constructors pass CAMERA_FLASH_MODE.class to the base.
 */
public class CameraFlashModeField extends EnumSelectField<CameraFlashModeField, CameraFlashModeField.CAMERA_FLASH_MODE> {

    public CameraFlashModeField() {
        super(CAMERA_FLASH_MODE.class);
    }

    public CameraFlashModeField(SelectFieldValue<ScalarValue<CAMERA_FLASH_MODE>> value) {
        super(value, CAMERA_FLASH_MODE.class);
    }

    public enum CAMERA_FLASH_MODE {
        ON, OFF, AUTO
    }
}
