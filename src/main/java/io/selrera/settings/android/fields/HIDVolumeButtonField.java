/*
 * An enum select field over the two volume buttons, VOLUME_DOWN and VOLUME_UP. Its only
 * constructor is protected and passes just the enum class to the base.
 */
package io.selrera.settings.android.fields;

import io.selrera.settings.java.fields.EnumSelectField;

public class HIDVolumeButtonField extends EnumSelectField<HIDVolumeButtonField, HIDVolumeButtonField.HIDVolumeButton> {

    protected HIDVolumeButtonField() {
        super(HIDVolumeButton.class);
    }

    public enum HIDVolumeButton {
        VOLUME_DOWN, VOLUME_UP
    }
}
