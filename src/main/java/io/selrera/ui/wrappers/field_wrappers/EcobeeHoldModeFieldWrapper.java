package io.selrera.ui.wrappers.field_wrappers;

import com.google.common.base.Function;

import io.selrera.settings.java.fields.EcobeeHoldModeField;
import io.selrera.ui.utils.Notice;

public class EcobeeHoldModeFieldWrapper extends EnumListFieldWrapper<EcobeeHoldModeField, EcobeeHoldModeField.EcobeeHoldMode> {

    public EcobeeHoldModeFieldWrapper(EcobeeHoldModeField field, String label, Notice utils) {
        // EcobeeHoldMode labels. A constant without a case throws a RuntimeException when the
        // options list is built.
        super(field, label, utils, createOptions(EcobeeHoldModeField.EcobeeHoldMode.class, new Function<EcobeeHoldModeField.EcobeeHoldMode, String>() {
            @Override
            public String apply(EcobeeHoldModeField.EcobeeHoldMode input) {
                switch (input) {
                    case HOURS:
                        return "Hours";
                    case INDEFINITE:
                        return "Indefinite";
                }
                throw new RuntimeException();
            }
        }));
    }
}
