/*
 * Lists the two EcobeeAlterAction choices, climate and fan, under fixed English labels passed to
 * createOptions when the wrapper is constructed.
 */
package io.selrera.ui.wrappers.field_wrappers;

import com.google.common.base.Function;

import io.selrera.settings.java.fields.EcobeeAlterActionField;
import io.selrera.ui.utils.Notice;

public class EcobeeAlterActionFieldWrapper extends EnumListFieldWrapper<EcobeeAlterActionField, EcobeeAlterActionField.EcobeeAlterAction> {

    public EcobeeAlterActionFieldWrapper(EcobeeAlterActionField field, String label, Notice utils) {
        super(field, label, utils, createOptions(EcobeeAlterActionField.EcobeeAlterAction.class, new Function<EcobeeAlterActionField.EcobeeAlterAction, String>() {
            @Override
            public String apply(EcobeeAlterActionField.EcobeeAlterAction item) {
                switch (item) {
                    case CLIMATE:
                        return "Set Climate";
                    case FAN:
                        return "Control Fan";
                }
                // Reachable only for a constant missing from the switch; such a value throws a
                // RuntimeException instead of getting a label.
                throw new RuntimeException();
            }
        }));
    }
}
