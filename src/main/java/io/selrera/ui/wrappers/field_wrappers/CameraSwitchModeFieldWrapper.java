/*
 * Presents the camera switch mode field as a list of choices, labelling FRONT and BACK as front
 * and back camera through EnumListFieldWrapper.createOptions.
 */
package io.selrera.ui.wrappers.field_wrappers;

import com.google.common.base.Function;

import io.selrera.settings.android.fields.CameraSwitchModeField;
import io.selrera.ui.utils.Notice;

public class CameraSwitchModeFieldWrapper extends EnumListFieldWrapper<CameraSwitchModeField, CameraSwitchModeField.CAMERA_SWITCH_MODE>{
    public CameraSwitchModeFieldWrapper(CameraSwitchModeField field, String labelText, Notice utils) {
        super(field, labelText, utils, EnumListFieldWrapper.createOptions(CameraSwitchModeField.CAMERA_SWITCH_MODE.class, new Function<CameraSwitchModeField.CAMERA_SWITCH_MODE, String>() {
            @Override
            public String apply(CameraSwitchModeField.CAMERA_SWITCH_MODE action) {
                // A constant missing from this switch gets no label and reaches the
                // RuntimeException, so the cases must track the enum.
                switch (action) {
                    case FRONT:
                        return "Front camera";
                    case BACK:
                        return "Back camera";
                }
                throw new RuntimeException();
            }
        }));
    }
}
