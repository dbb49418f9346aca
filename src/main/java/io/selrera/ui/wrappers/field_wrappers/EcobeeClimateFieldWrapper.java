/*
 * Presents the HOME, AWAY and SLEEP climates as a list, mapping each constant to a fixed English
 * label through the function handed to createOptions in the constructor.
 */
package io.selrera.ui.wrappers.field_wrappers;

import com.google.common.base.Function;

import io.selrera.settings.java.fields.EcobeeClimateField;
import io.selrera.ui.utils.Notice;

public class EcobeeClimateFieldWrapper extends EnumListFieldWrapper<EcobeeClimateField, EcobeeClimateField.Climate> {

    public EcobeeClimateFieldWrapper(EcobeeClimateField field, String label, Notice utils) {
        super(field, label, utils, createOptions(EcobeeClimateField.Climate.class, new Function<EcobeeClimateField.Climate, String> () {
            @Override
            public String apply(EcobeeClimateField.Climate input) {
                switch (input) {
                    case HOME:
                        return "Home";
                    case AWAY:
                        return "Away";
                    case SLEEP:
                        return "Sleep";
                }
                // Any constant other than the three above has no label and throws a
                // RuntimeException when the mapping is asked for it.
                throw new RuntimeException();
            }
        }));
    }
}
