package io.selrera.ui.wrappers.field_wrappers;

import com.google.common.base.Function;

import io.selrera.settings.java.fields.EcobeeFanModeField;
import io.selrera.ui.utils.Notice;

public class EcobeeFanModeFieldWrapper extends EnumListFieldWrapper<EcobeeFanModeField, EcobeeFanModeField.FanMode> {

    public EcobeeFanModeFieldWrapper(EcobeeFanModeField field, String label, Notice utils) {
        // FanMode labels. Any constant not handled by the switch reaches the RuntimeException
        // below while the options are created.
        super(field, label, utils, createOptions(EcobeeFanModeField.FanMode.class, new Function<EcobeeFanModeField.FanMode, String>() {
            @Override
            public String apply(EcobeeFanModeField.FanMode item) {
                switch (item) {
                    case ON:
                        return "On";
                    case AUTO:
                        return "Auto";
                }
                throw new RuntimeException();
            }
        }));
    }
}
