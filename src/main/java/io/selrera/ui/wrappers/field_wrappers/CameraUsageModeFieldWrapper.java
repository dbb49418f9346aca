/*
 * Presents the camera usage mode field as a list of choices with the fixed English labels Photo
 * and Video, built by EnumListFieldWrapper.createOptions from the function below.
 */
package io.selrera.ui.wrappers.field_wrappers;

import com.google.common.base.Function;

import io.selrera.settings.android.fields.CameraUsageModeField;
import io.selrera.ui.utils.Notice;

public class CameraUsageModeFieldWrapper extends EnumListFieldWrapper<CameraUsageModeField, CameraUsageModeField.CAMERA_USAGE_MODE> {
    public CameraUsageModeFieldWrapper(CameraUsageModeField field, String labelText, Notice utils) {
        super(field, labelText, utils, EnumListFieldWrapper.createOptions(CameraUsageModeField.CAMERA_USAGE_MODE.class, new Function<CameraUsageModeField.CAMERA_USAGE_MODE, String>() {
            @Override
            public String apply(CameraUsageModeField.CAMERA_USAGE_MODE action) {
                // Any constant other than PHOTO and VIDEO falls past the switch into the
                // RuntimeException, so the cases must track the enum.
                switch (action) {
                    case PHOTO:
                        return "Photo";
                    case VIDEO:
                        return "Video";
                }
                throw new RuntimeException();
            }
        }));
    }
}
