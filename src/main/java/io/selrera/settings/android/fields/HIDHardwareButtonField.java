/*
 * An enum select field over six hardware buttons, from HOME to VOLUME_DOWN. Its only constructor
 * is protected and hands the enum class to the base.
 */
package io.selrera.settings.android.fields;

import io.selrera.settings.java.fields.EnumSelectField;

public class HIDHardwareButtonField extends EnumSelectField<HIDHardwareButtonField, HIDHardwareButtonField.HIDHardwareButton> {

    protected HIDHardwareButtonField() {
        super(HIDHardwareButton.class);
    }

    public enum HIDHardwareButton {
        HOME, POWER, BACK, FORWARD, VOLUME_UP, VOLUME_DOWN
    }
}
