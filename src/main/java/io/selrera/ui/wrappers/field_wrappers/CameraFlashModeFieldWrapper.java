/*
 * Presents the camera flash mode field as a list of choices built through
 * EnumListFieldWrapper.createOptions, with fixed English labels for AUTO, ON and OFF.
 */
package io.selrera.ui.wrappers.field_wrappers;

import com.google.common.base.Function;

import io.selrera.settings.android.fields.CameraFlashModeField;
import io.selrera.ui.utils.Notice;

public class CameraFlashModeFieldWrapper extends EnumListFieldWrapper<CameraFlashModeField, CameraFlashModeField.CAMERA_FLASH_MODE> {
    public CameraFlashModeFieldWrapper(CameraFlashModeField field, String labelText, Notice utils) {
        super(field, labelText, utils, EnumListFieldWrapper.createOptions(CameraFlashModeField.CAMERA_FLASH_MODE.class, new Function<CameraFlashModeField.CAMERA_FLASH_MODE, String>() {
            @Override
            public String apply(CameraFlashModeField.CAMERA_FLASH_MODE action) {
                // A constant outside these three cases gets no label and reaches the
                // RuntimeException, so the label function throws for any value added to the enum
                // without a case here.
                switch (action) {
                    case AUTO:
                        return "Auto";
                    case ON:
                        return "On";
                    case OFF:
                        return "Off";
                }
                throw new RuntimeException();
            }
        }));
    }
}
