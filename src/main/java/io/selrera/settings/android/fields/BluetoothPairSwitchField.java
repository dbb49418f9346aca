/*
 * A single-choice enum field over three Bluetooth pairing modes: PAIR, UNPAIR and TOGGLE. It can
 * be created empty or around an existing select value, and both constructors pass PAIR_MODE.class
 * to the base.
 */
package io.selrera.settings.android.fields;

import io.selrera.core.events.Equatable.ScalarValue;
import io.selrera.settings.java.fields.EnumSelectField;
import io.selrera.settings.java.fields.SelectField.SelectFieldValue;

public class BluetoothPairSwitchField extends EnumSelectField<BluetoothPairSwitchField, BluetoothPairSwitchField.PAIR_MODE> {

    public BluetoothPairSwitchField() {
        super(PAIR_MODE.class);
    }

    public BluetoothPairSwitchField(SelectFieldValue<ScalarValue<PAIR_MODE>> value) {
        super(value, PAIR_MODE.class);
    }

    public enum PAIR_MODE {
        PAIR, UNPAIR, TOGGLE
    }
}
