/*
 * Presents the color type field as a list of its COLOR_TYPE constants, labelled Color and White,
 * through EnumListFieldWrapper.createOptions.
 */
package io.selrera.ui.wrappers.field_wrappers;

import com.google.common.base.Function;

import io.selrera.settings.java.fields.ColorTypeField;
import io.selrera.ui.utils.Notice;

public class ColorTypeFieldWrapper extends EnumListFieldWrapper<ColorTypeField, ColorTypeField.COLOR_TYPE> {
    public ColorTypeFieldWrapper(ColorTypeField field, String labelText, Notice utils) {
        super(field, labelText, utils, EnumListFieldWrapper.createOptions(ColorTypeField.COLOR_TYPE.class, new Function<ColorTypeField.COLOR_TYPE, String>() {
            @Override
            public String apply(ColorTypeField.COLOR_TYPE action) {
                // Any constant other than COLOR and WHITE gets no label and reaches the
                // RuntimeException.
                switch (action) {
                    case COLOR:
                        return "Color";
                    case WHITE:
                        return "White";
                }
                throw new RuntimeException();
            }
        }));
    }
}
