/*
 * A select field whose options are the PHILIPS_HUE_OTHER_ACTION constants; both constructors pass
 * that enum class to EnumSelectField, and the one taking a value also starts from that already
 * selected value.
 */
package io.selrera.settings.java.fields;

import io.selrera.core.events.Equatable;

public class PhilipsHueOtherActionField extends EnumSelectField<PhilipsHueOtherActionField, PhilipsHueOtherActionField.PHILIPS_HUE_OTHER_ACTION> {

    public enum PHILIPS_HUE_OTHER_ACTION {ALERT, LONG_ALERT}

    public PhilipsHueOtherActionField(SelectField.SelectFieldValue<Equatable.ScalarValue<PHILIPS_HUE_OTHER_ACTION>> value) {
        super(value, PHILIPS_HUE_OTHER_ACTION.class);
    }

    public PhilipsHueOtherActionField() {
        super(PHILIPS_HUE_OTHER_ACTION.class);
    }
}
