/*
 * Presents the Bose action field as a list of its BOSE_ACTION constants with fixed English labels,
 * built by EnumListFieldWrapper.createOptions from the label function below.
 */
package io.selrera.ui.wrappers.field_wrappers;

import com.google.common.base.Function;

import io.selrera.settings.java.fields.BoseActionField;
import io.selrera.ui.utils.Notice;

public class BoseActionFieldWrapper extends EnumListFieldWrapper<BoseActionField, BoseActionField.BOSE_ACTION> {
    public BoseActionFieldWrapper(BoseActionField field, String labelText, Notice utils) {
        super(field, labelText, utils, EnumListFieldWrapper.createOptions(BoseActionField.BOSE_ACTION.class, new Function<BoseActionField.BOSE_ACTION, String>() {
            @Override
            public String apply(BoseActionField.BOSE_ACTION action) {
                // Labels are literal text rather than string resources. A constant without a case
                // here reaches the RuntimeException.
                switch (action) {
                    case NAVIGATE:
                        return "Navigate";
                    case PRESET:
                        return "Preset";
                    case TOGGLE_POWER:
                        return "Toggle Power";
                }
                throw new RuntimeException();
            }
        }));
    }
}
