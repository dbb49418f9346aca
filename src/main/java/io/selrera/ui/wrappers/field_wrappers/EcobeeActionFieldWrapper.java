/*
 * Offers the two EcobeeAction values as a list with fixed English labels, built in the constructor
 * through the base class's createOptions.
 */
package io.selrera.ui.wrappers.field_wrappers;

import com.google.common.base.Function;

import io.selrera.settings.java.fields.EcobeeActionField;
import io.selrera.ui.utils.Notice;

public class EcobeeActionFieldWrapper extends EnumListFieldWrapper<EcobeeActionField, EcobeeActionField.EcobeeAction> {

    public EcobeeActionFieldWrapper(EcobeeActionField field, String label, Notice utils) {
        super(field, label, utils, createOptions(EcobeeActionField.EcobeeAction.class, new Function<EcobeeActionField.EcobeeAction, String>() {
            @Override
            public String apply(EcobeeActionField.EcobeeAction item) {
                switch (item) {
                    case SET:
                        return "Set";
                    case RESUME:
                        return "Resume";
                }
                // Reached only by a constant with no case above, so a constant without a label
                // here throws a RuntimeException when its label is requested.
                throw new RuntimeException();
            }
        }));
    }
}
