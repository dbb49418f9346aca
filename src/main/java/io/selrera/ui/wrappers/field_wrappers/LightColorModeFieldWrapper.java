/*
 * Offers the COLOR_MODE values of a LightColorModeField as a list choice. Each constant is
 * labelled with a localized string read through the application's resources, and the labels go
 * with the field to EnumListFieldWrapper.
 */
package io.selrera.ui.wrappers.field_wrappers;

import com.google.common.base.Function;

import io.selrera.core.android.services.Android;
import io.selrera.settings.java.fields.LightColorModeField;
import io.selrera.ui.R;
import io.selrera.ui.utils.Notice;

public class LightColorModeFieldWrapper extends EnumListFieldWrapper<LightColorModeField, LightColorModeField.COLOR_MODE> {
    public LightColorModeFieldWrapper(LightColorModeField lightColorModeField, String title, Notice notice) {
        super(lightColorModeField, title, notice, createOptions(LightColorModeField.COLOR_MODE.class, new Function<LightColorModeField.COLOR_MODE, String>() {
            @Override
            public String apply(LightColorModeField.COLOR_MODE input) {
                switch (input) {
                    case KEEP:
                        return Android.getInstance().getApplication().getResources().getString(R.string.field_light_color_mode_mode_keep);
                    case CHOOSE:
                        return Android.getInstance().getApplication().getResources().getString(R.string.field_light_color_mode_mode_choose);
                    case RANDOM:
                        return Android.getInstance().getApplication().getResources().getString(R.string.field_light_color_mode_mode_random);
                }
                // Reached only by a constant without a case above, so adding a mode needs a new
                // label here or building the options throws.
                throw new RuntimeException();
            }
        }));
    }
}
