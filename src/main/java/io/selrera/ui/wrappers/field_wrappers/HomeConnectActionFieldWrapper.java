/*
 * Defines a single-select field wrapper for the three appliance action modes. It passes
 * EnumSelectFieldWrapper options built from the enum class and a function that maps each mode to
 * its display text.
 */
package io.selrera.ui.wrappers.field_wrappers;

import com.google.common.base.Function;

import io.selrera.settings.java.fields.HomeConnectActionField;
import io.selrera.ui.utils.Notice;

public class HomeConnectActionFieldWrapper extends EnumSelectFieldWrapper<HomeConnectActionField, HomeConnectActionField.ACTION_MODE> {

    public HomeConnectActionFieldWrapper(HomeConnectActionField field, String label, Notice utils) {
        super(field, label, utils, EnumSelectFieldWrapper.createOptions(HomeConnectActionField.ACTION_MODE.class, new Function<HomeConnectActionField.ACTION_MODE, String>() {
            @Override
            public String apply(HomeConnectActionField.ACTION_MODE mode) {
                switch (mode) {
                    case GET_STATUS:
                        return "Get home appliance status";
                    case START_PROGRAM:
                        return "Start program";
                    case STOP_PROGRAM:
                        return "Stop active program";
                    default:
                        // Any mode other than the three handled cases makes the label function
                        // throw a RuntimeException instead of returning text.
                        throw new RuntimeException();
                }
            }
        }));
    }
}
