/*
 * Presents the EON_TYPE enum as a list field, labelling SWITCH and DIMMER with fixed strings.
 */
package io.selrera.ui.wrappers.field_wrappers;

import com.google.common.base.Function;

import io.selrera.settings.java.fields.EonTypeField;
import io.selrera.ui.utils.Notice;

public class EonTypeWrapper extends EnumListFieldWrapper<EonTypeField, EonTypeField.EON_TYPE> {

    public EonTypeWrapper(EonTypeField field, String label, Notice notice) {
        // The label function runs for each enum constant inside createOptions; a constant missing
        // from the switch makes it throw.
        super(field, label, notice, EnumListFieldWrapper.createOptions(EonTypeField.EON_TYPE.class, new Function<EonTypeField.EON_TYPE, String>() {
            @Override
            public String apply(EonTypeField.EON_TYPE value) {
                switch (value) {
                    case SWITCH:
                        return "Smartplugs";
                    case DIMMER:
                        return "Dimmersmartplugs";
                }
                throw new RuntimeException();
            }
        }));
    }
}
