/*
 * Select field choosing the CURRENT device or letting the user CHOOSE one; constructors pass the
 * enum class, plus an optional existing selection value, to EnumSelectField.
 */
package io.selrera.settings.java.fields;

import io.selrera.core.events.Equatable;

public class SpotifyWebConnectDeviceTypeField extends EnumSelectField<SpotifyWebConnectDeviceTypeField, SpotifyWebConnectDeviceTypeField.DEVICE_TYPE> {

    public enum DEVICE_TYPE {CURRENT, CHOOSE}

    public SpotifyWebConnectDeviceTypeField() {
        super(DEVICE_TYPE.class);
    }

    public SpotifyWebConnectDeviceTypeField(SelectField.SelectFieldValue<Equatable.ScalarValue<DEVICE_TYPE>> value) {
        super(value, DEVICE_TYPE.class);
    }
}
