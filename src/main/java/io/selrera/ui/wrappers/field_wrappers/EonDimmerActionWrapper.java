/*
 * Presents the EON_DIMMER_ACTION enum as a list field, with a fixed label for each of the SET, UP
 * and DOWN constants.
 */
package io.selrera.ui.wrappers.field_wrappers;

import com.google.common.base.Function;

import io.selrera.settings.java.fields.EonDimmerActionField;
import io.selrera.ui.utils.Notice;

public class EonDimmerActionWrapper extends EnumListFieldWrapper<EonDimmerActionField, EonDimmerActionField.EON_DIMMER_ACTION> {

    public EonDimmerActionWrapper(EonDimmerActionField field, String label, Notice notice) {
        // createOptions takes the enum class and this label function and builds the option list
        // handed to the base class.
        super(field, label, notice, EnumListFieldWrapper.createOptions(EonDimmerActionField.EON_DIMMER_ACTION.class, new Function<EonDimmerActionField.EON_DIMMER_ACTION, String>() {
            @Override
            public String apply(EonDimmerActionField.EON_DIMMER_ACTION value) {
                switch (value) {
                    case SET:
                        return "Nivå";
                    case UP:
                        return "Öka";
                    case DOWN:
                        return "Minska";
                }
                // Any constant without a case above reaches this throw instead of getting a label.
                throw new RuntimeException();
            }
        }));
    }
}
