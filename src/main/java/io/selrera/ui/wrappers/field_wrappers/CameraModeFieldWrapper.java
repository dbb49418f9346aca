/*
 * Presents the camera mode field as a list of choices built by EnumListFieldWrapper.createOptions,
 * each constant labelled in fixed English text.
 */
package io.selrera.ui.wrappers.field_wrappers;

import com.google.common.base.Function;

import io.selrera.settings.android.fields.CameraModeField;
import io.selrera.ui.utils.Notice;

public class CameraModeFieldWrapper extends EnumListFieldWrapper<CameraModeField, CameraModeField.CAMERA_MODE> {

    public CameraModeFieldWrapper(CameraModeField field, String labelText, Notice utils) {
        super(field, labelText, utils, EnumListFieldWrapper.createOptions(CameraModeField.CAMERA_MODE.class, new Function<CameraModeField.CAMERA_MODE, String>() {
            @Override
            public String apply(CameraModeField.CAMERA_MODE action) {
                // The labels describe behavior rather than echo the names: INSTANT shows as
                // Background and PREVIEW as Show preview. Any other constant throws.
                switch (action) {
                    case INSTANT:
                        return "Background";
                    case PREVIEW:
                        return "Show preview";
                }
                throw new RuntimeException();
            }
        }));
    }
    
}
